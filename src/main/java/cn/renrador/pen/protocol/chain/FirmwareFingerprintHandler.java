/*
 * Handles packets whose data[1] is -77 by calling responseFirmwareDataFingerprinter without
 * reading any payload. All other packets are forwarded to FirmwareUpgradeHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class FirmwareFingerprintHandler extends PenPacketHandler {
    public FirmwareFingerprintHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new FirmwareUpgradeHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        // Only data[1] is read here, so a two-byte packet is enough for this branch.
        if (data[1] == (byte) -77) {
            // 固件数据指纹应答
            presenter.responseFirmwareDataFingerprinter();
        } else {
            if (next != null)
                next.handle(data);
        }
    }

}
