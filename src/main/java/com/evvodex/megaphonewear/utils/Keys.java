package com.evvodex.megaphonewear.utils;

import android.media.AudioFormat;

public class Keys {

    /**
     * The sender and receiver must use identical path and key strings.
     */
    public static final String AUDIO_BLOCK_KEY = "AUDIO_BLOCK_KEY";
    public static final String TIME_KEY = "TIME";
    public static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    public static final String START_ACTIVITY_PATH = "/start-activity";
    // Audio Recorder
	// ********************************************************
	public static final int RECORDER_SAMPLERATE = 4000;
	/**
	 * The settings AudioRecorder records with: 4000 Hz, mono, 16-bit, 2048-byte buffer.
	 */
	public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int BytesPerElement = 2; // 2 bytes in 16bit format

	public static final int BufferElements2Rec = 1024; // 2048 bytes, since 2 bytes per element

}
