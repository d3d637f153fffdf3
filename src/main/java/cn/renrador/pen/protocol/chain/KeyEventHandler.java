/*
 * Handles packets whose data[1] is -120 by turning data[3] into a key code with PacketParser and
 * reporting it. Other packets go to OfflineNoteHeadHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.config.PacketParser;
import cn.renrador.pen.service.RobotServiceContract;

public final class KeyEventHandler extends PenPacketHandler {
    private PacketParser parser ;
    public KeyEventHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new OfflineNoteHeadHandler(presenter);
        parser = new PacketParser();
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -120) {//key码
            // parseKeyCode is static and takes only the fourth byte of the packet.
            int keyCode = PacketParser.parseKeyCode(data[3]);
            presenter.reportKeyEvent(keyCode);
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
