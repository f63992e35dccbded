// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, not served), played through the
// platform's android.media.MediaPlayer. As the app uses it, start() and seekTo() may come before the
// asynchronous prepare has finished: they are kept and applied once prepared. changeAudioVolume sets the
// volume of both channels (the platform caps it at 1.0). Player options are kept, not applied.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> playerOptions = new HashMap<String, Long>();
    private MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long pendingSeek = -1;
    private float volume = 1f;

    /**
     * Only player-category options are kept, and none of them reaches the MediaPlayer. ijkplayer,
     * by contrast, passes every option of every category to its native player.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        if (player == null || dataSource == null) {
            return;
        }
        try {
            player.setDataSource(dataSource);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (pendingSeek >= 0) {
                        mp.seekTo((int) pendingSeek);
                        pendingSeek = -1;
                    }
                    if (startWhenPrepared) {
                        startWhenPrepared = false;
                        mp.start();
                    }
                }
            });
            player.setVolume(Math.min(volume, 1f), Math.min(volume, 1f));
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare " + dataSource + " failed", e);
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        } else {
            pendingSeek = msec;
        }
    }

    public boolean isPlaying() {
        return prepared ? player.isPlaying() : startWhenPrepared;
    }

    public void changeAudioVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(Math.min(volume, 1f), Math.min(volume, 1f));
        }
    }

    public void reset() {
        prepared = false;
        startWhenPrepared = false;
        pendingSeek = -1;
        dataSource = null;
        if (player != null) {
            player.reset();
        }
    }

    public void release() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
