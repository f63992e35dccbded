/*
 * A static pair manages the single overlay of an activity. obtain finds the overlay among the
 * direct children of android.R.id.content or adds one with zero size. recycle stops its animation,
 * removes it and frees its bitmap. setClonedView draws the card into a bitmap of the card's size
 * and positions the overlay over the card using window coordinates relative to the overlay's
 * parent.
 */
package com.dravilix.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A picture of a card laid over the activity's content at the card's place, so the picture can be
 * animated away while the card itself is reused. One per activity: {@link #obtain(Activity)} adds
 * it (invisible), {@link #recycle(Activity, ClonedCardView)} removes it.
 */
public class ClonedCardView extends ImageView {

    /**
     * Owned by this view and recycled whenever a new picture is taken or the view is recycled.
     */
    private Bitmap bitmap;

    public ClonedCardView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public static ClonedCardView obtain(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ClonedCardView) {
                return (ClonedCardView) content.getChildAt(i);
            }
        }
        ClonedCardView view = new ClonedCardView(activity);
        view.setVisibility(View.INVISIBLE);
        // Zero size until setClonedView gives it the card's size.
        content.addView(view, new FrameLayout.LayoutParams(0, 0));
        return view;
    }

    public static void recycle(Activity activity, ClonedCardView view) {
        if (view != null) {
            view.clearAnimation();
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.removeView(view);
            view.releaseBitmap();
        }
    }

    /**
     * Takes the picture of the view and moves over it.
     */
    public void setClonedView(View view) {
        releaseBitmap();
        // A view that has not been laid out has no size to draw, so the overlay is left empty but
        // is still moved.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            setImageBitmap(bitmap);
        }

        // Subtracting the two window positions gives margins in the parent's coordinates: a card
        // at (40, 300) under a parent at (0, 75) gets margins 40 and 225.
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        View parent = (View) getParent();
        if (parent != null) {
            parent.getLocationInWindow(parentLocation);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.leftMargin = viewLocation[0] - parentLocation[0];
        params.topMargin = viewLocation[1] - parentLocation[1];
        setLayoutParams(params);
        // the place is known before the next layout pass
        layout(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
    }

    private void releaseBitmap() {
        // The image is cleared before the bitmap is recycled so the view never draws a recycled
        // bitmap.
        setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
