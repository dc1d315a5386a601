/*
 * Runs the host side of a live broadcast. It reads the push URL, stream name, title and message
 * from the launching intent and configures a KSYStreamer camera pipeline; once the current user's
 * profile loads, it creates the chat room and starts a countdown. When the countdown ends, it
 * starts pushing the stream and records the same video to live.mp4 in the app's external movies
 * folder. It also sends a running-status acknowledgement every 15 seconds from a Timer thread.
 * Ending through the close button, the back key or the offline callback goes through
 * videoRecordEnd, which stops the recording and, when isLiving is set, reports the end and opens
 * LiveRecordEndActivity with the session stats. The streamer follows the activity lifecycle:
 * preview starts on resume once camera and audio are granted, it is paused on pause, and it is
 * released on destroy.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CountDownView;

/**
 * Relies on state inherited from LiveBase: streamName, sSiteId, sRoomId, sOwnerId, sUserinfo,
 * isLiving, messageView and mIvAvatar are read or written here but declared there.
 */
public class LiveRecordActivity extends LiveBase{
    private static String TAG ="LiveRecordActivity";
    private static String ACK_STATUS_NORMAL ="1";//直播进行中
    private static String ACK_STATUS_STOP ="2";//直播结束
    private static String ACK_STATUS_PAUSE ="3";//直播暂停
    /**
     * Request code sent with the four-permission request in startCameraPreviewWithPermCheck.
     */
    private final static int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;

    private String pushUrl;
    private boolean isStartLiving = false;
    private GLSurfaceView mCameraPreview;
    private KSYStreamer mStreamer;
    private boolean mIsFileRecording;
    /**
     * Wall-clock milliseconds at which streaming started; it stays null until the countdown
     * finishes, and it is handed to the end screen as the base for the broadcast duration.
     */
    private Long startTime;
    private String title;
    private String msg;

    private View shareImg;
    private ImageView switchCam;
    private ImageView closeImg;
    private TextView titleView;
    private CountDownView countDownView;


