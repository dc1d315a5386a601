/*
 * Shows the summary after a broadcast and uploads its local recording for replay. init reads the
 * join and text counts, start time, title, avatar, site id, room id and stream name passed by
 * LiveRecordActivity, formats the elapsed time and builds a COS client. initView fills the views
 * and loads the avatar twice: blurred as a background and cropped round. After onCreate, a dialog
 * offers to upload live.mp4 with its size. Confirming fetches an upload signature from the server,
 * uploads the file in slices to the video bucket as siteId/streamName.mp4, and reports the
 * resulting source URL back through setVideoUrl. Every outcome reaches the UI as a message to
 * fileUploadHandler on the main thread, which shows or hides the progress bar and toasts the
 * result.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.util.BlurTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;

import retrofit2.Call;

/**
 * 上传录像的类
 */

public class LiveRecordEndActivity extends AppCompatActivity {

    /**
     * These are message codes for fileUploadHandler. Each one sets the progress bar state and any
     * toast.
     */
    private static final int FILE_UPLOAD_TYPE_START = 199;
    private static final int FILE_UPLOAD_TYPE_SUCCESS = 200;
    private static final int FILE_UPLOAD_TYPE_CANCEL = 201;
    private static final int FILE_UPLOAD_TYPE_FAILED = 202;

    private static final String TAG = "LiveRecordEndActivity";
    private final String appid = "YOUR_COS_APP_ID";
    /**
     * COS bucket named in every upload request; objects land in it at siteId/streamName.mp4.
     */
    private final String bucket = "video";
    private String time = "0";
    private int joinSize ;
    private int textSize ;
    private String title;
    private String avatar;
    private String siteId;
    private String roomId;
    private String streamName;
    private ProgressBar mProgressBar;
    private boolean isFirst = true;
    /**
     * Must match the path LiveRecordActivity records to: the app's external movies folder plus
     * /live.mp4.
     */
    private String mFilePath;

