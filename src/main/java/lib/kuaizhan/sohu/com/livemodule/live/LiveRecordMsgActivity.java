/*
 * Collects a title and introduction for a live broadcast, then hands off to LiveRecordActivity.
 * onCreate reads the site id, user id and stored mobile number, takes pushUrl and streamName from
 * the launching intent, builds the views, and then loads the user's avatar, blurred, as the
 * background. Tapping start checks a locally stored permission flag and fills in a default title
 * if none was typed. It then uploads the title and introduction through
 * LiveRequestApi.setSceneConfig. Only when that call succeeds does it open the recording screen
 * and finish itself; a failure is only logged.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.util.BlurTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

import retrofit2.Call;

public class LiveRecordMsgActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LiveRecordMsgActivity";
    private EditText mEtTitle, mEtMsg;
    private TextView mTvTitleNum, mTvMsgNum;
    private ImageView mIvBackGround;
    private Toolbar mToolbar;
    private String sSiteId, sUserId, sUserMobile;
    /**
     * pushUrl and streamName come from the launching intent and are passed unchanged to
     * LiveRecordActivity; streamName also identifies the stream in setSceneConfig.
     */
    private String pushUrl;
    private String streamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_msg);
        sSiteId = ApplicationProxy.getInstance().mSiteId;
        sUserId = LiveUtils.getUserId(this);
        // The stored mobile number has two uses: it is the SharedPreferences key for the
        // permission flag in verifyMsg, and its digits form the default title.
        sUserMobile = SharedPreferencesUtils.getString(this, "key_live_user_mobile", null);

        pushUrl = getIntent().getStringExtra("pushUrl");
        streamName = getIntent().getStringExtra("streamName");
        // initView must run first, because it assigns mIvBackGround, which the next statement
        // posts to.
        initView();
        // 获取用户头像
        mIvBackGround.post(new Runnable() {
            @Override
            public void run() {
                LiveUtils.getUserInfo(sUserId, new LiveUtils.UserInfoCallBack() {
                    @Override
                    public void onGetUserInfo(UserOtherInfo info) {
                        // The reply can arrive after the user has left this screen, and Glide
                        // rejects a destroyed activity, so the load is skipped. A null info also
                        // leaves the background as the layout defines it.
                        if (info == null || isDestroyed())
                            return;
                        // Loads the large avatar through BlurTransformation, so the background
                        // shows a blurred copy of the user's picture.
                        Glide.with(LiveRecordMsgActivity.this)
                                .load(info.avatar.large)
                                .bitmapTransform(new BlurTransformation(LiveRecordMsgActivity.this, 15))
                                .into(mIvBackGround);
                    }
                });
            }
        });
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The toolbar acts as the action bar only to host the back icon, so its title text is
            // hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.live_bt_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without uploading anything; the typed title and introduction are
                // discarded.
                LiveRecordMsgActivity.this.finish();
            }
        });

        mEtTitle = findViewById(R.id.et_title);
        mEtMsg = findViewById(R.id.et_msg);
        // Only the start button uses this activity as its click listener; the back icon has its
        // own listener.
        findViewById(R.id.bt_start).setOnClickListener(this);
        mIvBackGround = findViewById(R.id.iv_background);

        mTvTitleNum = findViewById(R.id.tv_title_num);
        mTvMsgNum = findViewById(R.id.tv_msg_num);
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only displays the count against the limit, for example 12 characters gives
                // "12/30"; nothing here stops input beyond 30.
                mTvTitleNum.setText(mEtTitle.getText().length() + "/30");
            }
        });

        mEtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same counter for the introduction, for example 0 characters gives "0/500"; no
                // limit is enforced here.
                mTvMsgNum.setText(mEtMsg.getText().length() + "/500");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // bt_start is the only id this listener handles.
        if (i == R.id.bt_start) {
            verifyMsg();

        }
    }

    private void verifyMsg() {
        // 本地校验直播权限后请求服务端更新直播信息，成功则进入下个页面
        String title = mEtTitle.getText().toString();
        final String msg = mEtMsg.getText().toString();
        // The flag is read under the mobile number as key and defaults to false when absent, so a
        // user with no stored flag is refused.
        boolean isAbleLive = SharedPreferencesUtils.getBoolean(this, sUserMobile, false);
        if (!isAbleLive) {
            Toast.makeText(this, "抱歉，您没有直播权限", Toast.LENGTH_SHORT).show();
        } else {
            // Only a completely empty title is replaced; whitespace is kept as typed. The default
            // uses characters 7 to 10 of the mobile number, which for an 11-character number are
            // its last four digits.
            if ("".equals(title)) {
                title = "主播" + sUserMobile.substring(7, 11) + "的直播活动";
            }
            // title may be reassigned above, so this final copy is what the anonymous callback can
            // capture and forward.
            final String liveTitle = title;

            // 设置场景直播使用的配置
            LiveRequestApi.getInstance().setSceneConfig(sSiteId, streamName, title, msg, new ResultCallback<Void>() {
                @Override
                protected void onSuccess(Void data) {
                    super.onSuccess(data);
                    // 跳转到主播界面并关闭当前界面
                    Intent intent = new Intent(LiveRecordMsgActivity.this, LiveRecordActivity.class);
                    intent.putExtra("pushUrl", pushUrl);     // 推流地址
                    intent.putExtra("streamName", streamName);     // 流名
                    intent.putExtra("liveTitle", liveTitle);   // 直播标题
                    intent.putExtra("liveMsg", msg);  // 直播信息
                    startActivity(intent);
                    // Finishing here means pressing back on the recording screen does not return
                    // to this form.
                    finish();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    super.onFailure(call, t);
                    // The user stays on this page with no message shown and can tap start again to
                    // retry.
                    Log.d(TAG, "信息上传失败");
                }
            });
        }

    }

}