    /**
     * Created lazily by startTimerAckTask, then cancelled and cleared in onDestroy, which ends the
     * periodic acknowledgements.
     */
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Full path of the local copy of the broadcast; LiveRecordEndActivity builds the same path to
     * find the file it uploads, so the two must stay in step.
     */
    private String mRecordUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the display awake for as long as this window is visible, including during the
        // countdown and the broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The broadcast starts only from this callback, so nothing streams until the profile for
        // the current user id has been fetched.
        LiveUtils.getUserInfo(LiveUtils.getUserId(this), new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo userOtherInfo) {
                // A screen that was closed before the reply landed starts nothing.
                if (isDestroyed())
                    return;
                // Without a profile the countdown never starts; the user sees a toast and stays on
                // the preview.
                if(userOtherInfo == null){
                    ToastUtils.showToast(LiveRecordActivity.this,R.string.live_no_user_info);
                }else {
                    createLiveChatRoom(streamName);
                    // sUserinfo must be set before the avatar load below and before
                    // videoRecordEnd, which reads its large avatar URL.
                    sOwnerId = userOtherInfo.userId;
                    sUserinfo = userOtherInfo;
                    // countDownView and mStreamer, used by startLive, are created in initView and
                    // initCameraView.
                    startLive();
                    Glide.with(LiveRecordActivity.this)
                            .load(sUserinfo.avatar.tiny)
                            .placeholder(R.drawable.live_avatar)
                            .bitmapTransform(new CropCircleTransformation(LiveRecordActivity.this))
                            .into(mIvAvatar);
                }
            }
        });

    }

    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_live);
        // The extras are read before initView and initCameraView, which use title and pushUrl.
        pushUrl = getIntent().getStringExtra("pushUrl");
        streamName = getIntent().getStringExtra("streamName");
        title = getIntent().getStringExtra("liveTitle");
        msg = getIntent().getStringExtra("liveMsg");
        LogUtils.e(pushUrl);
        initView();
        initCameraView();
        // The same folder and file name as LiveRecordEndActivity.init, so every broadcast uses
        // this one path.
        File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), "live.mp4");
        mRecordUrl = file.getPath();
        Log.d(TAG,mRecordUrl);
    }

    private void initView(){
        titleView = (TextView) findViewById(R.id.tv_title);
        // Titles longer than 11 characters are cut to their first 10 plus an ellipsis, so a
        // 14-character title shows as 11 characters, while an 11-character title is shown whole.
        if (title.length() > 11) {
            title = title.substring(0, 10) + "…";
        }
        titleView.setText(title);
        closeImg = (ImageView) findViewById(R.id.img_bt_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs videoRecordEnd; cancelling leaves the broadcast running.
                LiveDialogUtil.showDoubleButtonDialog(LiveRecordActivity.this, "退出直播", "确定要结束直播?", "确定", "取消",
                        new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(CommonDialog dialog) {
                                videoRecordEnd();
                            }

                            @Override
                            public void onNegtiveClick(CommonDialog dialog) {

                            }
                        });
            }
        });
        switchCam = (ImageView) findViewById(R.id.img_bt_switch_camera);
        switchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the camera; the streamer starts on the back camera as set at the end of
                // initCameraView.
                mStreamer.switchCamera();
            }
        });
        shareImg = findViewById(R.id.img_bt_share);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares this broadcast by its stream name through the inherited share helper.
                share(LiveRecordActivity.this,streamName);
            }
        });
        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        // Registers initCallBack so the base class can report chat events, including going
        // offline, which ends the broadcast.
        setInitCallBack(initCallBack);
    }

    /**
     * The timer and the task are reused if already created; the task fires immediately and then
     * every 15 000 ms on the Timer's own background thread, not the main thread.
     */
    private void startTimerAckTask(){
        if(mTimer == null){
            mTimer = new Timer();
        }
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick reports ACK_STATUS_NORMAL for this site and stream, with no
                    // handling of the reply here.
                    LiveRequestApi.getInstance().sendAckToServer(sSiteId, streamName, ACK_STATUS_NORMAL,new ResultCallback<>());
                }
            };
        }
        mTimer.schedule(timerTask,0, 15*1000);
    }

    private void startLive(){
        // The start steps below run only when the countdown view calls back.
        countDownView.start(new CountDownView.StartCallBack() {
            @Override
            public void callBack() {
                // Recorded just before the stream and file recording start; LiveRecordEndActivity
                // subtracts it from the current time to get the duration.
                startTime = new Date().getTime();
                mStreamer.startStream();
                startRecord();
                Log.d("Live","startStream");
                startTimerAckTask();
                Log.d("Live","startAck");
                // The share button is made visible only once streaming has been started.
                shareImg.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initCameraView(){
        mCameraPreview = (GLSurfaceView) findViewById(R.id.camera_surface);
        mStreamer = new KSYStreamer(this);
        mStreamer.setDisplayPreview(mCameraPreview);
        // pushUrl comes from the intent and is set here, before startStream runs in the countdown
        // callback.
        mStreamer.setUrl(pushUrl);
        mStreamer.setPreviewResolution(720,0);
        mStreamer.setTargetResolution(720,0);
        mStreamer.setPreviewFps(20);
        mStreamer.setTargetFps(20);
        mStreamer.setVideoKBitrate(600,800,200);
        mStreamer.setAudioSampleRate(44100);
        mStreamer.setCameraCaptureResolution(3);
        mStreamer.setVideoCodecId(1);
        mStreamer.setVideoEncodeScene(1); //软编专有，流畅模式：帧间隔加大
        mStreamer.setVideoEncodeProfile(2);//软编专有：HIGHT profile
        mStreamer.setAudioChannels(1);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setEncodeMethod(3);
        // 软编时启用美颜滤镜
        if(mStreamer.getVideoEncodeMethod() == 1) {
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 19);
            mStreamer.setEnableImgBufBeauty(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mStreamer.setRotateDegrees(90);
        mStreamer.setEnableStreamStatModule(false);
        // Streamer info events are only logged with their what and first argument.
        mStreamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                LogUtils.e(TAG,what+"msg1:"+msg1);
            }
        });
        mStreamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
            }
        });
        mStreamer.setEnableRepeatLastFrame(false);
        mStreamer.setEnableAutoRestart(true, 3000);
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview is attempted on every resume, so a grant given in the permission dialog takes
        // effect when the activity next resumes.
        startCameraPreviewWithPermCheck();
        mStreamer.onResume();
    }

    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // Preview starts only when both camera and audio are granted; if either is missing, it
        // requests them on Android 6.0 and later, and on older versions it only logs and toasts.
        if (cameraPerm != PackageManager.PERMISSION_GRANTED
                || audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Storage permissions are requested alongside, though the check above looks only
                // at camera and audio.
                ActivityCompat.requestPermissions(this, permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this,
                        "No CAMERA or AudioRecord permission, please check", Toast.LENGTH_LONG).show();
            }

        } else {
            mStreamer.startCameraPreview();
        }
    }

    private void startRecord() {
        mStreamer.startRecord(mRecordUrl);
        // mIsFileRecording only mirrors the last start or stop call.
        mIsFileRecording = true;
    }

    private void stopRecord() {
        mStreamer.stopRecord();
        mIsFileRecording = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mStreamer.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key shows the same exit confirmation as the close button.
            LiveDialogUtil.showDoubleButtonDialog(this, "退出直播", "确定要结束直播?", "确定", "取消",
                    new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick(CommonDialog dialog) {
                            videoRecordEnd();
                        }

                        @Override
                        public void onNegtiveClick(CommonDialog dialog) {

                        }
                    });
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 直播结束及回看视频上传有关的类方法
     */
    private void videoRecordEnd() {
        // Recording stops whether or not isLiving is set; the file it wrote is what
        // LiveRecordEndActivity offers to upload.
        stopRecord();
        // When isLiving is false, the activity just finishes, with no end message, no stop
        // acknowledgement and no end screen.
        if (isLiving) {
            //本地录制完成后，告知ws视频直播结束的消息，同时向服务器发送直播结束状态
            sendActionMessage(EMMessage.MESSAGE_TYPE_HOST_LEAVE, null);

            // The stop acknowledgement is sent asynchronously; its result does not delay the
            // screen change below.
            LiveRequestApi.getInstance().sendAckToServer(sSiteId, streamName, ACK_STATUS_STOP, new ResultCallback<AckResponse>() {
                @Override
                protected void onSuccess(AckResponse data) {
                    super.onSuccess(data);
                }
            });

            //跳转视频发布页面
            Intent intent = new Intent(this, LiveRecordEndActivity.class);
            // These extra keys must match those read in LiveRecordEndActivity.init; startTime is
            // the epoch milliseconds recorded when streaming began.
            intent.putExtra("joinSize", messageView.getJoinSize());
            intent.putExtra("textSize", messageView.getTextSize());
            intent.putExtra("startTime", startTime);
            intent.putExtra("title", title);
            intent.putExtra("avatar", sUserinfo.avatar.large);
            intent.putExtra("siteId", sSiteId);
            intent.putExtra("streamName", streamName);
            intent.putExtra("roomId", sRoomId);
            startActivity(intent);
        }
        // finish runs in both branches; the streamer and the ack timer are then released in
        // onDestroy.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the streamer after super and then cancels the Timer, so no further
        // running-status acknowledgement is scheduled once the screen is gone.
        mStreamer.release();
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Held in a field and registered in initView; the two chat-room hooks do nothing here.
     */
    private LiveBaseInitCallBack initCallBack = new LiveBaseInitCallBack() {
        @Override
        public void onJoinConversationSucc() {

        }

        @Override
        public void onCreateChatRoomSucc() {

        }

        // The end flow sends the end message itself. The toast appears immediately.
        @Override
        public void onOffLine() {
            // Going offline ends the broadcast through the same path as the exit dialog, then
            // shows the live_user_login_other message.
            videoRecordEnd();
            ToastUtils.showToast(LiveRecordActivity.this,R.string.live_user_login_other);
        }
    };
}