    /**
     * Built in init and used only by startUploadFile.
     */
    private COSClient cosClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_end);
        init();
        initView();
        // Posting to the main looper defers the dialog until onCreate and the current main-thread
        // work have finished, so it opens over a fully set-up activity; the file size in its text
        // is measured at that moment.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The upload starts only if the user confirms; cancelling leaves the summary shown
                // and the file not uploaded.
                LiveDialogUtil.showDoubleButtonDialog(LiveRecordEndActivity.this,"上传视频","上传后可进行视频回看（视频大小：" + getFileSize(mFilePath) + "）","确认","取消",new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog dialog) {
                        startUploadFile();
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog dialog) {

                    }
                });
            }
        });
    }

    private void init(){
        mFilePath = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()+"/live.mp4";
        textSize = getIntent().getIntExtra("textSize",0);
        joinSize = getIntent().getIntExtra("joinSize",0);
        streamName = getIntent().getStringExtra("streamName");
        siteId = getIntent().getStringExtra("siteId");
        roomId = getIntent().getStringExtra("roomId");
        // Elapsed time is the current time minus the start time sent by LiveRecordActivity, in
        // milliseconds.
        long startTime = getIntent().getLongExtra("startTime",0);
        long timeSize = new Date().getTime() - startTime;
        // Under one hour (3 600 000 ms) the mm:ss pattern is used, otherwise HH:mm:ss; for
        // example, 754 000 ms picks mm:ss and 4 000 000 ms picks HH:mm:ss.
        if(timeSize < 3600*1000){
            time = LiveUtils.formatDate("mm:ss",timeSize);
        }else {
            time = LiveUtils.formatDate("HH:mm:ss",timeSize);
        }
        title = getIntent().getStringExtra("title");
        avatar = getIntent().getStringExtra("avatar");
        COSConfig config = new COSConfig();
        config.setEndPoint(COSEndPoint.COS_TJ);
        // The client uses the COS_TJ endpoint from the config above and the appid field.
        cosClient = new COSClient(this,appid,config,"live");
    }

    private void initView(){
        ((TextView)findViewById(R.id.tv_join)).setText(joinSize+"");
        ((TextView)findViewById(R.id.tv_text)).setText(textSize+"");
        ((TextView)findViewById(R.id.tv_time)).setText("直播时长"+time);
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        ImageView avatarImg = (ImageView) findViewById(R.id.iv_avatar);
        ImageView background = (ImageView)findViewById(R.id.iv_background);
        // The same avatar URL loads twice: blurred into the background and cropped to a circle for
        // the avatar.
        Glide.with(this).load(avatar).bitmapTransform(new BlurTransformation(this,15)).into(background);
        Glide.with(this).load(avatar).bitmapTransform(new CropCircleTransformation(this)).into(avatarImg);
        findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so it runs on the main looper; upload and network callbacks post here so that the
     * progress bar and toasts are touched only on that thread.
     */
    Handler fileUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILE_UPLOAD_TYPE_START:
                    // START only shows the bar; each of the three end cases hides it again.
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case FILE_UPLOAD_TYPE_SUCCESS:
                    Toast.makeText(LiveRecordEndActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case FILE_UPLOAD_TYPE_CANCEL:
                    Toast.makeText(LiveRecordEndActivity.this, "上传已取消", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case FILE_UPLOAD_TYPE_FAILED:
                    Toast.makeText(LiveRecordEndActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void startUploadFile() {
        // Shows the progress bar before the signature request, so the bar also covers the wait for
        // the signature.
        fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_START);
        // A signature is fetched from the server on every call, and the COS request is built only
        // once it arrives.
        LiveRequestApi.getInstance().getAppSign(new ResultCallback<AppSign>() {
            @Override
            protected void onSuccess(AppSign data) {
                PutObjectRequest putObjectRequest = new PutObjectRequest();
                //设置bucket
                putObjectRequest.setBucket(bucket);
                //设置在Cos上的存储文件路径
                putObjectRequest.setCosPath(siteId+"/"+streamName+".mp4");
                //设置SD卡上的文件路径
                putObjectRequest.setSrcPath(mFilePath);
                //设置签名
                putObjectRequest.setSign(data.getSign());
                //设置授权模式 一般是0 0表示同名文件覆盖 1表示同名文件不覆盖
                putObjectRequest.setInsertOnly("0");
                //设置分片上传/复制 设置为分片操作后， 上传时先会获取片签名的信息，然后再上传 分片信息存在断点续传中，在取消上传再开始上传时不会再重复分片信息的获取
                putObjectRequest.setSliceFlag(true);
                putObjectRequest.setListener(new IUploadTaskListener() {
                    @Override
                    public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                        // Percentage from the byte counts: 2 621 440 of 5 242 880 bytes gives 0.5
                        // × 100 = 50. The value is only logged, not shown in the progress bar.
                        int progress = (int) ((float) currentSize / totalSize * 100);
                        Log.w(TAG, "进度：  " + progress + "%");
                    }

                    @Override
                    public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                        // A cancel hides the bar and toasts, the same as a failure but with its
                        // own text.
                        fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_CANCEL);
                        Log.w(TAG, "上传取消");
                    }

                    @Override
                    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {

                        PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                        String result = " 上传结果： ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n";
                        String sourcePath = " source_url= " + putObjectResult.source_url + "\n";
                        String cosPath = " resource_path= " + putObjectResult.resource_path + "\n";
                        String url = " url= " + putObjectResult.url + "\n";
                        String streamNameStr = " streamName = " + streamName ;
                        String roomIdStr = " roomId = "+roomId+"\n";
                        Log.w(TAG, result + sourcePath + cosPath + url + roomIdStr + streamNameStr);
                        // The upload counts as done only after the server stores source_url for
                        // this site and stream; a failure there is reported as an upload failure
                        // even though the file reached COS.
                        LiveRequestApi.getInstance().setVideoUrl(siteId, streamName, putObjectResult.source_url, new ResultCallback<Void>() {
                            @Override
                            protected void onSuccess(Void data) {
                                super.onSuccess(data);
                                fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_SUCCESS);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                super.onFailure(call, t);
                                fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_FAILED);
                            }
                        });
                    }

                    @Override
                    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                        // A COS failure hides the bar and toasts; the error code and message go
                        // only to the log.
                        fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_FAILED);
                        Log.w(TAG, "上传出错： ret =" + cosResult.code + "; msg =" + cosResult.msg);
                    }
                });
                // Starts the upload asynchronously; results arrive only through the listener set
                // above.
                cosClient.putObjectAsyn(putObjectRequest);
            }

            @Override
            public void onFailure(Call<AppSign> call, Throwable t) {
                super.onFailure(call, t);
                // If no signature comes back, the same failure message hides the bar and no upload
                // is attempted.
                fileUploadHandler.sendEmptyMessage(FILE_UPLOAD_TYPE_FAILED);
                Log.w(TAG, "上传出错");
            }
        });
    }

    /**
     * The result is whole MiB, a dot, then the hundredths of a MiB, two digits. 5 767 168
     * bytes (5.5 MiB) gives "5.50M". Any open or read failure gives "0M".
     */
    private String getFileSize(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // available() is taken as the file size; it is held as a double, so the divisions
            // below keep their fraction until each cast.
            double fileSize = fis.available();
            StringBuffer fileSizeInMb = new StringBuffer();
            fileSizeInMb.append((int)(fileSize / 1024 / 1024));
            fileSizeInMb.append(".");
            // The remainder past whole MiB becomes hundredths, truncated rather than rounded, and
            // %02d pads it to two digits: 1 058 013 bytes leaves 9 437, and 9 437 × 100 / 1 048
            // 576 ≈ 0.9, which casts to 0 and gives "1.00M".
            fileSizeInMb.append(String.format("%02d", (int)(fileSize % (1024 * 1024) * 100 / (1024 * 1024))));
            fileSizeInMb.append("M");
            return fileSizeInMb.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closes the stream on every path, including after the return above; a failure to
            // close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return "0M";
    }

}
