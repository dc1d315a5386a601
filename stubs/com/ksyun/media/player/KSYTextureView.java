// Stand-in for the live player SDK's video view: a plain TextureView that keeps its state and reports prepared.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView implements IMediaPlayer {

    /** Nominal size of the stand-in video. */
    private static final int VIDEO_WIDTH = 64;
    private static final int VIDEO_HEIGHT = 36;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnMessageListener mOnMessageListener;

    private String mDataSource;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mPlaying;
    private boolean mReleased;
    private long mPosition;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnMessageListener(IMediaPlayer.OnMessageListener listener) {
        mOnMessageListener = listener;
    }

    /**
     * This setting and the others below that have empty bodies are ignored here, while the real
     * player applies them to playback.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void addVideoRawBuffer(byte[] buffer) {
    }

    public void runInBackground(boolean keepAudio) {
    }

    public void runInForeground() {
    }

    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    public String getDataSource() {
        return mDataSource;
    }

    /**
     * Posts onPrepared to the main looper, or onError when there is no data source.
     */
    public void prepareAsync() {
        // No stream is opened here: any non-empty source prepares with a fixed 64 by 36 size, and
        // onVideoSizeChanged, onInfo and onCompletion are never called, unlike the real player.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (TextUtils.isEmpty(mDataSource)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(KSYTextureView.this, 1, 0);
                    }
                    return;
                }
                mVideoWidth = VIDEO_WIDTH;
                mVideoHeight = VIDEO_HEIGHT;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(KSYTextureView.this);
                }
            }
        });
    }

    public void reload(String path, boolean flushBuffer) {
        mDataSource = path;
    }

    /**
     * Only a flag is set; no video renders on this view, unlike the real player.
     */
    public void start() {
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(long position) {
        mPosition = position;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }
}
