/*
 * Extracts a zip file entry by entry to disk under a target directory, creating the directory and
 * any parent folders as needed. Each entry's canonical path is checked against the canonical
 * target root before anything is written. A name with '..', or a path that resolves outside the
 * root, stops the whole extraction with an IOException, and entries already written stay.
 */
package com.dravilix.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Unpacks every entry of the archive under the directory; entries that would land outside it
     * are refused.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("can't create " + destDir);
        }
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String destRoot = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // read on the zip stream returns -1 at the end of the current entry, not of
                    // the archive, so each file gets only its own bytes.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
