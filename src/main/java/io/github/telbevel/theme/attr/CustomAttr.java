/*
 * Immutable pair of a layout attribute name and a view tag id. Handlers look attributes up by name
 * during inflation, and they store or read theme ids under the tag.
 */
package io.github.telbevel.theme.attr;

/**
 * A themeable attribute of a view: the layout attribute name (key) and the view tag id under which
 * the theme attribute id is kept, so the value can be resolved again when the theme changes.
 */
public class CustomAttr {

    private final int tagId;

    /**
     * Matched by exact string equality in findCustomAttr.
     */
    private final String key;

    public CustomAttr(int tagId, String key) {
        this.tagId = tagId;
        this.key = key;
    }

    public int getTagId() {
        return tagId;
    }

    public String getKey() {
        return key;
    }
}
