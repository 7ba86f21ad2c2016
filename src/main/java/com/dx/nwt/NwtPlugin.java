/*
 * Routes the web page's Cordova calls to MainActivity. execute accepts only the names in ACTIONS
 * and posts the matching activity call to the UI thread. Its boolean therefore says only that the
 * action was recognised, and any answer reaches the page later through the CallbackContext.
 */
package com.dx.nwt;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * web端调用: hands the page's calls to the running MainActivity on the UI thread.
 */
public class NwtPlugin extends CordovaPlugin {
    /**
     * Matching is case-sensitive, so the page must send Logout with a capital L.
     */
    private static final List<String> ACTIONS = Arrays.asList("commitRoleInfo", "pay", "enterGame", "Logout", "showToastTips");

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        if (!ACTIONS.contains(action)) {
            return false;
        }
        // Throws ClassCastException if any other activity hosts the plugin.
        final MainActivity activity = (MainActivity) cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "commitRoleInfo":
                        activity.commitRoleInfo(args.optJSONObject(0), callbackContext);
                        break;
                    case "pay":
                        activity.pay(args.optJSONObject(0), callbackContext);
                        break;
                    case "enterGame":
                        activity.enterGame(args.optJSONObject(0), callbackContext);
                        break;
                    case "Logout":
                        activity.Logout();
                        break;
                    // Only showToastTips gets here, because the ACTIONS check turned away every
                    // other name.
                    default:
                        activity.showToastTips(args.optString(0));
                }
            }
        });
        return true;
    }
}
