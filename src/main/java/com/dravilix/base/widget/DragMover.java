/*
 * Moves the view given to setDragView so that its centre sits on the given point; updatePosition
 * does nothing until a view is set.
 */
package com.dravilix.base.widget;

import android.view.View;

/**
 * Keeps a dragged view centred under the finger.
 */
public class DragMover {

    private View dragView;

    public void setDragView(View view) {
        dragView = view;
    }

    public void updatePosition(float x, float y) {
        if (dragView != null) {
            dragView.setX(x - dragView.getWidth() / 2f);
            dragView.setY(y - dragView.getHeight() / 2f);
        }
    }
}
