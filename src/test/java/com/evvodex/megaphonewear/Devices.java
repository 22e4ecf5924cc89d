package com.evvodex.megaphonewear;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What the tests play of the devices: the watch's mic, and waiting on real time. */
final class Devices {

    private static final Set<Thread> MIC_READERS = ConcurrentHashMap.newKeySet();
    private static volatile boolean readAfterRelease;

    /** The mic serves the blocks queued here, else silence, each read taking at most a block's real time. */
    static BlockingQueue<byte[]> mic() {
        final BlockingQueue<byte[]> blocks = new LinkedBlockingQueue<byte[]>();
        readAfterRelease = false;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                MIC_READERS.add(Thread.currentThread());
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
                try {
                    byte[] block = blocks.poll(256, TimeUnit.MILLISECONDS);
                    if (block != null) {
                        System.arraycopy(block, 0, buffer, offset, size);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                readAfterRelease |= record.getState() == AudioRecord.STATE_UNINITIALIZED;
                return size;
            }
        });
        return blocks;
    }

    /**
     * Waits for every thread that read the mic to end, so that none runs into the next test, and
     * checks that no read went on after its recorder was released.
     */
    static void awaitMicReadersEnded() throws InterruptedException {
        for (Thread reader : MIC_READERS) {
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
        MIC_READERS.clear();
        assertFalse("the mic was read after its release", readAfterRelease);
    }

    /** A 2048-byte mic block repeating the given byte values. */
    static byte[] block(int... pattern) {
        byte[] block = new byte[2048];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) pattern[i % pattern.length];
        }
        return block;
    }

    /** Runs the main looper's posts until the condition holds, for 5 s at most. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
