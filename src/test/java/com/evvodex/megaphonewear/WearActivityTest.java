/*
 * Exercises the watch screen with its mic fed by Devices.mic. No block is ever queued, so each
 * read returns silence after up to 256 ms. The tests tap the wave to switch the mic, pause during
 * a read or before the phone's answer runs, and draw the wave through a recording Canvas. tearDown
 * destroys the screen and waits for every mic reader to end.
 */
package com.evvodex.megaphonewear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;

import com.evvodex.megaphonewear.views.WaveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The watch screen, with no phone connected unless a test starts one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WearActivityTest {

    private ActivityController<WearActivity> controller;
    private WaveView wave;
    private ImageView micIcon;

    @Before
    public void setUp() {
        Devices.mic();
        controller = Robolectric.buildActivity(WearActivity.class).setup();
        wave = controller.get().findViewById(R.id.waveView);
        micIcon = controller.get().findViewById(R.id.micIcon);
    }

    @After
    public void tearDown() throws InterruptedException {
        controller.pause().stop().destroy();
        Devices.awaitMicReadersEnded();
    }

    @Test
    public void withNoConnectedNodeNothingIsSentAndTheMicStaysOff() throws Exception {
        // Waiting 500 ms and then idling gives any node lookup time to post its result. With no
        // listener service created, no node is connected.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0.5f, micIcon.getAlpha(), 0f);
    }

    @Test
    public void tappingTheWaveTogglesTheMic() {
        wave.performClick();
        assertEquals("Mic Live", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, micIcon.getAlpha(), 0f);
        wave.performClick();
        assertEquals("Mic Paused", ShadowToast.getTextOfLatestToast());
        assertEquals(0.5f, micIcon.getAlpha(), 0f);
    }

    @Test
    public void pausingStopsTheMicAndDisconnects() throws InterruptedException {
        wave.performClick();
        Thread.sleep(100); // into a read of the mic
        // A read lasts up to 256 ms, so the pause falls inside it. A release before that read
        // returned would set the flag that awaitMicReadersEnded checks.
        controller.pause();
        assertEquals("Mic Paused", ShadowToast.getTextOfLatestToast());
        assertEquals(0.5f, micIcon.getAlpha(), 0f);
        assertFalse(controller.get().mGoogleApiClient.isConnected());
        Devices.awaitMicReadersEnded();
    }

    @Test
    public void pausingBeforeThePhoneAnswersLeavesTheMicOff() throws InterruptedException {
        ServiceController<DataLayerListenerService> phone =
                Robolectric.buildService(DataLayerListenerService.class).create();
        try {
            // The first resume, in setup, ran before the listener service existed. Pausing and
            // resuming starts a new attempt that reaches the service.
            controller.pause().resume();
            // Polls for at most 500 × 10 ms = 5 s without running what is queued.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10); // until the phone's answer is posted
            }
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            // The pause lands between the answer being posted and being run, so running the answer
            // afterwards must leave the mic off with no toast.
            controller.pause();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(0.5f, micIcon.getAlpha(), 0f);
        } finally {
            phone.destroy();
        }
    }

    @Test
    public void waveFollowsTheEnergyPinnedAtBothEndsAndIsFlatBelowTheThreshold() {
        wave.layout(0, 0, 320, 320);
        // Bytes of ±51 give 51² / 650.25 = 4.0.
        assertEquals(4.0, wave.addPoint(Devices.block(51, -51)), 1e-9);
        float centre = 160; // (320 - 80) / 2 + 40
        List<Float> loud = wave(centre);
        assertEquals(0f, loud.get(0), 0f);
        assertTrue(loud.get(loud.size() - 1) < 2f);
        float highest = 0;
        for (float offset : loud) {
            highest = Math.max(highest, offset);
        }
        // The peak is bounded by 0.17 × energy × 120 px, which is half of the 240 px between the
        // margins: 0.17 × 4 × 120 = 81.6.
        assertTrue(highest > 40f && highest <= .17f * 4 * 120);

        // Once an energy of 0.12 is added, every drawn point lies on the centre line, including
        // the earlier loud one.
        assertEquals(0.12, wave.addPoint(Devices.block(9)), 0.01);
        for (float offset : wave(centre)) {
            assertEquals(0f, offset, 0f);
        }
    }

    /** Draws the wave and gives how far each drawn point lies from the centre line. */
    private List<Float> wave(final float centre) {
        final List<Float> offsets = new ArrayList<Float>();
        wave.draw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, android.graphics.Paint paint) {
                // Each drawLine adds its end point, and only the first also adds its start, so
                // chained segments give one offset per point.
                if (offsets.isEmpty()) {
                    offsets.add(Math.abs(y1 - centre));
                }
                offsets.add(Math.abs(y2 - centre));
            }
        });
        return offsets;
    }
}
