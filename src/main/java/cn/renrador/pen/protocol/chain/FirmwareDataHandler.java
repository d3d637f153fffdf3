/*
 * Handles packets whose data[1] is -78 by passing data[3] to sendFirmwareData. Other packets go to
 * FirmwareFingerprintHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class FirmwareDataHandler extends PenPacketHandler {

    public FirmwareDataHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new FirmwareFingerprintHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -78) {//固件数据应答
            // The byte is widened without masking, so values above 127 arrive negative.
            presenter.sendFirmwareData((int) data[3]);
        } else {
            if (next != null)
                next.handle(data);
        }
    }

}
