/*
 * Binds CardActivity's views in the constructor and releases them in unbind. The close button and
 * the card container must exist in the source; they are cast to Button and ConstraintLayout, and
 * both send taps to target.onViewClicked through DebouncingOnClickListener, which drops rapid
 * repeated taps. The two guidelines are only assigned to fields.
 */
package com.dravilix.topvideo.ui.card;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

/**
 * Binds the card views and routes taps on the close button and the card to onViewClicked.
 */
public class CardActivityUnbinder<T extends CardActivity> implements Unbinder {
  protected T target;

  /**
   * These two views are kept only so that unbind can remove their click listeners.
   */
  private View closeView;
  private View cardView;

  public CardActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.yf_close_card, "field 'mYfCloseCard' and method 'onViewClicked'");
    target.mYfCloseCard = finder.castView(view, R.id.yf_close_card, "field 'mYfCloseCard'", Button.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yf_cv_card, "field 'mYfCvCard' and method 'onViewClicked'");
    target.mYfCvCard = finder.castView(view, R.id.yf_cv_card, "field 'mYfCvCard'", ConstraintLayout.class);
    cardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mGuidelineLeft = finder.findRequiredViewAsType(source, R.id.guidelineLeft, "field 'mGuidelineLeft'", Guideline.class);
    target.mGuidelineRight = finder.findRequiredViewAsType(source, R.id.guidelineRight, "field 'mGuidelineRight'", Guideline.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works once: target is cleared at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfCloseCard = null;
    target.mYfCvCard = null;
    target.mGuidelineLeft = null;
    target.mGuidelineRight = null;

    closeView.setOnClickListener(null);
    closeView = null;
    cardView.setOnClickListener(null);
    cardView = null;

    this.target = null;
  }
}
