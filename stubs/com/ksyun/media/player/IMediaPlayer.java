// Stand-in for the live player SDK's player interface and its listeners.
package com.ksyun.media.player;

public interface IMediaPlayer {

    /**
     * Only the video size getters are declared here; the real player interface also declares
     * playback control methods.
     */
    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnMessageListener {
        void onMessage(IMediaPlayer mp, String name, String info, double number);
    }
}
