/*
 * Implemented by launch steps so their fragment can report that it is done, with or without a
 * bundle for the next step.
 */
package com.dravilix.topvideo.core.launch;

import android.os.Bundle;

public interface StepListener {

    @Deprecated
    void onStepFinish();

    void onStepFinishWithArgs(Bundle argument);
}
