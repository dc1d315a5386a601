// Stand-in for the live streaming SDK's camera, encoder and push kit: keeps its settings, writes the local recording.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSYStreamer {

    /** Size of the stand-in recording. */
    private static final int RECORD_BYTES = 64 * 1024;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** Stand-in for the image filter manager. */
    public static class FilterMgt {
        public void setFilter(GLRender render, int filterType) {
        }
    }

    /** Stand-in for the preview renderer. */
    public static class GLRender {
    }

    private final FilterMgt mFilterMgt = new FilterMgt();
    private final GLRender mGLRender = new GLRender();
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private String mUrl;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mEncodeMethod;
    private boolean mStreaming;
    private FileOutputStream mRecordStream;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * These settings are ignored here, while the real kit applies them to capture and encoding.
     */
    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setCameraCaptureResolution(int resolution) {
    }

    public void setVideoCodecId(int codecId) {
    }

    public void setVideoEncodeScene(int scene) {
    }

    public void setVideoEncodeProfile(int profile) {
    }

    public void setAudioChannels(int channels) {
    }

    public void setAudioKBitrate(int kBitrate) {
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public int getVideoEncodeMethod() {
        return mEncodeMethod;
    }

    public FilterMgt getImgTexFilterMgt() {
        return mFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
    }

    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    /**
     * Only the stored facing flips; no camera is opened or switched here.
     */
    public void switchCamera() {
        mCameraFacing = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void startCameraPreview() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Streams when a push url is set.
     */
    public boolean startStream() {
        // Nothing is pushed here: streaming is reported for any non-empty url, with no connection
        // made and no info callback.
        mStreaming = !TextUtils.isEmpty(mUrl);
        return mStreaming;
    }

    public boolean stopStream() {
        mStreaming = false;
        return true;
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    /**
     * Creates the file at the path (and its parent directories) and writes the stand-in recording.
     */
    public void startRecord(String path) {
        stopRecord();
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            mRecordStream = new FileOutputStream(file);
            // The file gets 64 KiB of zero bytes, written once, instead of the encoded audio and
            // video the real kit records.
            mRecordStream.write(new byte[RECORD_BYTES]);
        } catch (IOException e) {
            stopRecord();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(-1, 0, 0);
            }
        }
    }

    public void stopRecord() {
        if (mRecordStream != null) {
            try {
                mRecordStream.close();
            } catch (IOException e) {
                // nothing more to write
            }
            mRecordStream = null;
        }
    }

    public boolean isRecording() {
        return mRecordStream != null;
    }

    public void release() {
        stopStream();
        stopRecord();
    }
}
