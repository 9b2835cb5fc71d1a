/*
 * Robolectric tests that start MainActivity and drive its Capacitor bridge the way the page does:
 * each call posts a JSON message through the WebView's "androidBridge" interface, and the bridge's
 * reply is read back as the last JavaScript it evaluated. The tests check plugin registration and
 * WechatPlugin's static fields, an ApplePay echo, pay rejections, and a full WeChat pay round
 * trip. In that round trip, WechatApp takes the PayReq and later sends a PayResp intent that
 * settles the call the plugin kept.
 */
package com.norlenix.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.norlenix.plugin.wechat.WechatPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import wechat.WechatApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This ends at "sign": so each test appends the sign value and the closing brace itself.
     */
    private static final String PAY_FIELDS = "\"partnerId\":\"1900000109\",\"prepayId\":\"wx2014102720093955\","
        + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1412000000\",\"sign\":";

    private Bridge bridge;

    @Before
    public void start() {
        // Gives the shadowed WebView a current package with a version before the activity, and
        // with it the bridge, is built.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() takes the activity through create, start and resume, so the bridge exists and
        // both plugins are loaded.
        bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
    }

    /** Plays the page: posts a call to the bridge as Capacitor's page does and returns what the bridge answers in the WebView. */
    private String call(String callbackId, String pluginId, String methodName, String options) {
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage("{\"type\":\"message\","
            + "\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        return answer();
    }

    /**
     * Bridge work can post to other loopers, which post back in turn, so every looper is idled in
     * three rounds and a single pass does not stop partway through a chain.
     */
    private String answer() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        // String.valueOf turns a missing result into "null", so the contains checks fail rather
        // than throw.
        return String.valueOf(shadowOf(bridge.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void startRegistersBothPlugins() {
        assertNotNull(bridge.getPlugin("ApplePay"));
        assertNotNull(bridge.getPlugin("Wechat"));
        assertSame(bridge, WechatPlugin.bridge);
        assertEquals("wx0000000000000000", WechatPlugin.appId);
        assertNotNull(WechatPlugin.wxApi);
    }

    @Test
    public void applePayEchoesTheValue() {
        assertTrue(call("1", "ApplePay", "echo", "{\"value\":\"7+5\"}").contains("\"success\":true,\"data\":{\"value\":\"7+5\"}"));
    }

    @Test
    public void payIsRejectedOnAnEmptyFieldAndWithoutWechat() {
        // An empty sign is rejected with code -10.
        assertTrue(call("2", "Wechat", "pay", "{" + PAY_FIELDS + "\"\"}").contains("\"message\":\"参数错误\",\"code\":\"-10\""));
        // With a sign but WechatApp not installed, the real SDK api is used and the pay is
        // rejected with -11.
        assertTrue(call("3", "Wechat", "pay", "{" + PAY_FIELDS + "\"C380BEC2\"}").contains("\"message\":\"无法发起支付\",\"code\":\"-11\""));
    }

    @Test
    public void wechatsAnswerSettlesTheKeptPay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WechatApp.install();
        // The null entry calls answer(app), which answers ERR_USER_CANCEL; answers[i] is the reply
        // expected for codes[i].
        Integer[] codes = {BaseResp.ErrCode.ERR_OK, null, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] answers = {"\"success\":true", "\"message\":\"用户取消支付\",\"code\":\"-2\"", "\"code\":\"-1\"", "\"code\":\"-9\""};
        for (int i = 0; i < codes.length; i++) {
            String callbackId = "pay" + i;
            // The pay must not be answered yet: the call is kept on the bridge under its
            // callbackId.
            assertFalse(call(callbackId, "Wechat", "pay", "{" + PAY_FIELDS + "\"C380BEC2\"}").contains(callbackId));
            assertNotNull(bridge.getSavedCall(callbackId));
            assertEquals("wx0000000000000000", WechatApp.request.appId);

            if (codes[i] == null) {
                WechatApp.answer(app);
            } else {
                WechatApp.answer(app, codes[i]);
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The entry may be an activity-alias, so its targetActivity names the class to build
            // with WeChat's intent.
            ActivityInfo entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            Activity activity = Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), intent).setup().get();

            String answer = answer();
            assertTrue(answer, answer.contains("\"callbackId\":\"" + callbackId + "\"") && answer.contains(answers[i]));
            // Once the reply is sent, the kept call is released and the entry activity finishes.
            assertNull(bridge.getSavedCall(callbackId));
            assertTrue(activity.isFinishing());
        }
    }
}
