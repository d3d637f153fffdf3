/*
 * Classifies errors into a type with an optional HTTP status code and cause, and shows a matching
 * short Toast for that type. The same class also serves as the process-wide handler for uncaught
 * exceptions. The static for* factories sort a raw exception into a type, which showToast later
 * maps to a string resource. install builds the handler instance, which records the current
 * default handler and replaces it. On a crash the handler shows an exit Toast, waits a second and
 * closes all activities through ActivityStack, passing the throwable to the earlier handler only
 * when it is null.
 */
package cn.teltaren.android.qtapplib.exception;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.ActivityStack;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private static final long serialVersionUID = 461708332142711028L;
    /**
     * TYPE_CONNECT and TYPE_NETWORK share the value 0x01, so an error built as TYPE_CONNECT is
     * shown by showToast's TYPE_NETWORK case.
     */
    public static final byte TYPE_CONNECT = 0x01;
    public static final byte TYPE_NETWORK = 0x01;
    public static final byte TYPE_SOCKET = 0x02;
    public static final byte TYPE_HTTP_STATUS = 0x03;
    public static final byte TYPE_HTTP = 0x04;
    public static final byte TYPE_XML_PARSER = 0x05;
    public static final byte TYPE_IO = 0x06;
    public static final byte TYPE_RUNTIME = 0x07;
    public static final byte TYPE_DATA_PARSE = 0x08;
    public static final byte TYPE_OTHER = 0x09;

    private static final boolean DEBUG = false;

    private String TAG = "AppException";
    private Context context;
    /**
     * The default handler that was installed before this one; set only by the install constructor,
     * and null on error instances or when none existed.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * 错误类型
     */
    private byte errorType;
    /**
     * 错误代码
     */
    private int statusCode;
    /**
     * 错误描述
     */
    private String detail;

    /**
     * 构造方法，构造一个异常
     * 
     * @param type
     *            错误类型
     * @param code
     *            错误状态码
     * @param detail
     *            错误描述信息
     */
    private AppException(byte type, int code, String detail, Exception e) {
        // The cause may be null, as forHttpStatus passes, and no factory here sets a detail, so it
        // stays null unless setDetail is called.
        super(e);
        this.errorType = type;
        this.statusCode = code;
        this.detail = detail;
    }

    /**
     * Used only by install: the error fields stay at zero and null, so showToast on this instance
     * shows nothing, and the instance becomes the default uncaught-exception handler for all
     * threads.
     */
    private AppException(Context context) {
        this.context = context;
        // Must be read before the next line replaces it, or the earlier handler would be lost.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public byte getErrorType() {
        return errorType;
    }

    public void setErrorType(byte errorType) {
        this.errorType = errorType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * 显示提示信息,以Toast形结出错信息
     * 
     * @param ctx
     */
    public void showToast(Context ctx) {
        // Each type picks one string resource. TYPE_OTHER, zero and any unknown type fall to the
        // default branch and show nothing. Only TYPE_HTTP_STATUS formats a value into its text,
        // namely the stored status code, e.g. 404.
        switch (getErrorType()) {
            case TYPE_NETWORK:
                Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_SOCKET:
                Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_HTTP_STATUS:
                Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, getStatusCode()), Toast.LENGTH_SHORT).show();
                break;
            case TYPE_HTTP:
                Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_IO:
                Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_RUNTIME:
                Toast.makeText(ctx, R.string.app_run_code_error, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_XML_PARSER:
            case TYPE_DATA_PARSE:
                Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                break;
            case TYPE_OTHER:
            default:
                break;
        }
    }

    /**
     * 获取APP异常崩溃处理对象
     * 
     * @param context
     * @return
     */
    public static AppException install(Context context) {
        return new AppException(context);
    }

    public static AppException forHttpStatus(int status) {
        return new AppException(TYPE_HTTP_STATUS, status, null, null);
    }

    public static AppException forHttpException(Exception e) {
        return new AppException(TYPE_HTTP, 0, null, e);
    }

    public static AppException forSocket(Exception e) {
        return new AppException(TYPE_SOCKET, 0, null, e);
    }

    /**
     * UnknownHostException is an IOException, so the combined test must come first for it to get
     * TYPE_NETWORK; anything that is not an IOException becomes TYPE_RUNTIME.
     */
    public static AppException forNetwork(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new AppException(TYPE_NETWORK, 0, null, e);
        } else if (e instanceof IOException) {
            return new AppException(TYPE_IO, 0, null, e);
        }
        return forRuntime(e);
    }

    public static AppException forXmlParser(Exception e) {
        return new AppException(TYPE_XML_PARSER, 0, null, e);
    }

    public static AppException forDataParse(Exception e) {
        return new AppException(TYPE_DATA_PARSE, 0, null, e);
    }

    /**
     * ConnectException is a SocketException, so testing it first keeps connection refusals as
     * TYPE_CONNECT rather than TYPE_SOCKET; everything else that is not a SocketException ends as
     * TYPE_HTTP.
     */
    public static AppException forHttpRequest(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new AppException(TYPE_CONNECT, 0, null, e);
        }
        if (e instanceof HttpException) {
            return forHttpException(e);
        } else if (e instanceof SocketException) {
            return forSocket(e);
        } else {
            return forHttpException(e);
        }
    }

    public static AppException forRuntime(Exception e) {
        return new AppException(TYPE_RUNTIME, 0, null, e);
    }

    public static AppException forOther(Exception e) {
        return new AppException(TYPE_OTHER, 0, null, e);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 异常为空且存在原处理器时交给原处理器，否则提示用户后退出应用
        if (!showExitToast(ex) && previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            // A non-null throwable always lands here, whether or not an earlier handler exists.
            try {
                Thread.sleep(1000); // 让用户看到一秒后才退出
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; the app still exits.
                DebugUtils.printLogE(TAG, "Error : " + e);
            }
            ActivityStack.getInstance().exitApp();
        }
    }

    /**
     * Returns false only for a null throwable and then shows nothing; otherwise it starts the
     * Toast thread and returns true without waiting for it.
     */
    private boolean showExitToast(Throwable ex) {
        boolean result = true;
        if (ex == null) {
            result = false;
        } else {
            // Toast needs a Looper on the calling thread, so the message is shown from a new
            // thread that prepares its own. Looper.loop keeps that thread running so the Toast can
            // appear during the one-second wait.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, "很抱歉,程序出现异常,即将退出...", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
        return result;
    }
}
