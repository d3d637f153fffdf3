/*
 * Handles packets whose data[1] is -92 by calling S.i with an empty string. Other packets go on to
 * OfflineSyncHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

import com.codingmaster.slib.S;

public final class SyncAckHandler extends PenPacketHandler {
    public SyncAckHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new OfflineSyncHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -92) {//离线笔记同步应答
            // Consumes the packet, so it never reaches later links.
            S.i("");
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
