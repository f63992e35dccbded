/*
 * ButterKnife's binder for CardActivity, which hands the target, finder and source to
 * CardActivityUnbinder and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.card;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CardActivity_ViewBinder implements ViewBinder<CardActivity> {
    @Override
    public Unbinder bind(Finder finder, CardActivity target, Object source) {
        return new CardActivityUnbinder<>(target, finder, source);
    }
}
