/*
 * Builds and immediately shows a two-button CommonDialog, passing every argument straight through.
 * The caller gets no handle to the dialog except through the listener.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;

import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;

public class LiveDialogUtil {

    /**
     * 显示带确定、取消两个按钮的对话框；title为null时不显示标题
     */
    public static void showDoubleButtonDialog(Context context, String title, String message, String positive,
                                              String negative, CommonDialog.OnClickBottomListener listener) {
        CommonDialog dialog = new CommonDialog(context, title, message, positive, negative, listener);
        dialog.show();
    }
}
