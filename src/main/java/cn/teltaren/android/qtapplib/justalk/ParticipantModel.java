/*
 * Holds one conference participant's identity, media figures, role and state behind plain getters
 * and setters, and makes it a Parcelable. writeToParcel and the CREATOR's fromParcel are a pair:
 * each must handle the same fields in the same order. The view references stay on the local object
 * only.
 */
package cn.teltaren.android.qtapplib.justalk;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;

/**
 * Only name, number, volume, network, videoState, role and state go into a Parcel. userUri,
 * videoContainer and surfaceView are not written, so they come back null after a round trip;
 * bitrate, frameRate and keyFrameInterval are not written either and come back 0.
 */
public class ParticipantModel implements Parcelable {
    private String name;
    private String number;
    private int volume;
    private int network;
    private int videoState;
    private int role;
    private int state;
    private int bitrate;
    private int frameRate;
    private int keyFrameInterval;
    private ConfUserUri userUri;
    private ViewGroup videoContainer;
    /**
     * Package-private with no accessor here, so only classes in this package can reach it.
     */
    SurfaceView surfaceView;

    public ParticipantModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public ConfUserUri getUserUri() {
        return userUri;
    }

    public void setUserUri(ConfUserUri userUri) {
        this.userUri = userUri;
    }


    /**
     * Implements the raw Creator type, so the overridden methods are declared to return Object and
     * Object[]; the values they hand back are still ParticipantModel and ParticipantModel[].
     */
    public static final Parcelable.Creator<ParticipantModel> CREATOR = new Parcelable.Creator() {


        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            // Building a real ParticipantModel[] lets the result be used as that array type
            // without a ClassCastException.
            return newParcelArray(size);
        }

        // Reads two strings then five ints in the order writeToParcel wrote them; reading out of
        // turn would take a neighbour's value, e.g. swapping role and state gives each the other's
        // number.
        public ParticipantModel fromParcel(Parcel in) {
            ParticipantModel model = new ParticipantModel();

            model.name = in.readString();
            model.number = in.readString();
            model.volume = in.readInt();
            model.network = in.readInt();
            model.videoState = in.readInt();
            model.role = in.readInt();
            model.state = in.readInt();

            return model;
        }

        public ParticipantModel[] newParcelArray(int size) {
            return new ParticipantModel[size];
        }

    };


    /**
     * 0 means the parcel carries no file descriptors, which fits since only strings and ints are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in fromParcel, or every later read
     * shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        dest.writeInt(volume);
        dest.writeInt(network);
        dest.writeInt(videoState);
        dest.writeInt(role);
        dest.writeInt(state);
    }
}
