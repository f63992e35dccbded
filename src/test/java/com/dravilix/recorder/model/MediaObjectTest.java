/*
 * Checks MediaObject's bookkeeping of recorded parts. recordPart opens a part, writes two video
 * frames through ShotTranscoder, and stops the part so its duration is measured from the file. The
 * tests add parts, drop one shorter than the minimum, and remove the last part, then check each
 * part's duration, the total and the joined part paths.
 */
package com.dravilix.recorder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilix.recorder.core.encode.ShotTranscoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Segment bookkeeping of a recording: each part is written by the shot transcoder (native codec
 * stand-in) and measured back from its file when the part stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records one part whose video frames span lastPtsUs at the given frame rate. */
    private MediaObject.MediaPart recordPart(MediaObject mediaObject, long lastPtsUs, float frameRate) {
        // The part must exist before startCurPartRecord, and the transcoder writes to that part's
        // own mediaPath.
        MediaObject.MediaPart part = mediaObject.createMediaPart(0);
        mediaObject.startCurPartRecord();
        ShotTranscoder transcoder = new ShotTranscoder(part.mediaPath);
        // The three setup results are summed, so the assertion passes only when they total 0.
        assertEquals(0, transcoder.createTranscoderTask(part.mediaPath)
                + transcoder.setShotOutVideo(480, 480, frameRate, 1024000, 1, 1)
                + transcoder.startTranscode());
        byte[] frame = new byte[16];
        // The timestamps are 5 s and 5 s plus lastPtsUs, so the frames span exactly lastPtsUs. The
        // starting offset does not count toward the measured duration.
        transcoder.deliverVideoFrame(frame, 0, frame.length, 5_000_000L);
        transcoder.deliverVideoFrame(frame, 0, frame.length, 5_000_000L + lastPtsUs);
        transcoder.stopTranscode();
        transcoder.release();
        return mediaObject.stopCurPartRecord();
    }

    private MediaObject newMediaObject() {
        // Each object keeps its files under the test's temporary folder, named by the key u1.
        return MediaObject.create(tmp.getRoot().getAbsolutePath() + File.separator, "u1");
    }

    @Test
    public void partsAddUpToTheMeasuredDurations() {
        MediaObject mediaObject = newMediaObject();
        MediaObject.MediaPart first = recordPart(mediaObject, 1_000_000L, 20f);
        MediaObject.MediaPart second = recordPart(mediaObject, 2_500_000L, 20f);

        // span of the frames plus one frame (50 ms at 20 fps)
        assertEquals(1050, first.duration);
        // 2,500,000 µs is 2500 ms, and adding 50 ms for one frame at 20 fps gives 2550. The total
        // is 1050 + 2550 = 3600.
        assertEquals(2550, second.duration);
        assertEquals(3600, mediaObject.getDuration());
        // Each part path is followed by a bar, in recording order.
        assertEquals(first.mediaPath + "|" + second.mediaPath + "|", mediaObject.getMediaPartPath());
    }

    @Test
    public void partShorterThanTheMinimumIsDropped() {
        MediaObject mediaObject = newMediaObject();
        recordPart(mediaObject, 1_000_000L, 20f);
        // a single frame at 30 fps lasts 33 ms, under MIN_RECORDER_TIME
        MediaObject.MediaPart tooShort = recordPart(mediaObject, 0L, 30f);

        assertNull(tooShort);
        assertEquals(1, mediaObject.getMediaParts().size());
        assertEquals(1050, mediaObject.getDuration());
        // Parts are written as temp_u1/temp_<index>.mp4. The dropped second part's file, index 1,
        // no longer exists.
        assertFalse(new File(tmp.getRoot(), "temp_u1/temp_1.mp4").exists());
    }

    @Test
    public void deletingTheLastPartRemovesItsTimeAndFile() {
        MediaObject mediaObject = newMediaObject();
        MediaObject.MediaPart first = recordPart(mediaObject, 1_000_000L, 20f);
        MediaObject.MediaPart last = recordPart(mediaObject, 2_000_000L, 20f);
        assertTrue(new File(last.mediaPath).exists());

        // Removing the current part, here the last one, makes the first part current again. It
        // also subtracts the removed part's 2050 ms, leaving 1050.
        mediaObject.removePart(mediaObject.getCurrentPart());

        assertEquals(first, mediaObject.getCurrentPart());
        assertEquals(1050, mediaObject.getDuration());
        assertFalse(new File(last.mediaPath).exists());
        // the next part takes the freed index again
        assertEquals(last.mediaPath, recordPart(mediaObject, 1_000_000L, 20f).mediaPath);
        // The total is 1050 for the first part plus 1050 for the new one.
        assertEquals(2100, mediaObject.getDuration());
    }
}
