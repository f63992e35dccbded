/*
 * Receives one boolean telling whether a concat job succeeded.
 */
package com.dravilix.recorder.core.concat;

public interface ConcatCallback {
    void onConcatFinished(boolean result);
}
