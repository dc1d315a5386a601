/*
 * TextView that counts down by posting a runnable to itself once a second. start sets the count
 * and shows the view. The runnable decrements the count, redraws it and reposts itself until the
 * count reaches zero, then hides the view and calls back.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 开播倒计时：依次显示 3、2、1，每秒一次，结束后隐藏并回调
 */
public class CountDownView extends TextView {
    private int mCount;
    private StartCallBack mCallBack;

    public interface StartCallBack {
        void callBack();
    }

    private Runnable mCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from start: 3 is shown; after 1 s it becomes 2, after 2 s it becomes 1, and
            // after 3 s the view hides and the callback fires.
            mCount--;
            if (mCount > 0) {
                setText(String.valueOf(mCount));
                postDelayed(this, 1000);
            } else {
                setVisibility(View.GONE);
                if (mCallBack != null) {
                    mCallBack.callBack();
                }
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(StartCallBack callBack) {
        mCallBack = callBack;
        mCount = 3;
        setText(String.valueOf(mCount));
        setVisibility(View.VISIBLE);
        // The first tick is delayed, so the starting value stays on screen for a full second.
        postDelayed(mCountRunnable, 1000);
    }
}
