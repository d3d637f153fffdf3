package cn.teltaren.android.qtapplib.bean;

/**
 * State of one live lesson screen: the page shown, whether doodles are sent, and the stroke
 * points of the local touch and of the peer's received stroke. Only the members the board
 * (DoodlePresenter) uses are here.
 */
public class OlineBean {
    private int curPage;
    private boolean canSendDoodleData;
    /** 0 idle, 1 drawing a local stroke, 2 dragging */
    private int action_mode;
    private float startX;
    private float startY;
    private float preX;
    private float preY;
    private float dragY;
    private float peerPreX;
    private float peerPreY;
    private float sx;
    private float sy;
    private float endx;
    private float endy;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public boolean isCanSendDoodleData() {
        return canSendDoodleData;
    }

    public void setCanSendDoodleData(boolean canSendDoodleData) {
        this.canSendDoodleData = canSendDoodleData;
    }

    public int getAction_mode() {
        return action_mode;
    }

    public void setAction_mode(int action_mode) {
        this.action_mode = action_mode;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setPreX(float preX) {
        this.preX = preX;
    }

    public void setPreY(float preY) {
        this.preY = preY;
    }

    public float getDragY() {
        return dragY;
    }

    public void setDragY(float dragY) {
        this.dragY = dragY;
    }

    public float getPeerPreX() {
        return peerPreX;
    }

    public void setPeerPreX(float peerPreX) {
        this.peerPreX = peerPreX;
    }

    public float getPeerPreY() {
        return peerPreY;
    }

    public void setPeerPreY(float peerPreY) {
        this.peerPreY = peerPreY;
    }

    public float getSx() {
        return sx;
    }

    public void setSx(float sx) {
        this.sx = sx;
    }

    public float getSy() {
        return sy;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    public float getEndx() {
        return endx;
    }

    public void setEndx(float endx) {
        this.endx = endx;
    }

    public float getEndy() {
        return endy;
    }

    public void setEndy(float endy) {
        this.endy = endy;
    }
}
