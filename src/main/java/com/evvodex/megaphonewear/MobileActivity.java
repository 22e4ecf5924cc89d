/*
 * Plays 16-bit mono PCM blocks streamed from a paired device over the Wearable Data Layer, and
 * shows a live level meter and a receiving status. onDataChanged writes blocks whose TIME is not
 * older than any seen before to a streaming AudioTrack, and records when each arrived and what was
 * played. A 500 ms timer hands that block to StreamingBarView on the main thread and updates the
 * status text. The client connects in onStart and registers the data listener in onConnected;
 * onStop unregisters and disconnects, and onDestroy stops the timer and frees the track. Buttons
 * switch speaker routing, and the volume keys adjust the music stream.
 */
package com.evvodex.megaphonewear;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.evvodex.megaphonewear.views.StreamingBarView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MobileActivity extends Activity implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MegaphoneActivity";

    /**
     * Connected in onStart and disconnected in onStop. onDataChanged may also connect it
     * synchronously.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Created and started in onCreate, so blocks written later play at once. It is released in
     * onDestroy.
     */
    AudioTrack audioTrack;

    private StreamingBarView streamingBarView;
    private TextView receivingAudio;
    private Button speakerOnButton;
    private Button speakerOffButton;
    /**
     * The same stream type as the AudioTrack, so the volume changes below reach the playback.
     */
    private final int AUDIO_TYPE = AudioManager.STREAM_MUSIC;
    private AudioManager audio;

    private Handler handler;
    private Timer timer;

    /**
     * Wall-clock ms of the last matching data item. It stays 0 until the first item arrives, so
     * the status starts as not receiving.
     */
    private long lastTime = 0;
    /**
     * Largest TIME value played so far. Items with a smaller TIME are treated as stale.
     */
    private long maxTime = 0;
    /**
     * Last block played, shown by the meter on the next tick and then cleared so it is drawn only
     * once.
     */
    private byte[] lastData = new byte[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or the call fails.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.activity_main);
        streamingBarView = this.findViewById(R.id.streamingBarView);
        receivingAudio = this.findViewById(R.id.receivingAudio);
        speakerOnButton = this.findViewById(R.id.turnOnSpeaker);
        speakerOffButton = this.findViewById(R.id.turnOffSpeaker);

        // set keep on
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // At 4000 Hz, 16-bit mono, the 1024-byte buffer holds 512 samples, which is 128 ms of
        // audio.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Keys.RECORDER_SAMPLERATE, Keys.RECORDER_CHANNELS,
                Keys.RECORDER_AUDIO_ENCODING, Keys.BufferElements2Rec , AudioTrack.MODE_STREAM);

        audioTrack.play();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        audio.setStreamVolume(AUDIO_TYPE, audio.getStreamMaxVolume(AUDIO_TYPE), AudioManager.FLAG_PLAY_SOUND);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Created on the main thread, so the runnables posted from the Timer thread run where
        // views can be touched.
        handler = new Handler();

        timer = new Timer();
        // Runs at once and then every 500 ms on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        streamingBarView.addEnergy(lastData);
                        lastData = new byte[0];

                        long deltaTime = System.currentTimeMillis() - lastTime;

                        // For example, an item 3200 ms ago dims the label to "Not Receiving
                        // Audio". At exactly 3000 ms it still shows receiving, because the test is
                        // strict.
                        if (deltaTime > 3000) {
                            receivingAudio.setText("Not Receiving Audio");
                            receivingAudio.setAlpha(0.5f);
                        }

                        else {
                            receivingAudio.setText("Receiving Audio");
                            receivingAudio.setAlpha(1.0f);
                        }
                    }
                });
            }
        }, 0, 500);

        speakerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOnSpeaker();
            }
        });

        speakerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOffSpeaker();
            }
        });
    }

    /**
     * Consumes volume up and down to step AUDIO_TYPE with the system volume UI, and returns true
     * so default handling is skipped. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AUDIO_TYPE, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AUDIO_TYPE, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Enables speakerphone and also calls the hidden AudioSystem.setForceUse through reflection
     * with the arguments shown. Any reflection error is printed and ignored, and the buttons swap
     * anyway.
     */
    private void turnOnSpeaker() {
        audio.setSpeakerphoneOn(true);
        Class audioSystemClass;
        try { audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", new Class[]{int.class, int.class});
            setForceUse.invoke(null, 1, 1);
        }
        catch (Exception e) { e.printStackTrace(); }
        speakerOffButton.setVisibility(View.VISIBLE);
        speakerOnButton.setVisibility(View.GONE);
    }

    /**
     * Mirrors turnOnSpeaker, passing 0 as the second setForceUse argument, and swaps the buttons
     * back.
     */
    private void turnOffSpeaker() {
        audio.setSpeakerphoneOn(false);
        Class audioSystemClass;
        try { audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", new Class[]{int.class, int.class});
            setForceUse.invoke(null, 1, 0);
        }
        catch (Exception e) { e.printStackTrace(); }
        speakerOffButton.setVisibility(View.GONE);
        speakerOnButton.setVisibility(View.VISIBLE);
    }

    /**
     * Implements {@link DataApi.DataListener#onDataChanged(DataEventBuffer)}.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The events are copied into a frozen list first, because the buffer's items are no longer
        // valid once it is closed.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        dataEvents.close();

        // Loop through the collected events, and handle each.
        // (We are mostly interested in DataItems created/changed.)
        if (!mGoogleApiClient.isConnected()) {
            // If the client is not connected, this waits up to 30 s to connect. On failure the
            // whole batch is dropped.
            ConnectionResult connectionResult = mGoogleApiClient
                    .blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "DataLayerListenerService failed to connect to GoogleApiClient.");
                return;
            }
        }

        for (DataEvent event : events) {
            final Uri uri = event.getDataItem().getUri();
            final String path = uri.getPath();

            // Only items on the data-item-received path are handled; items on other paths are
            // skipped.
            if (Keys.DATA_ITEM_RECEIVED_PATH.equals(path)) { // we shouldn't receive a message for a different type
                final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());

                long time = dataMapItem.getDataMap().getLong(Keys.TIME_KEY);

                // Set for every matching item, even a stale one, so the status shows receiving
                // whenever data arrives.
                this.lastTime = System.currentTimeMillis();

                // With maxTime 500, items with TIME 600 then 550 play the first and set maxTime to
                // 600, then stop at the second. An equal TIME is still played.
                if (time >= this.maxTime) {
                    this.maxTime = time;
                    byte[] data = dataMapItem.getDataMap().getByteArray(Keys.AUDIO_BLOCK_KEY);
                    // In stream mode this write blocks until the whole block is queued.
                    audioTrack.write(data, 0, data.length);
                    this.lastData = data;
                    audioTrack.flush();
                }

                else {
                    // A stale item ends the loop, so later events in the same batch are not
                    // processed.
                    break;
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener is registered only once connected, which is why onStart merely connects.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The listener is removed before disconnecting, while the client can still be used.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the runnables that touch streamingBarView and lastData after
        // the activity is gone.
        timer.cancel();
        audioTrack.release();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
