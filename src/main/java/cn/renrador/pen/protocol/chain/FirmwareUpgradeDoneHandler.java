/*
 * Last link of the chain: packets whose data[1] is -75 report a finished firmware upgrade.
 * Anything else is dropped silently because next is null.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class FirmwareUpgradeDoneHandler extends PenPacketHandler {

    public FirmwareUpgradeDoneHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        // Leaving next null ends the chain and stops the constructors building further links.
        next = null;
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -75) {//固件升级完成
            presenter.reportFirmwareUpgradeFinished();
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
