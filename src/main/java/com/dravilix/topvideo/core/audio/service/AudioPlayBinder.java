/*
 * The contract through which bound pages call the service. AudioServiceHolder hands it to
 * subscribers, and AudioPlayerManager registers listeners and reads the current audio through it.
 */
package com.dravilix.topvideo.core.audio.service;

import com.dravilix.topvideo.core.audio.player.AudioListener;
import com.dravilix.topvideo.core.audio.player.AudioModel;

import java.util.List;

/**
 * What the audio play service offers to the pages bound to it. The current url is the md of the
 * album being played.
 */
public interface AudioPlayBinder {

    void play(String url);

    void playAlbum(String albumMd, String sourceName);

    void playAlbumAt(String albumMd, String sourceName, int index);

    /**
     * AudioPlayer.playAlbumList reads needRandom as ascending order when true.
     */
    void playAlbumFrom(String albumMd, String sourceName, Boolean needRandom, int startIndex);

    void playAlbumList(String albumMd, String sourceName, Boolean needRandom, int startIndex, List<AudioModel> list);

    void seek(int time);

    void pause();

    void playNext();

    void stop();

    void resume();

    boolean isPlaying();

    boolean playPrevious();

    boolean playNextAlbum();

    /**
     * The lower bound lets a listener written for any supertype of AudioModel be added.
     */
    void addListener(AudioListener<? super AudioModel> listener);

    void removeListener(AudioListener<? super AudioModel> listener);

    AudioModel getCurrentAudio();

    String getCurrentUrl();
}
