/*
 * Drives the phone screen under Robolectric. Audio blocks reach it in one of two ways: as
 * hand-built data events passed straight to onDataChanged, or through the in-process data layer
 * from an AudioTransmitter. Every byte any AudioTrack writes is collected in played, which is then
 * checked against what was sent. Status text, its alpha and the streaming bar are read after
 * sleeping past the 500 ms status timer and idling the main looper. Each test starts from a fully
 * set-up activity, and tearDown destroys it unless the test already did.
 */
package com.evvodex.megaphonewear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evvodex.megaphonewear.views.StreamingBarView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone screen. */
@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {

    private ActivityController<MobileActivity> controller;
    private MobileActivity activity;
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The listener is registered statically with ShadowAudioTrack, so it hears every track,
     * including one the activity creates later. Removing it in tearDown stops later tests writing
     * into this instance's buffer.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker =
            (track, data, format) -> played.write(data, 0, data.length);

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MobileActivity.class).setup();
        activity = controller.get();
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // destroyingStopsTheStatusTimerAndReleasesTheTrack destroys the activity itself, so the
        // lifecycle is only driven to its end when the activity is still alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static DataEvent block(String path, long time, byte[] data) {
        DataMap map = new DataMap();
        map.putLong(Keys.TIME_KEY, time);
        map.putByteArray(Keys.AUDIO_BLOCK_KEY, data);
        return new DataEvent(new DataItem(Uri.parse("wear://*" + path), map));
    }

    private void receive(DataEvent... events) {
        activity.onDataChanged(new DataEventBuffer(Arrays.asList(events)));
    }

    @Test
    public void anOlderBlockIsNotPlayedAndEndsTheBatch() {
        byte[] newest = Devices.block(1);
        // The times are 20, 10 and 30. The first block plays. Then 10 is older than 20 and stops
        // the batch, so the newer block at 30 is never reached and played holds only the first
        // 2048 bytes.
        receive(block(Keys.DATA_ITEM_RECEIVED_PATH, 20, newest),
                block(Keys.DATA_ITEM_RECEIVED_PATH, 10, Devices.block(2)),
                block(Keys.DATA_ITEM_RECEIVED_PATH, 30, Devices.block(3)));
        assertArrayEquals(newest, played.toByteArray());
    }

    @Test
    public void aBlockOnAnotherPathIsIgnored() {
        byte[] block = Devices.block(1);
        // The /other event carries the larger time, 20, yet the block at 10 still plays, so a
        // skipped path does not raise the newest time either.
        receive(block("/other", 20, Devices.block(2)), block(Keys.DATA_ITEM_RECEIVED_PATH, 10, block));
        assertArrayEquals(block, played.toByteArray());
    }

    @Test
    public void aDisconnectedClientConnectsFirst() {
        // With the client disconnected by hand, the assertions show that a delivery reconnects it
        // and still plays the block rather than dropping it.
        activity.mGoogleApiClient.disconnect();
        byte[] block = Devices.block(1);
        receive(block(Keys.DATA_ITEM_RECEIVED_PATH, 10, block));
        assertTrue(activity.mGoogleApiClient.isConnected());
        assertArrayEquals(block, played.toByteArray());
    }

    @Test
    public void statusFollowsTheNewestBlockAndTheBarGetsItOnce() throws Exception {
        StreamingBarView bar = activity.findViewById(R.id.streamingBarView);
        TextView label = activity.findViewById(R.id.receivingAudio);
        bar.layout(0, 0, 110, 100);
        bars(bar);
        GoogleApiClient watch = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        watch.blockingConnect();
        new AudioTransmitter(watch, new Handler()).transmit(Devices.block(51, -51));

        tick();
        assertEquals("Receiving Audio", label.getText().toString());
        assertEquals(1f, label.getAlpha(), 0f);
        // After a second tick exactly one bar is taller than 1 px, so the block's energy of 4.0
        // (bytes of ±51) enters the history once and is not added again on each timer tick.
        tick();
        int tall = 0;
        for (float[] rect : bars(bar)) {
            tall += rect[3] - rect[1] > 1 ? 1 : 0;
        }
        assertEquals(1, tall);

        // Together with the ticks, about 4.8 s have now passed since the block, enough for the
        // status to fall back to not receiving at half alpha.
        Thread.sleep(3000);
        tick();
        assertEquals("Not Receiving Audio", label.getText().toString());
        assertEquals(0.5f, label.getAlpha(), 0f);
    }

    @Test
    public void destroyingStopsTheStatusTimerAndReleasesTheTrack() throws Exception {
        // Idling after destroy runs anything already posted before the label is cleared. A tick
        // that then leaves the label empty shows the timer posts no more updates.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = activity.findViewById(R.id.receivingAudio);
        label.setText("");
        tick();
        assertEquals("", label.getText().toString());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.audioTrack.getState());
    }

    @Test
    public void barDrawsTheHistoryNewestLeftmost() {
        StreamingBarView bar = activity.findViewById(R.id.streamingBarView);
        bar.layout(0, 0, 110, 100);
        bars(bar);
        // Energy 4.0 is added, then silence. With newest leftmost, index 0 is the silent block,
        // index 1 the loud one, and index 2 a slot with no data yet.
        bar.addEnergy(Devices.block(51, -51));
        bar.addEnergy(Devices.block(0));
        List<float[]> rects = bars(bar);
        assertEquals(20, rects.size());
        // A top of 95 is the bottom margin of the 100 px view, where a bar with no energy sits.
        // The loud bar's top works out as 95 − 0.8 × 90 = 23.
        assertEquals(95f, rects.get(0)[1], 0.01f);
        // Energy 4.0 fills 80% of the 90 px between the margins.
        assertEquals(23f, rects.get(1)[1], 0.01f);
        assertEquals(95f, rects.get(2)[1], 0.01f);
    }

    @Test
    public void speakerButtonsSwapAndSwitchTheSpeakerphone() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View on = activity.findViewById(R.id.turnOnSpeaker);
        View off = activity.findViewById(R.id.turnOffSpeaker);
        on.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        off.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
    }

    @Test
    public void volumeKeysAdjustTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at 15, as otherKeysGoToThePlatform sees without any key. Each
        // volume key moves it one step, and true marks the key as handled.
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void otherKeysGoToThePlatform() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(press(KeyEvent.KEYCODE_A));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private boolean press(int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Waits past one 500 ms tick of the status timer and runs what it posted. */
    private static void tick() throws InterruptedException {
        // Sleeping 600 ms clears one 500 ms tick with 100 ms to spare. Idling then runs, on the
        // test thread, whatever that tick posted to the main looper.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the bar and gives each bar's rectangle: left, top, right, bottom. */
    private static List<float[]> bars(StreamingBarView bar) {
        final List<float[]> rects = new ArrayList<float[]>();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new float[] {left, top, right, bottom});
            }
        });
        // The first two are the background and its border.
        return rects.subList(2, rects.size());
    }
}
