/*
 * Builds the whole dialog in the constructor: it inflates the layout, fills the title, message and
 * button labels, and wires both buttons. No setters exist, so the text is fixed once the dialog is
 * constructed.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import lib.kuaizhan.sohu.com.livemodule.R;

/**
 * 通用对话框：标题、内容、确定和取消两个按钮。标题为null时隐藏标题。
 * 点击任一按钮先关闭对话框，再通知监听器。
 */
public class CommonDialog extends Dialog {
    /**
     * May be null; button clicks still dismiss the dialog.
     */
    private OnClickBottomListener mListener;

    public interface OnClickBottomListener {
        void onPositiveClick(CommonDialog dialog);

        void onNegtiveClick(CommonDialog dialog);
    }

    public CommonDialog(Context context, String title, String message, String positive, String negative,
                        OnClickBottomListener listener) {
        super(context);
        mListener = listener;
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        TextView titleView = (TextView) findViewById(R.id.common_dialog_title);
        if (title == null) {
            // GONE rather than INVISIBLE, so the title takes no space and the message moves up.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.common_dialog_message)).setText(message);
        Button positiveButton = (Button) findViewById(R.id.common_dialog_positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    // The instance passed back is this same dialog, already dismissed.
                    mListener.onPositiveClick(CommonDialog.this);
                }
            }
        });
        Button negativeButton = (Button) findViewById(R.id.common_dialog_negative);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onNegtiveClick(CommonDialog.this);
                }
            }
        });
    }
}
