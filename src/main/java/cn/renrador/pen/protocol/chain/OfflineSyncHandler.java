/*
 * Handles packets whose data[1] is -91. A result byte in data[3] triggers a resync, a stop, or a
 * step to the next offline note. Other packets go to OtaModeHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

import com.codingmaster.slib.S;

public final class OfflineSyncHandler extends PenPacketHandler {

    public OfflineSyncHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new OtaModeHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -91) {//离线笔记同步结果通知
            processSyncResult(data[3]);
        } else {
            if (next != null)
                next.handle(data);
        }
    }

    private void processSyncResult(byte value) {
        // Masked to 0..255. Any value other than 0 or 1 counts one note as done.
        int resultCode = 0xFF & value;
        if (resultCode == 0x00) {//重新同步数据
            presenter.exceCommand((byte) -91, (byte) 3);
        } else if (resultCode == 1) {//停止同步
            presenter.exceCommand((byte) -91, (byte) 2);
        } else {//同一条同步完成

            // Needs a connected device. With 3 notes stored, afterCount is 2 and command -94 is
            // sent again. With 1 stored, it is 0 and -95 is sent instead.
            int afterCount = presenter.getConnectedDevice().getOfflineNoteNum() - 1;
            presenter.updateDeviceOfflineNote(afterCount);
            presenter.reportOffLineNoteSyncFinished();
            S.i("----------第" + afterCount + "条完成--------------------------------");
            if (afterCount > 0) {
                presenter.exceCommand((byte) -94);
            } else {//同步完成
                presenter.exceCommand((byte) -95);
            }
        }
    }

}
