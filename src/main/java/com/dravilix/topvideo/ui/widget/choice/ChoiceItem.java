/*
 * One entry of a choice list: the text to show, a value kept with it, and whether it can be
 * picked.
 */
package com.dravilix.topvideo.ui.widget.choice;

public class ChoiceItem {
    public String text;
    public Object value;
    public boolean enabled = true;
}
