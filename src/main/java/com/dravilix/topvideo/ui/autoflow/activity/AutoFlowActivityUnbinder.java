package com.dravilix.topvideo.ui.autoflow.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

/**
 * Binds the toolbar, the list and the "next" button, whose tap goes to clickNext.
 */
public class AutoFlowActivityUnbinder<T extends AutoFlowActivity> implements Unbinder {
  protected T target;

  private View nextView;

  public AutoFlowActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mToolBar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.auto_flow_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    view = finder.findRequiredView(source, R.id.auto_flow_next, "field 'autoFlowNextView' and method 'clickNext'");
    target.autoFlowNextView = view;
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolBar = null;
    target.mRecyclerView = null;
    target.autoFlowNextView = null;

    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
