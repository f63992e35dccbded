/*
 * Stand-in server (stubs/server): packs the video page parse script (data/play-flvcd.js) as the
 * app's FlvcdVideoParser reads it: a zip whose one entry "parse" is the script AES-encrypted with the run's
 * key 1002 (Base64 text, the app's EncryptUtils). FlvcdRoutes serves it from the update path; the build runs
 * main (JDK only: java FlvcdScript.java <script> <key> <resources apk>) to put the same package into the
 * app's assets as VideoParser/flvcd.zip, since the key is a setting of the run.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FlvcdScript {
    public static final String ASSET = "assets/VideoParser/flvcd.zip";

    public static void main(String[] args) throws Exception {
        byte[] zip = zip(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), args[1]);
        try (FileSystem apk = FileSystems.newFileSystem(Paths.get(args[2]), (ClassLoader) null)) {
            Path asset = apk.getPath(ASSET);
            Files.createDirectories(asset.getParent());
            Files.write(asset, zip);
        }
    }

    /** The "parse" file: the script encrypted with the key, as Base64 text. */
    public static byte[] parse(String script, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encode(cipher.doFinal(script.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("parse script key", e);
        }
    }

    public static byte[] zip(String script, String key) throws IOException {
        return zip("parse", parse(script, key));
    }

    /** A zip of one file, as the app downloads its parse script and its illegal words. */
    public static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
