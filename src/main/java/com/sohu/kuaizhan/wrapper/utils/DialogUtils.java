/*
 * Builds a dialog without showing it: no title, the dialog_loading layout, and a transparent
 * window background so only the layout's own content is visible. cancelable decides whether the
 * back key dismisses it. requestWindowFeature has to come before setContentView, or Android
 * throws.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.sohu.kuaizhan.wrapper.R;

public class DialogUtils {

    public static Dialog createLoadingDialog(Activity activity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
