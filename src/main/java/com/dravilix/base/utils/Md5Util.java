package com.dravilix.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class Md5Util {
    private static final String TAG = "Md5Util";

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String hashBytes(byte[] bytes) {
        return bytes == null ? null : toHex(newDigest().digest(bytes));
    }

    public static String hashString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return hashBytes(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digestFile(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    /**
     * Digest of the bytes from start (inclusive) to end (exclusive); null when the file can't be read.
     */
    public static String digestFileRange(File file, long start, long end) {
        MessageDigest digest = newDigest();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(start);
            byte[] buf = new byte[8192];
            long left = end - start;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                digest.update(buf, 0, n);
                left -= n;
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            Log.w(TAG, "digestFileRange " + file, e);
            return null;
        } finally {
            FileUtils.closeQuietly(raf);
        }
    }

    /**
     * Digest of the file's content; null when it can't be read.
     */
    public static String getFileMD5(String path) {
        try {
            return path == null ? null : digestFile(new File(path));
        } catch (IOException e) {
            Log.w(TAG, "getFileMD5 " + path, e);
            return null;
        }
    }

}
