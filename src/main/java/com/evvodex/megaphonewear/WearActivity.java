/*
 * Runs the screen that streams the watch microphone. onCreate builds the wave view, the
 * GoogleApiClient, the transmitter and the recorder. onResume connects the client on a background
 * thread and asks each connected node to start its activity; each success starts recording on the
 * main thread if the screen is still resumed. Tapping the wave toggles recording, and onPause
 * marks the screen paused, disconnects and stops recording.
 */
package com.evvodex.megaphonewear;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.evvodex.megaphonewear.utils.Keys;
import com.evvodex.megaphonewear.utils.WearHelper;
import com.evvodex.megaphonewear.views.WaveView;

import java.util.Collection;

public class WearActivity extends Activity

{
    private AudioRecorder recorder;
    private AudioTransmitter transmitter;
    /**
     * Created with the activity on the main thread. WaveView posts its redraws through it, and the
     * send callbacks post toasts and recording starts to it.
     */
    private final Handler handler = new Handler();
    private WaveView waveView;
    GoogleApiClient mGoogleApiClient;
    private ImageView micImage;
    /**
     * Written on the main thread but read on sendThread and in posted runnables, hence volatile.
     * It lets work that arrives late see that onPause has run.
     */
    private volatile boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        micImage = findViewById(R.id.micIcon);
        waveView = findViewById(R.id.waveView);
        waveView.setHandler(handler);
        waveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder.isRecording())
                    stopRecording();
                else
                    startRecording();
            }
        });

        // Only built here; it is connected in onResume and disconnected in onPause.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        transmitter = new AudioTransmitter(mGoogleApiClient, handler);
        // transmitter is created first because the recorder holds it and calls it for each loud
        // block.
        recorder = new AudioRecorder(transmitter, waveView);
    }

    private void openActivityOnPhone() {

        // Blocks until the node list arrives, which is why this runs on sendThread. With no
        // connected nodes nothing is sent, and recording starts only from a tap.
        Collection<String> nodes = WearHelper.getNodes(mGoogleApiClient);
        for (String node : nodes) {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, node, Keys.START_ACTIVITY_PATH, null)
                    .setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                        // Posted so the toast is shown on the main thread,
                                        // whatever thread delivers the result.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(WearActivity.this, "Could not start app.", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        // One post per node that succeeds. The isRecording check
                                        // in startRecording makes repeats do nothing, and a post
                                        // that runs after onPause does nothing.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (resumed)
                                                    startRecording();
                                            }
                                        });
                                    }
                                }
                            }
                    );
        }
    }

    private void startRecording() {
        if (!recorder.isRecording()) {
            Toast.makeText(this,"Mic Live", Toast.LENGTH_SHORT).show();
            recorder.startRecording();
            micImage.setAlpha(1.0f);
        }

    }

    private void stopRecording() {
        if (recorder.isRecording()) {
            Toast.makeText(this,"Mic Paused", Toast.LENGTH_SHORT).show();
            recorder.stopRecording();
            micImage.setAlpha(.5f);
            // Cleared after stopRecording, which waits for the recording thread to end, so no
            // later addPoint can set the energy again and the line stays flat.
            waveView.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Thread sendThread = new Thread(new Runnable() {
            public void run() {
                // blockingConnect must not run on the main thread, hence sendThread.
                // If onPause ran meanwhile, this connect is undone and nothing is sent.
                mGoogleApiClient.blockingConnect();
                if (resumed)
                    openActivityOnPhone();
                else
                    mGoogleApiClient.disconnect();
            }
        });
        sendThread.start();
    }

    @Override
    protected void onPause() {
        // resumed is cleared first, so a pending start posted by openActivityOnPhone, or
        // sendThread after its connect, sees the pause.
        resumed = false;
        mGoogleApiClient.disconnect();
        // Blocks until the recording thread has ended and the recorder has been released.
        stopRecording();
        super.onPause();
    }
}
