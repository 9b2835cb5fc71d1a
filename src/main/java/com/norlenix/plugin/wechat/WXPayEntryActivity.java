/*
 * Receives WeChat SDK result intents and settles the plugin call that WechatPlugin.pay saved. It
 * depends on the static wxApi and bridge set by WechatPlugin.load, and on the callbackId set when
 * the payment request was sent.
 */
package com.norlenix.plugin.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.PluginCall;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"WXPayEntryActivity==================>onCreate");
        super.onCreate(savedInstanceState);
        WechatPlugin.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG,"WXPayEntryActivity==================>onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this result, not the intent that
        // first started the activity.
        this.setIntent(intent);
        WechatPlugin.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG,"WXPayEntryActivity==================>Wechat onReq call!");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG,"WXPayEntryActivity===================>onResp");
        PluginCall savedCall = WechatPlugin.bridge.getSavedCall(WechatPlugin.callbackId);
        // Success resolves with no data, while cancel, general failure and any other code reject
        // with codes -2, -1 and -9.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                savedCall.reject("用户取消支付", "-2");
                break;
            case BaseResp.ErrCode.ERR_OK:
                savedCall.resolve();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                savedCall.reject("支付失败，请重试", "-1");
                break;
            default:
                savedCall.reject("支付未知错误，请重试", "-9");
                break;
        }
        // Releasing drops the bridge's reference to the saved call once it is settled, and finish
        // then closes this activity.
        WechatPlugin.bridge.releaseCall(savedCall);
        this.finish();
    }
}
