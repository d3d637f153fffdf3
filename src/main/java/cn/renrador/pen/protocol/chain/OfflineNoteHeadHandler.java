/*
 * Handles packets whose data[1] is -94 by passing the whole packet to handleOfflineNoteHeadInfo.
 * Other packets continue to SyncAckHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class OfflineNoteHeadHandler extends PenPacketHandler {

    public OfflineNoteHeadHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new SyncAckHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -94) {//离线笔记头信息
            // -94 is also the command byte that DeviceStateHandler and OfflineSyncHandler send.
            presenter.handleOfflineNoteHeadInfo(data);
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
