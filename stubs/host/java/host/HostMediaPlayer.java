/*
 * Host stand-in (stubs/host): the platform media player's reading of its source. Robolectric's MediaPlayer plays
 * only a data source that a test described beforehand (ShadowMediaPlayer.addMediaInfo) and refuses any other. A
 * shadow of android.media.MediaPlayer on Robolectric's ShadowMediaPlayer, registered for the test runs
 * (robolectric.properties): the host describes each source the app sets from the source itself, as the player of
 * a device reads it when it prepares, without decoding anything: a local file (a path or a file: URI) or an http(s)
 * address, whose duration is the movie header's (moov/mvhd) of the MP4, as stubs/native/player reads it. A local
 * file that can't be opened fails setDataSource (FileNotFoundException), as on Android; an address that can't be
 * reached, any other kind of source, or an answer that is no MP4 fails the preparing: prepare() throws an
 * IOException and prepareAsync() ends in the error listener (MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO or
 * MEDIA_ERROR_UNSUPPORTED). A source a test described keeps Robolectric's handling. Playing then goes as
 * Robolectric's player goes: the position moves with the clock and the end of the duration completes it.
 */
package host;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    private static final int MAX_MOOV = 16 * 1024 * 1024;
    private static final int TIMEOUT_MS = 10000;

    /** the source the host reads; null where a test described it */
    private String source;

    /** A call in a state that doesn't take it reaches the error listener, as on Android (Robolectric's default throws). */
    @Implementation
    @Override
    protected void __constructor__() {
        super.__constructor__();
        setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        source = getMediaInfo(dataSource) == null ? (String) ReflectionHelpers.getField(dataSource, "dataSource") : null;
        String file = source == null ? null : localFile(source);
        if (file != null && !new File(file).canRead()) {
            throw new FileNotFoundException(file);
        }
        super.setDataSource(dataSource);
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (source == null) {
            super.doSetDataSource(dataSource);
            return;
        }
        // described when it is prepared
        ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "mediaInfo", new MediaInfo(0, -1));
        ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "dataSource", dataSource);
    }

    @Implementation
    @Override
    protected void prepare() {
        if (source != null && describe() != 0) {
            throw HostMediaPlayer.<RuntimeException>unchecked(new IOException("Prepare failed.: " + source));
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        final int failure = source != null ? describe() : 0;
        super.prepareAsync();
        if (failure != 0) {
            postEvent((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, failure));
        }
    }

    /** Reads the source into the media info: 0 when it plays, else the error's extra. */
    private int describe() {
        int duration;
        try (InputStream in = open(source)) {
            duration = mp4Duration(new DataInputStream(in));
        } catch (IOException e) {
            return MediaPlayer.MEDIA_ERROR_IO;
        }
        // The source is judged only by the MP4 movie header. Formats that Android plays, such as
        // MP3 or WebM, fail here with MEDIA_ERROR_UNSUPPORTED, and an MP4 whose tracks a device
        // couldn't decode still prepares.
        if (duration < 0) {
            return MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
        }
        // its end, which completes the playing, is set as the info is made
        ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "mediaInfo", new MediaInfo(duration, 0));
        return 0;
    }

    private static String localFile(String source) {
        Uri uri = Uri.parse(source);
        return uri.getScheme() == null ? source : "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    private static InputStream open(String source) throws IOException {
        String file = localFile(source);
        if (file != null) {
            return new FileInputStream(file);
        }
        // A content: URI, which Android's player opens through the content resolver, ends here in
        // an IOException, so preparing it fails with MEDIA_ERROR_IO.
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            throw new IOException("no such source: " + source);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection.getResponseCode() / 100 != 2) {
            connection.disconnect();
            throw new IOException(source + ": HTTP " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    /** The duration (ms) in the movie header of the MP4, or -1 where it has none; top-level boxes are passed over. */
    private static int mp4Duration(DataInputStream in) throws IOException {
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (size < header || type == box("moov") && size - header > MAX_MOOV) {
                    return -1;
                }
                if (type != box("moov")) {
                    in.skipNBytes(size - header);
                    continue;
                }
                byte[] moov = new byte[(int) (size - header)];
                in.readFully(moov);
                ByteBuffer boxes = ByteBuffer.wrap(moov);
                while (boxes.remaining() >= 8) {
                    int at = boxes.position();
                    int length = boxes.getInt();
                    if (boxes.getInt() == box("mvhd") && length >= 40) {
                        boolean wide = boxes.get() == 1;
                        long scale = boxes.getInt(at + (wide ? 28 : 20)) & 0xffffffffL;
                        long units = wide ? boxes.getLong(at + 32) : boxes.getInt(at + 24) & 0xffffffffL;
                        return scale > 0 ? (int) (units * 1000 / scale) : -1;
                    }
                    if (length < 8 || at + length > moov.length) {
                        return -1;
                    }
                    boxes.position(at + length);
                }
                return -1;
            }
        } catch (EOFException e) {
            return -1;
        }
    }

    private static int box(String type) {
        return ByteBuffer.wrap(type.getBytes()).getInt();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T unchecked(Throwable e) throws T {
        throw (T) e;
    }
}
