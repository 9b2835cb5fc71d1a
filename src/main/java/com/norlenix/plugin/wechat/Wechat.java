/*
 * Logs the given string at info level and returns it unchanged.
 */
package com.norlenix.plugin.wechat;

import android.util.Log;

public class Wechat {

    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
