package cn.teltaren.qfd;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.ChargeOrderReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.PayOrderResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.server.BackendServer;
import cn.thinkjoy.common.protocol.ResponseT;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answers from the backend stand-in arrive on OkHttp's threads and are handed to the main
 * looper: run it until the condition holds.
 */
public class TestSupport {
    private static long lastClick;

    /**
     * Taps the view once the app's double-tap guards (at most 2 s) have let go. Their last tap
     * time outlives a test while the clock starts again, so taps move the clock on past it.
     */
    public static void click(View view) {
        lastClick = Math.max(lastClick, SystemClock.elapsedRealtime()) + 3000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastClick - SystemClock.elapsedRealtime()));
        view.performClick();
    }

    /** Like waitFor, with the clock moving on tickMs before each check (for delayed posts: timers, ticks, playback). */
    public static void waitFor(long tickMs, Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMs));
            return condition.call();
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Recharges the signed-in user's balance by fen with the recharge page's call (WeChat) and has the stand-in mark it paid. */
    public static void recharge(int fen) throws Exception {
        ChargeOrderReq req = new ChargeOrderReq();
        req.setPayPrice(String.valueOf(fen));
        req.setPayWay("2");
        retrofit.Call<ResponseT<PayOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class)
                .chargeOrder(UserInfoHelper.getToken(), new BaseRequestT<ChargeOrderReq>(ProjectConfig.REQUEST_STYLE, req));
        assertTrue(BackendServer.setOrderPaid(call.execute().body().getBizData().getOrderId()));
    }
}
