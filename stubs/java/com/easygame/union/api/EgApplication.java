// Stand-in for the EasyGame union SDK (a sign-in and billing service, not rebuilt here): the
// Application the app's own Application extends.
package com.easygame.union.api;

import android.app.Application;
import android.util.Log;

public class EgApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(EgSDK.TAG, "EgApplication.onCreate");
    }
}
