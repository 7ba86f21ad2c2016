// Stand-in for the EasyGame union SDK (a sign-in and billing service, not rebuilt here).
package com.easygame.union.api;

public interface OnExitListener {
    void onSdkExit();
}
