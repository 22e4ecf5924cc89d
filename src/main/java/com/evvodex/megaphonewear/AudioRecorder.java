/*
 * Captures microphone audio on a thread of its own and forwards the loud blocks. startRecording
 * opens an AudioRecord and starts a thread that runs run. That loop fills one byte buffer again
 * and again and hands it to WaveView.addPoint. When the energy that call returns is above 0.15,
 * the loop passes the same buffer to AudioTransmitter.transmit. stopRecording clears the flag,
 * stops the recorder and waits for the thread before it releases the recorder.
 */
package com.evvodex.megaphonewear;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.evvodex.megaphonewear.utils.Keys;
import com.evvodex.megaphonewear.views.WaveView;

public class AudioRecorder implements Runnable
{
	private static final String TAG = AudioRecorder.class.getSimpleName();
	/**
	 * Volatile because it is set on the caller's thread and read by the loop in run on the
	 * recording thread.
	 */
	private volatile boolean isRecording = false;
	private AudioRecord recorder = null;
	private Thread runner = null;
	private AudioTransmitter transmitter;
	private WaveView waveView;

	public AudioRecorder(AudioTransmitter transmitter, WaveView waveView)
	{
		this.transmitter = transmitter;
		this.waveView = waveView;
	}


	public boolean isRecording()
	{
		return isRecording;
	}

	//convert short to byte
	private byte[] short2byte(short[] sData) {
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];

		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}
		return bytes;

	}

	@Override
	public void run()
	{
		// One 2048-byte buffer (1024 samples of 2 bytes) is reused for every read. transmit blocks
		// until its put finishes, so the next read overwrites the buffer only after that.
		byte sData[] = new byte[Keys.BufferElements2Rec * Keys.BytesPerElement];

		while (isRecording)
		{
			recorder.read(sData, 0, sData.length);
			// Quieter blocks still reach the wave view but are not sent.
			if (waveView.addPoint(sData) > .15)
				transmitter.transmit(sData);
		}
	}


	public void startRecording() 
	{
		// The check makes a second call do nothing while recording is already running.
		if (! isRecording)
		{
			Log.i(TAG, "Recording started");

			// 4000 Hz mono 16-bit. A 2048-byte buffer is 1024 samples, about 256 ms of audio.
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, Keys.RECORDER_SAMPLERATE,
					Keys.RECORDER_CHANNELS, Keys.RECORDER_AUDIO_ENCODING,
					Keys.BufferElements2Rec * Keys.BytesPerElement);
			recorder.startRecording();
			isRecording = true; 
			runner = new Thread(this);
			runner.start();
		}
	}

	public void stopRecording()
	{
		if(isRecording && recorder != null)
		{
			Log.i(TAG, "Recording stopped");

			// Clearing the flag ends the loop in run after its current read; the recorder is
			// released only once that loop has ended.
			isRecording = false;
			recorder.stop(); 
			try { runner.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			recorder.release(); 
			recorder = null; 
			runner = null;

		}


	}


}
