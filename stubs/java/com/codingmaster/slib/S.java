package com.codingmaster.slib;

import android.util.Log;

/**
 * Stand-in for the pen SDK's small logging library: writes to the Android log.
 */
public class S {
    public static void i(String msg) {
        Log.i("S", msg);
    }
}
