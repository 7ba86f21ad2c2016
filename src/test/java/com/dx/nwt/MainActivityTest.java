package com.dx.nwt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.easygame.union.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The names of the calls that reached the SDK, in order. */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgSDK")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    private String loadedUrl() {
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl(); // Cordova gives its web view the id 100;
    }

    @Test
    public void startAsksPermissionsHooksTheSdkAndShowsTheLoginPopupAfterHalfASecond() {
        assertEquals(List.of("EgApplication.onCreate", "onActivityCreate", "setOnLogoutListener",
                "onActivityStart", "onActivityResume"), sdkCalls());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertFalse(activity.popupWindow.isShowing());
        idle(500);
        assertTrue(activity.popupWindow.isShowing());
    }

    @Test
    public void loginButtonLoadsTheGameWithTheSdkUserAndDismissesThePopupASecondLater() {
        idle(500);
        activity.contentview.findViewById(R.string.eg_if_sure_to_exit_game).performClick();
        String login = ShadowLog.getLogsForTag("EgSDK").stream() // invokeLogin [activity, id, token]
                .filter(item -> item.msg.startsWith("invokeLogin")).findFirst().get().msg;
        String[] values = login.substring(login.indexOf('[') + 1, login.length() - 1).split(", ");
        assertEquals("file:///android_asset/www/index.html?channel=dayanbtaz&td_channelid=dayan_bt_az&userId="
                + values[1] + "&token=" + values[2], loadedUrl());
        idle(999);
        assertTrue(activity.popupWindow.isShowing());
        idle(1);
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void aMissingUserIdOrTokenLoadsNothingAndKeepsThePopup() {
        idle(500);
        activity.setUserInfo(null, "token");
        activity.setUserInfo("42", null);
        idle(1000);
        assertNull(loadedUrl());
        assertTrue(activity.popupWindow.isShowing());
    }

    @Test
    public void backGoesToTheSdkExitWhichEndsTheActivity() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(sdkCalls().contains("invokeExit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleHooksReachTheSdk() {
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(List.of("onActivityPause", "onActivityStop", "onActivityRestart", "onActivityStart",
                "onActivityResume", "onActivityNewIntent", "onActivityResult", "onActivityBackPressed",
                "onActivityPause", "onActivityStop", "onActivityDestroy"), sdkCalls());
    }
}
