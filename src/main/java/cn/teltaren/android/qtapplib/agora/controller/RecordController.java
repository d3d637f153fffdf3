package cn.teltaren.android.qtapplib.agora.controller;

/**
 * Holds what the cloud recording of a class needs. Both values are filled by the login delegate
 * when the dynamic keys of a course arrive, before the signaling login starts.
 */
public class RecordController {

    /**
     * Recording key of the current course. The conference facade passes it to the engine when it
     * stops the recording service, so it must still be set when the class ends.
     */
    public static String recordingKey;

    /**
     * Directory the script of the current course is recorded into, ending with "/", e.g.
     * "<external storage>/TeltarenPad/script/42/".
     */
    public static String recordsavepath;
}
