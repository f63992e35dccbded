/*
 * Fills UserFragment's avatar, nick and count views and its eight entry rows by id from a view
 * tree, then clears them. The constructor does all lookups through ButterKnife's Finder, so
 * building the object is the binding; each view is required and must match its field's class.
 * unbind nulls every field and then the stored target, and throws if called again, so UserFragment
 * must not touch these fields after unbinding.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.user.view.UserGotoView;

/**
 * Binds UserFragment's header and entry rows from source by id. unbind nulls them.
 */
public class UserFragmentBinding<T extends UserFragment> implements Unbinder {
    /**
     * Null after unbind; that is the already-cleared marker checked below.
     */
    protected T target;

    /**
     * A missing id or a view of the wrong class stops construction at that field, leaving earlier
     * fields set; the quoted name labels the error.
     */
    public UserFragmentBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.avatarView = finder.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatarView'", ImageView.class);
        target.nickView = finder.findRequiredViewAsType(source, R.id.user_nick, "field 'nickView'", TextView.class);
        target.countView = finder.findRequiredViewAsType(source, R.id.user_counts, "field 'countView'", TextView.class);
        target.followEntry = finder.findRequiredViewAsType(source, R.id.user_goto_follow, "field 'followEntry'", UserGotoView.class);
        target.fansEntry = finder.findRequiredViewAsType(source, R.id.user_goto_fans, "field 'fansEntry'", UserGotoView.class);
        target.messageEntry = finder.findRequiredViewAsType(source, R.id.user_goto_message, "field 'messageEntry'", UserGotoView.class);
        target.uploadEntry = finder.findRequiredViewAsType(source, R.id.user_goto_upload, "field 'uploadEntry'", UserGotoView.class);
        target.collectEntry = finder.findRequiredViewAsType(source, R.id.user_goto_collect, "field 'collectEntry'", UserGotoView.class);
        target.historyEntry = finder.findRequiredViewAsType(source, R.id.user_goto_history, "field 'historyEntry'", UserGotoView.class);
        target.downloadEntry = finder.findRequiredViewAsType(source, R.id.user_goto_download, "field 'downloadEntry'", UserGotoView.class);
        target.settingEntry = finder.findRequiredViewAsType(source, R.id.user_goto_setting, "field 'settingEntry'", UserGotoView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The first unbind nulls target at its end, so a second call always throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.avatarView = null;
        target.nickView = null;
        target.countView = null;
        target.followEntry = null;
        target.fansEntry = null;
        target.messageEntry = null;
        target.uploadEntry = null;
        target.collectEntry = null;
        target.historyEntry = null;
        target.downloadEntry = null;
        target.settingEntry = null;
        this.target = null;
    }
}
