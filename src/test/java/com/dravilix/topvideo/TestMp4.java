/*
 * Writes a 232-byte MP4 of box headers only: ftyp, then moov holding mvhd and trak/tkhd in ISO
 * base media layout, all other fields zero.
 */
package com.dravilix.topvideo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Header-only MP4 files for the player and codec tests: ftyp + moov(mvhd with timescale 1000,
 * trak(tkhd with the frame size)), as the native stand-ins read them.
 */
public class TestMp4 {

    public static File write(File file, int durationMs, int width, int height) throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(24 + 8 + 108 + 8 + 92);
        buf.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0).put("isommp41".getBytes());
        buf.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        int mvhd = buf.position();
        buf.putInt(108).put("mvhd".getBytes());
        // Offsets skip the box header, version/flags and the two timestamps; timescale 1000 makes
        // the duration milliseconds.
        buf.putInt(mvhd + 8 + 12, 1000).putInt(mvhd + 8 + 16, durationMs);
        buf.position(mvhd + 108);
        buf.putInt(8 + 92).put("trak".getBytes());
        int tkhd = buf.position();
        buf.putInt(92).put("tkhd".getBytes());
        // 16.16 fixed point, e.g. 640 becomes 640 << 16.
        buf.putInt(tkhd + 8 + 76, width << 16).putInt(tkhd + 8 + 80, height << 16);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        }
        return file;
    }
}
