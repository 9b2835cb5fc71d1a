/*
 * Starts WeChat payments from the Capacitor web layer and leaves the result to WXPayEntryActivity.
 * load registers the configured app id with the WeChat Open SDK and publishes the bridge and API
 * in static fields. pay builds a PayReq from the call arguments, checks it and sends it, saving
 * the call so it can be settled later.
 */
package com.norlenix.plugin.wechat;

import android.util.Log;

import com.getcapacitor.Bridge;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@CapacitorPlugin(name = "Wechat")
public class WechatPlugin extends Plugin {

    /**
     * These are static so WXPayEntryActivity, which holds no reference to this plugin, can reach
     * the API, the bridge and the pending call id.
     */
    public static String appId;
    public static IWXAPI wxApi;
    /**
     * Holds only the most recent saved call's id, set after a successful send.
     */
    public static String callbackId;
    public static Bridge bridge;

    @Override
    public void load() {
        super.load();
        bridge = getBridge();
        appId = getWxAppId();
        wxApi = WXAPIFactory.createWXAPI(getContext(), null);
        wxApi.registerApp(appId);
    }

    @PluginMethod()
    public void pay(PluginCall call) {

        String appId = getWxAppId();
        String partnerId = call.getString("partnerId");
        String prepayId = call.getString("prepayId");
        String packageValue = call.getString("packageValue");
        String nonceStr = call.getString("nonceStr");
        String timeStamp = call.getString("timeStamp");
        String sign = call.getString("sign");

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        Log.d("request.appId",String.valueOf(request.appId));
        Log.d("request.partnerId",String.valueOf(request.partnerId));
        Log.d("request.prepayId",String.valueOf(request.prepayId));
        Log.d("request.packageValue",String.valueOf(request.packageValue));
        Log.d("request.nonceStr",String.valueOf(request.nonceStr));
        Log.d("request.timeStamp",String.valueOf(request.timeStamp));
        Log.d("request.sign",String.valueOf(request.sign));

        if (!request.checkArgs()) {
            Log.d("request.checkArgs()","参数错误");
            call.reject("参数错误", "-10");
            return;
        }

        // A true result only means the request was handed off; the payment outcome arrives later
        // in WXPayEntryActivity.onResp.
        if (wxApi.sendReq(request)) {
            Log.d("wxApi.sendReq(request)", "isOK");
            // Saving keeps the call pending after this method returns, so onResp can look it up by
            // callbackId.
            getBridge().saveCall(call);
            callbackId = call.getCallbackId();
        } else {
            Log.d("wxApi.sendReq(request)", "无法发起支付");
            call.reject("无法发起支付", "-11");
        }
    }

    /**
     * Reads "appId" from this plugin's Capacitor config, and both load and pay call it.
     */
    private String getWxAppId(){
        return this.getConfig().getString("appId");
    }

}
