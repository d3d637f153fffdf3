package cn.teltaren.android.qtapplib.bean.schedule;

import java.util.List;

/**
 * The content of a mute ("5") or unmute ("6") chat command: either the whole class (isAll) or
 * the listed users.
 */
public class MuteList {

    private boolean isAll;
    private List<MuteListBean> users;

    public boolean isAll() {
        return isAll;
    }

    public List<MuteListBean> getUsers() {
        return users;
    }
}
