/*
 * Handles packets whose data[1] is -76 by passing the raw byte data[3] to
 * executeOtaFirmwareUpgrade. Other packets go to FirmwareUpgradeDoneHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class FirmwareUpgradeHandler extends PenPacketHandler {
    public FirmwareUpgradeHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new FirmwareUpgradeDoneHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -76) {//升级状态
            // The status byte is passed on as a byte, unmasked.
            presenter.executeOtaFirmwareUpgrade(data[3]);
        }
        else {
            if (next != null)
                next.handle(data);
        }
    }

}
