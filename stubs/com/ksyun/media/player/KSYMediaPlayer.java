// Stand-in for the live player SDK's player class (only its decode modes are used).
package com.ksyun.media.player;

public class KSYMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO,
        KSY_DECODE_MODE_SOFTWARE
    }
}
