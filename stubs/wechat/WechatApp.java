package wechat;

import android.content.Context;
import android.os.Bundle;

import com.norlenix.plugin.wechat.WechatPlugin;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the WeChat app, for tests only: it takes the app's PayReq in front of the real
 * IWXAPI, and answers the way WeChat does, with an intent to the app's .wxapi.WXPayEntryActivity.
 */
public class WechatApp {

    public static PayReq request;

    /** Stands in front of WechatPlugin.wxApi: sendReq is taken here, every other call goes to the SDK. */
    public static void install() {
        IWXAPI sdk = WechatPlugin.wxApi;
        WechatPlugin.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("sendReq")) {
                    return method.invoke(sdk, args);
                }
                request = (PayReq) args[0];
                // Always reports the request as sent and starts nothing, unlike the SDK's sendReq,
                // which can return false.
                return true;
            });
    }

    /** Answers unpaid: the user cancelled. */
    public static void answer(Context context) {
        answer(context, BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    public static void answer(Context context, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = request.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
    }
}
