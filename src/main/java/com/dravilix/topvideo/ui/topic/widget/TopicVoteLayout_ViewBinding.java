/*
 * Fills the view fields of a TopicVoteLayout from a view source, wires its two vote buttons, and
 * undoes all of it on unbind. The constructor resolves each id through the Finder, which fails
 * when a required view is missing. Clicks on the blue and red buttons go to voteBlue and voteRed
 * through debouncing listeners. unbind nulls every field, removes both click listeners and clears
 * target last.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

/**
 * Binds the views (and click handlers) of TopicVoteLayout; a second unbind throws.
 */
public class TopicVoteLayout_ViewBinding<T extends TopicVoteLayout> implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the blue button's click listener.
   */
  private View view0;

  /**
   * Kept only so unbind can remove the red button's click listener.
   */
  private View view1;

  public TopicVoteLayout_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing.
    target.mTimeView = finder.findRequiredViewAsType(source, R.id.vote_time, "field 'mTimeView'", View.class);
    target.mTimeAreaView = finder.findRequiredViewAsType(source, R.id.vote_time_area, "field 'mTimeAreaView'", View.class);
    target.mTimeSpaceD = finder.findRequiredViewAsType(source, R.id.vote_time_space_d, "field 'mTimeSpaceD'", TextView.class);
    target.mTimeEndView = finder.findRequiredViewAsType(source, R.id.vote_time_end, "field 'mTimeEndView'", TextView.class);
    target.mTitleView = finder.findRequiredViewAsType(source, R.id.vote_title, "field 'mTitleView'", TextView.class);
    target.mVoteArea = finder.findRequiredViewAsType(source, R.id.vote_area, "field 'mVoteArea'", View.class);
    // The button is looked up once as a plain View for the listener and then cast to TextView for
    // the field, so both refer to the same view.
    View view = finder.findRequiredView(source, R.id.vote_blue_button, "field 'mBlueBtn' and method 'voteBlue'");
    target.mBlueBtn = finder.castView(view, R.id.vote_blue_button, "field 'mBlueBtn'", TextView.class);
    view0 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap calls voteBlue once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voteBlue();
      }
    });
    view = finder.findRequiredView(source, R.id.vote_red_button, "field 'mRedBtn' and method 'voteRed'");
    target.mRedBtn = finder.castView(view, R.id.vote_red_button, "field 'mRedBtn'", TextView.class);
    view1 = view;
    // Same debouncing as the blue button, calling voteRed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voteRed();
      }
    });
    target.mVoteResult = finder.findRequiredViewAsType(source, R.id.vote_result, "field 'mVoteResult'", View.class);
    target.mBluePercent = finder.findRequiredViewAsType(source, R.id.vote_blue_percent, "field 'mBluePercent'", TextView.class);
    target.mRedPercent = finder.findRequiredViewAsType(source, R.id.vote_red_percent, "field 'mRedPercent'", TextView.class);
    target.mBlueValue = finder.findRequiredViewAsType(source, R.id.vote_blue_value, "field 'mBlueValue'", TextView.class);
    target.mRedValue = finder.findRequiredViewAsType(source, R.id.vote_red_value, "field 'mRedValue'", TextView.class);
    target.mBlueSelected = finder.findRequiredViewAsType(source, R.id.vote_blue_selected, "field 'mBlueSelected'", View.class);
    target.mRedSelected = finder.findRequiredViewAsType(source, R.id.vote_red_selected, "field 'mRedSelected'", View.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.vote_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mTimeD = finder.findRequiredViewAsType(source, R.id.vote_time_d, "field 'mTimeD'", TextView.class);
    target.mTimeH = finder.findRequiredViewAsType(source, R.id.vote_time_h, "field 'mTimeH'", TextView.class);
    target.mTimeM = finder.findRequiredViewAsType(source, R.id.vote_time_m, "field 'mTimeM'", TextView.class);
    target.mTimeS = finder.findRequiredViewAsType(source, R.id.vote_time_s, "field 'mTimeS'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Checked before anything is touched, so a repeated call fails without changing any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTimeView = null;
    target.mTimeAreaView = null;
    target.mTimeSpaceD = null;
    target.mTimeEndView = null;
    target.mTitleView = null;
    target.mVoteArea = null;
    target.mBlueBtn = null;
    target.mRedBtn = null;
    target.mVoteResult = null;
    target.mBluePercent = null;
    target.mRedPercent = null;
    target.mBlueValue = null;
    target.mRedValue = null;
    target.mBlueSelected = null;
    target.mRedSelected = null;
    target.mProgressBar = null;
    target.mTimeD = null;
    target.mTimeH = null;
    target.mTimeM = null;
    target.mTimeS = null;

    // Removing the listeners stops the buttons from calling into the target after unbind.
    view0.setOnClickListener(null);
    view0 = null;
    view1.setOnClickListener(null);
    view1 = null;

    this.target = null;
  }
}
