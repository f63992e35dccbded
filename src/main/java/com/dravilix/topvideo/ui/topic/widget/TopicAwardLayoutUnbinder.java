/*
 * Binds TopicAwardLayout's fields by view id. The constructor finds the root, the TextSwitcher and
 * the ImageView, stores them in the target and sends root clicks to openTopicAwardDetail. unbind
 * clears these fields and the listener, and calling it again throws IllegalStateException.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class TopicAwardLayoutUnbinder<T extends TopicAwardLayout>
        implements Unbinder {
    protected T target;

    private View rootView;

    public TopicAwardLayoutUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        // The description string is what Finder reports if the id is not found.
        View view = finder.findRequiredView(source, R.id.yf_topic_award_root,
                "field 'awardRootView' and method 'openTopicAwardDetail'");
        target.awardRootView = view;
        rootView = view;
        // The debouncing listener ignores a repeat click that arrives before the previous one is
        // released.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openTopicAwardDetail(clickedView);
            }
        });
        target.infoTextSwitcher = finder
                .findRequiredViewAsType(source, R.id.yf_topic_award_info,
                        "field 'infoTextSwitcher'", TextSwitcher.class);
        target.imageView = finder.findRequiredViewAsType(source,
                R.id.yf_topic_award_img, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag and is cleared last.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.awardRootView = null;
        target.infoTextSwitcher = null;
        target.imageView = null;

        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
