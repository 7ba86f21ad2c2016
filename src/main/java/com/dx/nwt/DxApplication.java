/*
 * Application subclass whose startup only defers to EgApplication's onCreate.
 */
package com.dx.nwt;

import com.easygame.union.api.EgApplication;

public class DxApplication extends EgApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
