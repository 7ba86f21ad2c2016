// Stand-in for the EasyGame union SDK (a sign-in and billing service, not rebuilt here). Every call
// is logged under the tag EgSDK with the values it was given. Sign-in always succeeds, with an id
// made at the first sign-in and a fresh token each time; billing answers unpaid; exit ends the
// activity.
package com.easygame.union.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class EgSDK {
    static final String TAG = "EgSDK";
    /** Nothing is paid here; only test code turns this on. */
    private static boolean paying;
    private static String userId;
    private static String token;

    private static void log(String call, Object... values) {
        Log.i(TAG, call + " " + Arrays.toString(values));
    }

    public static void onActivityCreate(Activity activity) { log("onActivityCreate", activity); }

    public static void setOnLogoutListener(OnLogoutListener listener) { log("setOnLogoutListener", listener); }

    public static void invokeLogin(Activity activity, OnLoginListener listener) {
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
        }
        token = UUID.randomUUID().toString().replace("-", "");
        log("invokeLogin", activity, userId, token);
        Bundle params = new Bundle();
        params.putString("key_user_id", userId);
        params.putString("key_token", token);
        listener.onLoginSuccess(params);
    }

    public static void invokeLogout(Activity activity) {
        log("invokeLogout", activity, userId, token);
        token = null;
    }

    public static void onEnterGame(RoleInfo roleInfo) { log("onEnterGame", roleInfo); }

    public static void onRoleInfoChange(RoleInfo roleInfo) { log("onRoleInfoChange", roleInfo); }

    public static void invokePay(Activity activity, PayInfo info, OnPayListener listener) {
        log("invokePay", activity, info, paying ? "paid" : "unpaid");
        if (paying) {
            Bundle bundle = new Bundle();
            bundle.putString("key_order_id", info.orderId);
            listener.onPaySuccess(bundle);
        } else {
            listener.onPayFailed("unpaid");
        }
    }

    public static void invokeExit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        log("invokeExit", activity, roleInfo);
        activity.finish();
        listener.onSdkExit();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    public static void onActivityNewIntent(Activity activity, Intent intent) { log("onActivityNewIntent", activity, intent); }

    public static void onActivityStart(Activity activity) { log("onActivityStart", activity); }

    public static void onActivityRestart(Activity activity) { log("onActivityRestart", activity); }

    public static void onActivityPause(Activity activity) { log("onActivityPause", activity); }

    public static void onActivityStop(Activity activity) { log("onActivityStop", activity); }

    public static void onActivityResume(Activity activity) { log("onActivityResume", activity); }

    public static void onActivityDestroy(Activity activity) { log("onActivityDestroy", activity); }

    public static void onActivityBackPressed(Activity activity) { log("onActivityBackPressed", activity); }
}
