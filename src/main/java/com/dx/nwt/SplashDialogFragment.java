/*
 * A dialog fragment that dismissDialog closes through dismiss().
 */
package com.dx.nwt;

import android.app.DialogFragment;

/**
 * 游戏过渡画面
 */
public class SplashDialogFragment extends DialogFragment {
    public void dismissDialog() {
        dismiss();
    }
}
