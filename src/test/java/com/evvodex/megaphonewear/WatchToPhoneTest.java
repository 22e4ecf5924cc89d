/*
 * Runs the watch and phone halves in one Robolectric process. Each created
 * DataLayerListenerService is a connected node: messages reach it directly, and data items reach
 * every listener. This lets a WearActivity open the phone screen and stream queued mic blocks into
 * a MobileActivity whose speaker output is collected. The second test sends on an unknown path and
 * checks that no screen starts.
 */
package com.evvodex.megaphonewear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evvodex.megaphonewear.utils.WearHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;

/** Both halves in one run, joined by the data layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchToPhoneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void watchOpensThePhoneAndStreamsItsLoudBlocks() throws Exception {
        // The mic source is set before the watch screen exists, so every read it makes comes from
        // this queue or is silence.
        BlockingQueue<byte[]> mic = Devices.mic();
        ServiceController<DataLayerListenerService> service =
                Robolectric.buildService(DataLayerListenerService.class).create();
        ActivityController<WearActivity> wear = Robolectric.buildActivity(WearActivity.class).setup();

        // Waits, idling the main looper, until the mic reports live. By then the phone side has
        // started MobileActivity with the flags checked below.
        Devices.waitUntil(() -> "Mic Live".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1f, wear.get().findViewById(R.id.micIcon).getAlpha(), 0f);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

        // Dropping the watch qualifier lets the phone screen build with phone resources in the
        // same run.
        RuntimeEnvironment.setQualifiers(RuntimeEnvironment.getQualifiers().replace("-watch", ""));
        ActivityController<MobileActivity> phone = Robolectric.buildActivity(MobileActivity.class, started).setup();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            byte[] loud = Devices.block(10);
            // Only the block of 10 and the mixed block are expected. By the ±51 → 4.0 rule, a
            // block of 9 is worth 81 / 650.25 ≈ 0.125 (the 0.12 in WearActivityTest), while 10
            // gives 100 / 650.25 ≈ 0.154. The threshold therefore lies between them, and the block
            // of 9 is dropped.
            byte[] louder = Devices.block(51, -51, 7, -128);
            mic.add(loud);
            mic.add(Devices.block(9));
            mic.add(louder);
            // Two blocks of 2048 bytes make 4096.
            Devices.waitUntil(() -> played.size() >= 4096);
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(loud);
            expected.write(louder);
            assertArrayEquals(expected.toByteArray(), played.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
            // The mic, both screens and the node are all stopped before the mic reader threads are
            // joined and the read-after-release flag is checked.
            wear.pause();
            phone.pause().stop().destroy();
            service.destroy();
            Devices.awaitMicReadersEnded();
        }
    }

    @Test
    public void messageOnAnotherPathStartsNothing() {
        ServiceController<DataLayerListenerService> service =
                Robolectric.buildService(DataLayerListenerService.class).create();
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect();
        Collection<String> nodes = WearHelper.getNodes(client);
        assertEquals(1, nodes.size());
        for (String node : nodes) {
            // The send succeeds because the node exists, so only the path keeps the service from
            // starting the phone screen.
            assertTrue(Wearable.MessageApi.sendMessage(client, node, "/other", null).await().getStatus().isSuccess());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }
}
