/*
 * Plays one live or replay video stream in a 16:9 player that can switch to full-screen landscape,
 * with a chat panel and a scene-description panel below it. The launching intent supplies the
 * stream address, the room and owner ids, the host's name and a type: 1 joins the live
 * conversation, 2 is treated as a replay, and any other value starts in the ended state. Creation
 * runs in this order: intent data, then views, then the player, then deferred chat loading. Player
 * callbacks start playback after preparation and show the end notice on completion. Scene info,
 * the audience count, chat messages and the replay position go into the saved-state bundle and are
 * restored in onCreate.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.SceneInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.NetStateUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

public class LivePlayActivity extends LiveBase {
    private static String TAG = "LivePlayActivity";
    /**
     * Preferences file "SETTINGS", read once in initPlayerView for the buffer and decode options.
     */
    private SharedPreferences settings;
    private Toolbar mToolbar;
    /**
     * Stored as strings and parsed with Integer.parseInt before being handed to the player.
     */
    private String bufferTime;
    private String bufferSize;
    private String chooseDecode;
    private String chooseDebug;

    private ImageView closeImg;
    private TextView usernameView;

    private TextView mTvEndText;

    /**
     * Dimensions of the decoded video, not of the view; they stay 0 until onPrepared, and the
     * size-change listener checks for that.
     */
    private int mPlayerViewWidth;
    private int mPlayerViewHeight;
    /**
     * Set to null in onDestroy, so the lifecycle callbacks check for null before touching it.
     */
    private KSYTextureView mPlayerView;
    /**
     *  如果是回放，则跳转到最后播放位置
     * */
    private long current = 0;
    /**
     * Intent extra key for the URL or path passed to setDataSource and reload.
     */
    public static final String DATA_RESOURCE = "data_resource";

    /**
     * True while the landscape full-screen layout is shown; the full-screen button, the back key
     * and fullVideo all change it.
     */
    private boolean isFullVideo = false;
    private String dataResource;

    /**
     * Intent extra keys read by getIntentData; TYPE defaults to 1 wherever it is read.
     */
    public static final String OWNER_ID = "owner_id";
    public static final String ROOM_ID = "room_id";
    public static final String STREAM_NAME = "stream_name";
    public static final String HOST_NAME = "host_name";
    public static final String HOST_AVATAR = "host_avatar";
    public static final String TYPE = "type";

    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtFullVideo;
    private TextView mTvToolBarTitle;
    private Button mBtSend;
    private EditText mEtMessage;

    private String hostName;
    private String hostAvatar;
    /**
     * Stream mode from the intent: 1 live, 2 replay, anything else ended.
     */
    private int type;

    /**
     * Set by the scene-config request or restored from the bundle; it is saved only when non-null.
     */
    private SceneInfo mSceneInfo;

    // 结束提示的状态
    private final int VIDEO_END = 1;
    private final int VIDEO_PLAYING = 2;
    private final int VIDEO_PASS = 3;

    /**
     * Sets up the activity in a fixed order: getIntentData must run before initView and
     * initPlayerView, because they read hostName, streamName and dataResource. Non-live types get
     * their replay label or end notice before the deferred chat work runs.
     */
    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        // If the activity is created while not in portrait, for example after rotating during full
        // screen, it starts in full-screen mode.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            //带工具栏全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isFullVideo = true;
        }
        setContentView(R.layout.activity_play_live);
        getIntentData();
        initView();
        initPlayerView();
        //不是直播状态进来的
        if (type != 1) {
            //从正在回放进来
            if (type == 2) {
                // A replay only relabels the stream; it still plays dataResource normally and does
                // not join the conversation.
                TextView tvLiveType = (TextView) findViewById(R.id.tv_live_type);
                tvLiveType.setText(" 回放中");
            } else {
                //从结束状态进来
                videoPlayEnd(false);
            }
        }

        // Posting to the main looper runs this after the current creation callback returns.
        // History is loaded only outside full screen, and only live streams join the conversation
        // named by streamName.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(!isFullVideo){
                    getMessages();
                }
                //是直播状态
                if(type == 1){
                    joinConversation(streamName);
                }
            }
        });
        // Applies the layout and requested orientation that match the flag chosen above; in
        // portrait this resets the player to its 16:9 height.
        fullVideo(isFullVideo);

    }

    /**
     * 加载聊天室的历史消息
     */
    private void getMessages() {
        // Opens the IM client, then asks the conversation for sRoomId for up to 100 recent
        // messages. On any error, from the open or the query, the chat panel is left unchanged.
        sAVIMClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient av, AVIMException e) {
                if (e == null) {
                    // 获取对话
                    AVIMConversation conversation = av.getConversation(sRoomId);
                    // Each result is cast to AVIMTextMessage, and only those whose
                    // live-message-type attribute equals the text type are kept, so action
                    // messages such as exits do not appear in the chat list.
                    conversation.queryMessages(100,
                            new AVIMMessagesQueryCallback() {
                                @Override
                                public void done(List<AVIMMessage> avimMessages, AVIMException e) {
                                    if (e != null)
                                        return;
                                    ArrayList<AVIMTextMessage> messageList = new ArrayList<>();
                                    for (int i = 0; i < avimMessages.size(); i++) {
                                        AVIMTextMessage avimMessage = (AVIMTextMessage) avimMessages.get(i);
                                        if (avimMessage.getAttrs().get(EMMessage.Live_Message_Type_KEY).equals(EMMessage.MESSAGE_TYPE_TXT)) {
                                            messageList.add(avimMessage);
                                        }
                                    }
                                    // Replaces the whole list and scrolls to the last entry.
                                    messageView.setMessageList(messageList);
                                    messageView.refreshSelectLast();

                                }
                            });
                }
            }

        });
    }


    /**
     * Registered with the base class in initView. Only joining the conversation and going offline
     * have effects here.
     */
    private LiveBaseInitCallBack initCallBack = new LiveBaseInitCallBack() {
        @Override
        public void onCreateChatRoomSucc() {

        }

        @Override
        public void onJoinConversationSucc() {
            // Chat input is enabled only after the join succeeds, which happens only for live
            // streams.
            setEnableMessageView();
        }

        @Override
        public void onOffLine() {
            // Going offline, which the toast text ties to a login elsewhere, closes the player
            // entirely.
            ToastUtils.showToast(LivePlayActivity.this, R.string.live_user_login_other);
            LivePlayActivity.this.finish();

        }
    };


    /**
     * Runs after the base class creation. It restores saved UI state and starts the avatar and
     * user-info requests; mTvTitle, messageView and audienceNumView must already be bound at this
     * point.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInputView();
        // Reads the extra directly with the same default of 1 as getIntentData; replay and ended
        // streams get no chat input.
        if (getIntent().getIntExtra(TYPE, 1) != 1) {
            setDontInput();
        }
        // On recreation, such as a rotation, this restores what onSaveInstanceState wrote instead
        // of waiting for the network.
        if(savedInstanceState != null){
            mSceneInfo = savedInstanceState.getParcelable("sceneInfo");
            if (mSceneInfo != null) {
                String title = mSceneInfo.getSceneName();
                // Names longer than 11 characters are cut to their first 10 plus an ellipsis: a
                // 12-character name shows 10 characters and "…", while an 11-character name is
                // kept whole.
                if(mSceneInfo.getSceneName().length() > 11){
                    title = title.substring(0,10) + "…";
                }
                mTvTitle.setText(title);
                mTvContent.setText(mSceneInfo.getIntroduce());
                mTvToolBarTitle.setText(mSceneInfo.getSceneName());
            }
            String audienceNum = savedInstanceState.getString("audienceNum");
            // The count was saved as a string by onSaveInstanceState, either the trimmed view text
            // or "0".
            setAudienceNumTextViewNum(Integer.valueOf(audienceNum));
            // The saved array holds AVIMTextMessage instances, so each element is cast back and
            // the list is shown scrolled to the end.
            Parcelable[] messages = savedInstanceState.getParcelableArray("message");
            ArrayList<AVIMTextMessage> messageList = new ArrayList<>();
            Log.d(TAG,messages.length+":message");
            for(Parcelable message:messages){
                messageList.add((AVIMTextMessage) message);
            }
            messageView.setMessageList(messageList);
            messageView.refreshSelectLast();

            // Only a replay resumes where it stopped; onPrepared seeks to current.
            if(getIntent().getIntExtra(TYPE, 1) == 2){
                current = savedInstanceState.getLong("current");
            }
        }
        // Loads the owner's small avatar, cropped to a circle. The result is dropped if it is null
        // or arrives after the activity was destroyed.
        LiveUtils.getUserInfo(sOwnerId, new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo userOtherInfo) {
                if (userOtherInfo == null || isDestroyed())
                    return;
                Glide.with(LivePlayActivity.this).load(userOtherInfo.avatar.tiny).placeholder(R.drawable.live_avatar).bitmapTransform(new CropCircleTransformation(LivePlayActivity.this)).into(mIvAvatar);
            }
        });
        // Caches the current user's info for the base class; this callback keeps the value even
        // when it is null.
        LiveUtils.getUserInfo(LiveUtils.getUserId(this), new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo userOtherInfo) {
                sUserinfo = userOtherInfo;
            }
        });

        // Audience counts are shown only for live streams.
        if(type != 1){
            audienceNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the extras into fields and base-class statics. If there is no intent, everything
     * keeps its previous value and type stays 0, which is handled as an ended stream.
     */
    private void getIntentData() {
        Intent dataIntent = getIntent();
        if (null != dataIntent) {
            dataResource = dataIntent.getStringExtra(DATA_RESOURCE);

            sOwnerId = dataIntent.getStringExtra(OWNER_ID);
            sRoomId = dataIntent.getStringExtra(ROOM_ID);
            streamName = dataIntent.getStringExtra(STREAM_NAME);
            hostName = dataIntent.getStringExtra(HOST_NAME);

            hostAvatar = dataIntent.getStringExtra(HOST_AVATAR);
            type = dataIntent.getIntExtra(TYPE, 1);

        }
    }
    /**
     * 播放器初始化
     */
    private void initPlayerView() {
        //Create video player
        mPlayerView = (KSYTextureView) findViewById(R.id.player_texture_view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        // 0.5625 is 9/16, so a 1080-pixel-wide screen gives (int) 607.5 = 607 pixels of height.
        int height = (int) (width * 0.5625);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams(); //取播放器当前的布局参数
        layoutParams.height = height;// 高度按16:9设置
        mPlayerView.setLayoutParams(layoutParams); //使设置好的布局参数应用到播放器

        mPlayerView.setKeepScreenOn(true);
        mPlayerView.setOnCompletionListener(mCompletionListener);
        mPlayerView.setOnPreparedListener(mPrepareListener);
        mPlayerView.setOnInfoListener(mInfoListener);
        mPlayerView.setOnVideoSizeChangedListener(mSizeChangeListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        /**设置自定义消息监听回调*/
        mPlayerView.setOnMessageListener(mOnMessageListener);
        mPlayerView.setScreenOnWhilePlaying(true);
        mPlayerView.setTimeout(5, 30);
        settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The defaults apply when the keys are absent: buffer time "2", buffer size "15", and a
        // decode value that matches no branch, so the player keeps its default decode mode.
        chooseDecode = settings.getString("choose_decode", "undefind");
        bufferTime = settings.getString("buffertime", "2");
        bufferSize = settings.getString("buffersize", "15");
        // Empty strings are skipped, so a stored empty value leaves the player's own default in
        // place.
        if (!TextUtils.isEmpty(bufferTime)) {
            mPlayerView.setBufferTimeMax(Integer.parseInt(bufferTime));
            LogUtils.e(TAG, "palyer buffertime :" + bufferTime);
        }
        if (!TextUtils.isEmpty(bufferSize)) {
            mPlayerView.setBufferSize(Integer.parseInt(bufferSize));
            LogUtils.e(TAG, "palyer buffersize :" + bufferSize);
        }
        // Only the exact value "useharddecode" selects the auto decode mode.
        if (chooseDecode.equals("useharddecode")) {
            mPlayerView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
            LogUtils.e(TAG, "硬解码!");
        }

        mPlayerView.setOption(4, "overlay-format", 842225234L);

        // 设置视频数据源
        try {
            // On IOException the failure is printed and the player is not prepared.
            mPlayerView.setDataSource(dataResource);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 开始异步准备, 准备成功后会自动开始播放
        mPlayerView.prepareAsync();

    }

    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        //返回按钮
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivePlayActivity.this.finish();
            }
        });
        usernameView = (TextView) findViewById(R.id.tv_username);
        //设置主播姓名
        usernameView.setText("主播："+hostName);
        //右上角关闭按键
        closeImg = (ImageView) findViewById(R.id.img_bt_close);
        // The close icon does not leave the activity; it only shows the ended notice and hides the
        // full-screen button.
        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoPlayEnd(false);
            }
        });
        // End-notice label shared by videoPlayEnd and setEndTextAndType.
        mTvEndText = (TextView) findViewById(R.id.tv_end_text);
        //创建事件回调接口
        setInitCallBack(initCallBack);

        //消息按键
        findViewById(R.id.bt_message_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(1);
            }
        });
        //内容按键
        findViewById(R.id.bt_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(2);
            }
        });

        mBtFullVideo = (Button)findViewById(R.id.bt_full_video);
        // Toggles the field, then lets fullVideo apply the layout and store the flag again.
        mBtFullVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullVideo = !isFullVideo;
                fullVideo(isFullVideo);
            }
        });
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvContent = (TextView)findViewById(R.id.tv_content);
        mTvToolBarTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        // Loads the scene title and introduction for this stream and keeps the result in
        // mSceneInfo so it can be saved across recreation.
        LiveRequestApi.getInstance().getSceneConfig(sSiteId, streamName, new ResultCallback<SceneInfo>(){
            @Override
            protected void onSuccess(SceneInfo data) {
                super.onSuccess(data);
                String title = data.getSceneName();
                // Same truncation as the restore path, but here the toolbar also gets the
                // shortened title.
                if(data.getSceneName().length() > 11){
                    title = title.substring(0,10) + "…";
                }
                mTvTitle.setText(title);
                mTvContent.setText(data.getIntroduce());
                mTvToolBarTitle.setText(title);
                mSceneInfo = data;
            }
        });
    }

    /**
     * Switches between landscape full screen, where the player fills the parent and the toolbar
     * and lower panels are hidden, and portrait, where they return and the player goes back to its
     * 16:9 height. It ends by storing the flag, so callers may pass a value that differs from the
     * field.
     */
    private void fullVideo(boolean isFullVideo){
        if(isFullVideo){
            //全屏设置
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The toolbar and the chat or content area are hidden so the player can take the whole
            // screen.
            mToolbar.setVisibility(View.GONE);
            findViewById(R.id.other_layout).setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams(); //取播放器当前的布局参数
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;// 高度铺满
            mPlayerView.setLayoutParams(layoutParams); //使设置好的布局参数应用到播放器
            mPlayerView.invalidate();
            mBtFullVideo.setBackgroundResource(R.drawable.live_full_video_exit);
        }else{
            //退出全屏设置
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.other_layout).setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            // The same width-times-9/16 height as initPlayerView, measured again because the
            // display may have rotated.
            int height = (int) (width * 0.5625);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams(); //取播放器当前的布局参数
            layoutParams.height = height;// 高度按16:9设置
            mPlayerView.setLayoutParams(layoutParams); //使设置好的布局参数应用到播放器
            mPlayerView.invalidate();
            mBtFullVideo.setBackgroundResource(R.drawable.live_full_video);
        }
        this.isFullVideo = isFullVideo;
    }


    /**
     * Stops and releases the player, then drops the reference so any later pause or resume
     * callbacks skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPlayerView) {
            //退出或强杀时，stop、release能够保证切断rtmp连接
            mPlayerView.stop();
            mPlayerView.release();
        }
        mPlayerView = null;
        NetStateUtil.unregisterNetState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //后台不播纯音频
        if (null != mPlayerView)
            mPlayerView.runInBackground(true);
        // Registers the network listener on each pause; its callback does nothing, and it is
        // unregistered in onDestroy.
        NetStateUtil.registerNetState(this, netChangeListener);
    }

    /**
     * Undoes the background mode set in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mPlayerView) {
            mPlayerView.runInForeground();
        }
    }

    /**
     * Saves what onCreate restores: scene info if loaded, the audience number, the replay position
     * for type 2, and the current chat messages.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mSceneInfo != null){
            outState.putParcelable("sceneInfo",mSceneInfo);
        }
        String audienceNum = audienceNumView.getText().toString();
        // Text longer than four characters loses its first five characters, so an eight-character
        // label keeps its last three; shorter text is saved as "0".
        if(audienceNum!= null && audienceNum.length() > 4){
            audienceNum = audienceNum.substring(5);
            outState.putString("audienceNum",audienceNum);
        }else{
            outState.putString("audienceNum","0");
        }
        // Only replays record the position; it is read back into current and used by the seek in
        // onPrepared.
        if(getIntent().getIntExtra(TYPE, 1) == 2){
            outState.putLong("current",mPlayerView.getCurrentPosition());
        }

        List<AVIMTextMessage> messageList = messageView.getMessageList();
        // The list is copied into a typed array because the bundle stores Parcelable arrays.
        AVIMTextMessage[] messages = new AVIMTextMessage[messageList.size()];
        Log.d(TAG,messageList.size()+":messageList");
        for (int i = 0; i < messageList.size(); i++) {
            messages[i] = messageList.get(i);
        }
        outState.putParcelableArray("message",messages);
    }

    /**
     * The back key first leaves full screen; otherwise it ends playback and closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(isFullVideo){
                fullVideo(false);
                // Returning true consumes the key, so the activity stays open after leaving full
                // screen.
                return true;
            }else{
                // This finishes the activity, then the key still goes to the default handler
                // below.
                videoPlayEnd(true);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * With isBack true, a live viewer sends an exit action message to the room and the activity
     * finishes. With false, it only shows the ended notice and hides the full-screen button, as on
     * close, completion or an ended type.
     */
    private void videoPlayEnd(Boolean isBack) {
        if (isBack) {
            //直播状态下离开
            if (type == 1) {
                //发送
                sendActionMessage(EMMessage.MESSAGE_TYPE_EXIT, null);
            }
            finish();
        } else {
            // The full-screen button is hidden after the end so the ended screen cannot be
            // enlarged.
            setEndTextAndType(VIDEO_END);
            findViewById(R.id.bt_full_video).setVisibility(View.GONE);
        }
    }

    /**
     * Maps an end state to the notice: playing hides it, ended and host-away show their texts, and
     * any other value hides it with null text.
     */
    private void setEndTextAndType(int type) {
        // 直播结束状态
        String endText = null;
        int visibility = View.GONE;
        switch (type) {
            case VIDEO_PLAYING:
                break;
            case VIDEO_END:
                visibility = View.VISIBLE;
                endText = "直播已结束";
                break;
            case VIDEO_PASS:
                visibility = View.VISIBLE;
                endText = "主播暂时离开";
                break;
        }
        mTvEndText.setVisibility(visibility);
        mTvEndText.setText(endText);
    }

    /**
     * 播放准备完成回调
     */
    private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Records the decoded size and sets scaling mode 1, then registers ten raw frame
            // buffers. Each is width × height × 4 bytes, so a 1280×720 stream uses 3,686,400 bytes
            // per buffer, about 36.9 MB in total.
            mPlayerViewHeight = mp.getVideoHeight();
            mPlayerViewWidth = mp.getVideoWidth();
            mPlayerView.setVideoScalingMode(1);
            //texture view要在prepared后才能有统计数据
            ByteBuffer[] byteBuffer=new ByteBuffer[10];
            for (int i=0;i<byteBuffer.length;i++){
                byteBuffer[i]=ByteBuffer.allocate(mPlayerView.getVideoWidth()*mPlayerView.getVideoHeight()*4);
                mPlayerView.addVideoRawBuffer(byteBuffer[i].array());
            }
            // The player starts and then seeks to current, which is 0 except for a restored
            // replay.
            mPlayerView.start();
            mPlayerView.seekTo(current);
        }
    };

    /**
     * 视频大小改变回调
     */
    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangeListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                               int sar_num, int sar_den) {

                    // Ignored until onPrepared has stored a size. After that, a new size updates
                    // the stored values and switches to scaling mode 2.
                    if (mPlayerViewWidth > 0 && mPlayerViewHeight > 0) {
                        if (width != mPlayerViewWidth || height != mPlayerViewHeight) {
                            mPlayerViewWidth = mp.getVideoWidth();
                            mPlayerViewHeight = mp.getVideoHeight();
                            if (mPlayerView != null)
                                mPlayerView.setVideoScalingMode(2);
                        }
                    }
                }
            };

    /**
     * 播放完成通知回调
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Reaching the end of the stream shows the ended notice and keeps the activity
                    // open.
                    videoPlayEnd(false);
                }
            };

    /**
     * 错误回调
     */
    private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    Log.d(TAG, what + extra + "live play end");
                    // Only logs; returning false does not mark the error as handled. The int sum
                    // is taken first, so what 1 and extra 2 log "3live play end".
                    return false;
                }
            };


    /**
     * 信息回调
     */
    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Every code except 40020 only logs a message. For 40020 the same dataResource
                    // is reloaded, and the method returns false in every case.
                    switch (what) {
                        case 701:
                            LogUtils.d(TAG, "Buffering Start.");
                            break;
                        case 702:
                            LogUtils.d(TAG, "Buffering End.");
                            break;
                        case 50001:
                            LogUtils.d(TAG, "Succeed to mPlayerReload video.");
                            return false;
                        case 3:
                            LogUtils.d(TAG, "Video Rendering Start");
                            break;
                        case 10002:
                            LogUtils.d(TAG, "Audio Rendering Start");
                            break;

                        // Reloads the stream from the original address without recreating the
                        // player.
                        case 40020:
                            //重新加载数据源
                            mPlayerView.reload(dataResource, true);
                            break;
                        default:
                            break;
                    }
                    Log.d(TAG, what + extra + "live play end");
                    return false;
                }

            };
    /**自定义消息处理回调*/
    private IMediaPlayer.OnMessageListener mOnMessageListener=new IMediaPlayer.OnMessageListener() {
        // Only logs the name, info and number of each custom player message.
        @Override
        public void onMessage(IMediaPlayer mp, String name, String info, double number) {
            LogUtils.e(TAG,"name:"+name+",info:"+info+",number:"+number);
        }
    };

    /**网络监测回调*/
    private NetStateUtil.NetChangeListener netChangeListener=new NetStateUtil.NetChangeListener() {
        // Registered in onPause only so network changes are observed; no state is touched.
        @Override
        public void onNetStateChange(int state) {
            // 网络变化时不做处理
        }
    };

    /**
     * Index 1 shows the chat list and index 2 the scene content; any other value changes nothing.
     */
    private void switchView(int index){
        // The chosen tab's button gets the first color and its indicator is made visible. The
        // other tab's indicator becomes INVISIBLE, so it still takes up its layout space.
        if(index == 1){
            messageView.setVisibility(View.VISIBLE);
            findViewById(R.id.content_view).setVisibility(View.GONE);
            findViewById(R.id.content_item).setVisibility(View.INVISIBLE);
            findViewById(R.id.message_item).setVisibility(View.VISIBLE);

            ((Button)findViewById(R.id.bt_message_view)).setTextColor(0xFF68AEFF);
            ((Button)findViewById(R.id.bt_content_view)).setTextColor(0xFFC6C6C6);
        }else if(index == 2){
            messageView.setVisibility(View.GONE);
            findViewById(R.id.content_view).setVisibility(View.VISIBLE);
            findViewById(R.id.content_item).setVisibility(View.VISIBLE);
            findViewById(R.id.message_item).setVisibility(View.INVISIBLE);
            ((Button)findViewById(R.id.bt_message_view)).setTextColor(0xFFC6C6C6);
            ((Button)findViewById(R.id.bt_content_view)).setTextColor(0xFF68AEFF);
        }
    }
}
