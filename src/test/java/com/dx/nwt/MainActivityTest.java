/*
 * Drives MainActivity through start-up, the login popup, the Android lifecycle and the page's
 * NwtPlugin calls, and checks what reached the SDK. JUnit makes a new instance per test, so each
 * test starts from its own freshly set-up activity. SDK calls are read back from log lines tagged
 * EgSDK, each holding the call name, a space and the bracketed arguments. Page answers are caught
 * by a CallbackContext that stores each PluginResult. Delayed work runs when a test idles the main
 * looper.
 */
package com.dx.nwt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.easygame.union.R;
import com.easygame.union.api.EgSDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final SystemWebView webView = activity.findViewById(100); // the id Cordova gives its web view
    /** What the page's callback got. */
    private final List<PluginResult> pageResults = new ArrayList<>();

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis and advances the clock; the
        // activity's delayed popup show and dismiss happen this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The names of the calls that reached the SDK, in order. */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        // The first space-separated word is the call name: 'invokeLogin [a, 7, t]' gives
        // invokeLogin, while 'EgApplication.onCreate' has no space and stays whole.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgSDK")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    private String loadedUrl() {
        // Gives null until the web view has been asked to load a URL.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page's call, as Cordova hands it to the plugin registered in config.xml. */
    private boolean page(String action, Object arg) throws Exception {
        // Overriding sendPluginResult records every answer in pageResults instead of sending it to
        // a page.
        CallbackContext callback = new CallbackContext("page", webView.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                pageResults.add(result);
            }
        };
        // execute is called on the test's main thread, so runOnUiThread runs the plugin's Runnable
        // at once. SDK log lines and any exception from the activity are therefore already there
        // when page returns.
        return webView.getCordovaWebView().getPluginManager().getPlugin("NwtPlugin")
                .execute(action, new JSONArray().put(arg), callback);
    }

    private static String lastSdkLine() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("EgSDK");
        // Fails if nothing has been logged under EgSDK yet.
        return items.get(items.size() - 1).msg;
    }

    @Test
    public void startAsksPermissionsHooksTheSdkAndShowsTheLoginPopupAfterHalfASecond() {
        // The Application's onCreate logs first. The activity then hooks the SDK and registers its
        // logout listener before start and resume are passed on.
        assertEquals(List.of("EgApplication.onCreate", "onActivityCreate", "setOnLogoutListener",
                "onActivityStart", "onActivityResume"), sdkCalls());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Setup leaves the popup hidden, and it shows once 500 ms of looper time pass.
        assertFalse(activity.popupWindow.isShowing());
        idle(500);
        assertTrue(activity.popupWindow.isShowing());
    }

    @Test
    public void loginButtonLoadsTheGameWithTheSdkUserAndDismissesThePopupASecondLater() {
        idle(500);
        // The view with this id is the login button.
        activity.contentview.findViewById(R.string.eg_if_sure_to_exit_game).performClick();
        String login = ShadowLog.getLogsForTag("EgSDK").stream() // invokeLogin [activity, id, token]
                .filter(item -> item.msg.startsWith("invokeLogin")).findFirst().get().msg;
        // Dropping the brackets and splitting on ', ' turns 'invokeLogin [act, 123, abc]' into
        // values where [1] is the user id 123 and [2] is the token abc.
        String[] values = login.substring(login.indexOf('[') + 1, login.length() - 1).split(", ");
        assertEquals("file:///android_asset/www/index.html?channel=dayanbtaz&td_channelid=dayan_bt_az&userId="
                + values[1] + "&token=" + values[2], loadedUrl());
        // The popup outlives the load by exactly 1000 ms: it is still shown at 999 and gone at
        // 1000.
        idle(999);
        assertTrue(activity.popupWindow.isShowing());
        idle(1);
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void aMissingUserIdOrTokenLoadsNothingAndKeepsThePopup() {
        idle(500);
        // A null user id or token loads nothing, and a further second of idling shows that no
        // dismiss was queued.
        activity.setUserInfo(null, "token");
        activity.setUserInfo("42", null);
        idle(1000);
        assertNull(loadedUrl());
        assertTrue(activity.popupWindow.isShowing());
    }

    @Test
    public void backGoesToTheSdkExitWithTheLastRoleWhichEndsTheActivity() throws Exception {
        // eventType 1 is reported as a role change, and the activity keeps the role for the exit
        // call.
        page("commitRoleInfo", new JSONObject("{roleName:'Ann',roleId:'r9',roleLevel:'3',serverId:'s1',serverName:'One',eventType:'1'}"));
        // The back key is consumed and goes to the SDK exit with that role; EgSDK.invokeExit then
        // finishes the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(lastSdkLine().startsWith("invokeExit"));
        assertTrue(lastSdkLine().endsWith("roleId=r9 roleName=Ann roleLevel=3 serverId=s1 serverName=One]"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleHooksReachTheSdk() {
        // Clears the setup lines so that only the calls below are counted.
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        // A direct onBackPressed is only forwarded as onActivityBackPressed; unlike the back key,
        // it logs no invokeExit.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(List.of("onActivityPause", "onActivityStop", "onActivityRestart", "onActivityStart",
                "onActivityResume", "onActivityNewIntent", "onActivityResult", "onActivityBackPressed",
                "onActivityPause", "onActivityStop", "onActivityDestroy"), sdkCalls());
    }

    @Test
    public void logoutFromThePageShowsTheLoginPopupAgain() throws Exception {
        idle(500);
        activity.popupWindow.dismiss(); // as a finished login leaves it
        assertFalse(activity.popupWindow.isShowing());
        // Logout takes no argument, so null is passed.
        assertTrue(page("Logout", null));
        assertTrue(lastSdkLine().startsWith("invokeLogout"));
        // The logout is immediate, and the popup returns after the same 500 ms delay as at start.
        idle(500);
        assertTrue(activity.popupWindow.isShowing());
    }

    @Test
    public void roleReportGoesToEnterGameOnEventZeroElseToRoleChangeAndAMissingKeyKeepsTheRest() throws Exception {
        // eventType 0 gives onEnterGame.
        page("commitRoleInfo", new JSONObject("{roleName:'Ann',roleId:'r1',roleLevel:'1',serverId:'s1',serverName:'One',eventType:'0'}"));
        assertEquals("onEnterGame [roleId=r1 roleName=Ann roleLevel=1 serverId=s1 serverName=One]", lastSdkLine());
        // With roleLevel missing, the expected line has the new id and name but the first report's
        // level and server. It is logged under onEnterGame although eventType is 2.
        page("commitRoleInfo", new JSONObject("{roleName:'Bob',roleId:'r2',serverId:'s2',serverName:'Two',eventType:'2'}"));
        assertEquals("onEnterGame [roleId=r2 roleName=Bob roleLevel=1 serverId=s1 serverName=One]", lastSdkLine());
        // With every key present, eventType 2 gives onRoleInfoChange with all the new values.
        page("commitRoleInfo", new JSONObject("{roleName:'Bob',roleId:'r2',roleLevel:'5',serverId:'s2',serverName:'Two',eventType:'2'}"));
        assertEquals("onRoleInfoChange [roleId=r2 roleName=Bob roleLevel=5 serverId=s2 serverName=Two]", lastSdkLine());
    }

    @Test
    public void payAnswersThePageOnlyWhenPaidAndRejectsAPriceThatIsNotWhole() throws Exception {
        JSONObject order = new JSONObject("{orderid:'o1',price:'6',ext2:'x2',serverId:'s1',serverName:'One',"
                + "roleId:'r1',roleName:'Ann',roleLevel:'1',ext1:'x1'}");
        assertTrue(page("pay", order));
        // The price string 6 arrives as the int 6, priceUnit stays 0, and the SDK answers unpaid.
        assertTrue(lastSdkLine().contains("orderId=o1 price=6 priceUnit=0 serverId=s1 serverName=One roleId=r1"
                + " roleName=Ann roleLevel=1 ext1=x1 ext2=x2, unpaid]"));
        // A failed payment sends nothing back to the page.
        assertTrue(pageResults.isEmpty());
        // EgSDK.paying is a private static flag, set by reflection so that invokePay reports
        // success. The finally block clears it because static state outlives this test.
        Field paying = EgSDK.class.getDeclaredField("paying");
        paying.setAccessible(true);
        paying.setBoolean(null, true);
        try {
            page("pay", order);
            // A successful payment answers the page with status OK and succCode 0.
            assertEquals(PluginResult.Status.OK.ordinal(), pageResults.get(0).getStatus());
            assertEquals("{\"succCode\":\"0\"}", pageResults.get(0).getMessage());
            int calls = sdkCalls().size();
            // Price 6.5 is not a whole number, so parsing throws out of page. The SDK call count
            // stays unchanged.
            assertThrows(NumberFormatException.class, () -> page("pay", order.put("price", "6.5")));
            assertEquals(calls, sdkCalls().size());
        } finally {
            paying.setBoolean(null, false);
        }
    }

    @Test
    public void tipsShowALongToast() throws Exception {
        page("showToastTips", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void enterGameIsHandedOnAndUnknownActionsAreNot() throws Exception {
        ShadowLog.clear();
        // enterGame with an empty object is accepted but makes no SDK call.
        assertTrue(page("enterGame", new JSONObject()));
        // execute refuses an unknown action, and it reaches nothing.
        assertFalse(page("unknown", null));
        assertTrue(sdkCalls().isEmpty());
    }
}
