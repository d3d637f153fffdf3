/*
 * Handles packets whose data[1] is -125 by parsing an error code with PacketParser and reporting
 * it. Other packets go on to DeviceInfoHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.config.PacketParser;
import cn.renrador.pen.service.RobotServiceContract;

public final class ErrorReportHandler extends PenPacketHandler {

    private PacketParser parser ;
    public ErrorReportHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new DeviceInfoHandler(presenter);
        parser = new PacketParser();
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -125) {//错误信息响应
            // parseErrorCode is static and receives the whole packet rather than a single byte.
            int errorCode = PacketParser.parseErrorCode(data);
            presenter.reportError(errorCode);
        } else {
            if (next != null)
                next.handle(data);
        }
    }
}
