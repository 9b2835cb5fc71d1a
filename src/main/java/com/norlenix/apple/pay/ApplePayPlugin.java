/*
 * Exposes an echo method to the Capacitor web layer: it reads the "value" string from the call,
 * passes it through ApplePay, and resolves with it under the same key.
 */
package com.norlenix.apple.pay;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "ApplePay")
public class ApplePayPlugin extends Plugin {

    private ApplePay implementation = new ApplePay();

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }
}
