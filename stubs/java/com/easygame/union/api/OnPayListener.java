// Stand-in for the EasyGame union SDK (a sign-in and billing service, not rebuilt here).
package com.easygame.union.api;

import android.os.Bundle;

public interface OnPayListener {
    void onPaySuccess(Bundle bundle);

    void onPayCancel();

    void onPayFailed(String error);
}
