/*
 * Lazily builds at most one VideoPlayer per decoding mode and hands the same object to every
 * caller. The methods that create are synchronized, so concurrent calls cannot build two. Only the
 * application context is stored.
 */
package com.dravilix.mediaplayer.video;

import android.content.Context;

/**
 * Hands out the VideoPlayer of each kind (software or hardware decoding); one player per kind is
 * shared by the video views. init must run before getInstance answers.
 */
public class PlayerFactory {

    private static PlayerFactory instance;

    private final Context context;
    private VideoPlayer softwarePlayer;
    private VideoPlayer hardwarePlayer;

    private PlayerFactory(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PlayerFactory(context.getApplicationContext());
        }
    }

    public static PlayerFactory getInstance() {
        // Neither synchronized nor creating: it returns null until init has run.
        return instance;
    }

    public synchronized VideoPlayer obtainPlayer(boolean hardwareDecode) {
        if (hardwareDecode) {
            if (hardwarePlayer == null) {
                hardwarePlayer = new VideoPlayer(context, true);
            }
            return hardwarePlayer;
        }
        if (softwarePlayer == null) {
            softwarePlayer = new VideoPlayer(context, false);
        }
        return softwarePlayer;
    }
}
