// Starts the stand-in for the app's backend before any test (or the start) runs, so the app's
// fixed hosts point at it from their first use.
package cn.teltaren.qfd.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        BackendServer.start();
    }
}
