/*
 * Constants shared by the service and the activity: Data Layer paths, DataMap keys, and the PCM
 * format used to build the playback AudioTrack.
 */
package com.evvodex.megaphonewear;

import android.media.AudioFormat;

public class Keys {

    public static final String START_ACTIVITY_PATH = "/start-activity";
    public static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    public static final String AUDIO_BLOCK_KEY = "AUDIO_BLOCK_KEY";
    public static final String TIME_KEY = "TIME";
    /**
     * Samples per second, so one second of mono 16-bit audio is 8000 bytes.
     */
    public static final int RECORDER_SAMPLERATE = 4000;
    /**
     * Used as the AudioTrack channel mask.
     */
    public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_OUT_MONO;
    public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Passed to the AudioTrack as its buffer size in bytes: 1024 bytes is 512 samples.
     */
    public static final int BufferElements2Rec = 1024;
    public static final int BytesPerElement = 2;
}
