/*
 * Logs the given string at info level and returns it unchanged.
 */
package com.norlenix.apple.pay;

import android.util.Log;

public class ApplePay {

    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
