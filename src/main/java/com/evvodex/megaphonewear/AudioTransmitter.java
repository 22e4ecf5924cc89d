/*
 * Sends one audio block as a Wearable data item at the fixed path DATA_ITEM_RECEIVED_PATH, holding
 * the raw bytes and a timestamp.
 */
package com.evvodex.megaphonewear;

import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.evvodex.megaphonewear.utils.Keys;

public class AudioTransmitter {


	private final Handler handler;
	private GoogleApiClient mGoogleApiClient;
	private long count = 0;

	public AudioTransmitter(GoogleApiClient mGoogleApiClient, Handler handler)
	{
		this.mGoogleApiClient = mGoogleApiClient;
		this.handler = handler;


	}


	public void transmit(byte[] data)
	{
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create(Keys.DATA_ITEM_RECEIVED_PATH);
		DataMap map = dataMapRequest.getDataMap();
		map.putByteArray(Keys.AUDIO_BLOCK_KEY, data);
		// The timestamp makes each put differ from the previous one, even when the audio bytes are
		// the same.
		map.putLong(Keys.TIME_KEY, System.currentTimeMillis());
		PutDataRequest request = dataMapRequest.asPutDataRequest();
		// await blocks the calling thread, which is the recording thread, until the put finishes.
		Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();

	}




}
