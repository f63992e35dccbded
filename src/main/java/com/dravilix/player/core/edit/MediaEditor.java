/*
 * Mirrors the element operations of MediaEditScene; the type parameter lets an implementation
 * restrict its elements to a subclass such as MediaGLEditElement.
 */
package com.dravilix.player.core.edit;

import com.dravilix.player.core.edit.model.MediaEditElement;

import java.util.ArrayList;

/**
 * Something that shows edit elements over the video at the current position and lets one of
 * them be selected.
 */
public interface MediaEditor<T extends MediaEditElement> {
    void setMode(int mode);

    void setElements(ArrayList<T> elements);

    void setPosition(int position);

    void addElement(T element);

    void removeElement(T element);

    void selectElement(T element);

    void updateElement(T element);

    void clearSelection();

    boolean hasSelection();

    void setVideoSize(int width, int height);
}
