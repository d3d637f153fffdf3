/*
 * Base of a chain of responsibility. Each subclass keeps the presenter it reports to and a next
 * link that receives the packets it does not match.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public abstract class PenPacketHandler {
    /**
     * Set by each subclass constructor, and null only in the last link.
     */
    protected PenPacketHandler next;
    protected RobotServiceContract.ServicePresenter presenter ;
    public PenPacketHandler(RobotServiceContract.ServicePresenter presenter){
        this.presenter = presenter;
    }

    private void setNext(PenPacketHandler next){
        this.next = next;
    }
    public abstract void handle(byte[] data);
}
