/*
 * Handles packets whose data[1] is -79 by calling enterOtaMode with no payload. Other packets
 * continue to FirmwareDataHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class OtaModeHandler extends PenPacketHandler {

    public OtaModeHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new FirmwareDataHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        // Only data[1] is read, so no payload length is needed.
        if (data[1] == (byte) -79) {//进入OTA模式
            presenter.enterOtaMode();
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
