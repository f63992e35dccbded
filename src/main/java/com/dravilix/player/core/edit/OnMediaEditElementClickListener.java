/*
 * MediaEditScene.handleTouchEvent calls these; onEditingElementChanged gets the selected element
 * first, then the touched one, and the scene changes its own selection in none of them.
 */
package com.dravilix.player.core.edit;

import com.dravilix.player.core.edit.model.MediaEditElement;

/**
 * Touches on the elements of the edit scene: an element tapped, its edit handle tapped, the
 * selection moved from one element to another, and the editing of an element finished.
 */
public interface OnMediaEditElementClickListener {
    void onElementClick(MediaEditElement element);

    void onElementEditClick(MediaEditElement element);

    void onEditingElementChanged(MediaEditElement oldElement, MediaEditElement newElement);

    void onElementEditFinish(MediaEditElement element);
}
