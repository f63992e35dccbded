/*
 * Each setter returns the editor, so calls can be chained, as in setTitle(t).setSummary(s).
 */
package com.dravilix.base.widget;

/**
 * Changes the shown values of one item of a {@link PreferenceGroupView}.
 */
public interface PreferenceEditor {

    PreferenceEditor setTitle(CharSequence title);

    PreferenceEditor setSummary(CharSequence summary);

    PreferenceEditor setChecked(boolean checked);

    PreferenceEditor setButtonText(CharSequence text);
}
