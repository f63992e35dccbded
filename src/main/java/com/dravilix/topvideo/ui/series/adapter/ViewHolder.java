package com.dravilix.topvideo.ui.series.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Base holder for one list row; the bound item is untyped, subclasses cast it. Child views are looked up by id
 * through findView and cached, and every setter returns this so calls can be chained. Subclasses
 * wire their child views in initView and fill them in bind.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found under itemView. findView fills it lazily, and it is never
     * cleared, because the row's view tree stays the same for the holder's life.
     */
    private final SparseArray<View> views;

    protected Context context;
    protected int position;
    protected Object data;
    /**
     * The adapter view type this holder was created for; set by the adapter.
     */
    public int viewType;

    /**
     * Inflates layoutId without attaching it to parent, since RecyclerView adds the row itself.
     */
    public ViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        this(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // views must exist before initView runs, because subclasses call findView from it.
        views = new SparseArray<>();
        // Runs inside this constructor, before subclass constructors and field initializers. A
        // subclass field given an initializer would overwrite whatever initView stored in it.
        initView(itemView);
    }

    public void initView(View root) {
    }

    public final Object getItem(){
        return data;
    }

    /**
     * data is stored before bind runs, so the hook and later click handlers can read it.
     */
    public void bindData(Object item){
        this.data = item;
        bind(item);
    }

    /**
     * Hook for subclasses, empty here. An override that passes on to the base must use
     * super.bind, because calling bind would reach the override again and recurse.
     */
    public void bind(Object data) {
    }

    /**
     * Lifecycle hooks, empty here. A holder running something ongoing, such as auto-scroll, starts
     * and stops it in these when the owner calls them.
     */
    public void onAttach() {
    }

    public void onDetach() {
    }


    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param value  The text to put in the text view.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setText(int viewId, CharSequence value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param resId  The text to put in the text view.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setTextRes(int viewId, @StringRes int resId) {
        TextView view = findView(viewId);
        view.setText(resId);
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setImageRes(int viewId, @DrawableRes int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Sets the background color of a view.
     */
    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Sets the background resource of a view.
     */
    public ViewHolder setBackgroundRes(int viewId, @DrawableRes final int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Will set text color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor The text color (not a resource id).
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Sets the image of an ImageView from a drawable.
     */
    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * Sets the image of an ImageView from a bitmap.
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * Sets the alpha of a view. Alpha between 0-1.
     */
    public ViewHolder setAlpha(int viewId, float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            // A zero-length animation with fill-after keeps the alpha applied after it ends. The
            // view's own alpha property is left untouched.
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or GONE (false).
     *
     * @param viewId  The view id.
     * @param visible True for VISIBLE, false for GONE.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false means GONE, so the view also gives up its layout space. Call setVisibility
        // directly to get INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Add links into a TextView.
     *
     * @param viewId The id of the TextView to linkify.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder linkify(int viewId) {
        TextView view = findView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Apply the typeface to the given viewId, and enable subpixel rendering.
     */
    public ViewHolder setTypeface(int viewId, Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        // OR-ing keeps the paint flags already set and only adds subpixel rendering.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * Apply the typeface to all the given viewIds, and enable subpixel rendering.
     */
    public ViewHolder setTypefaceAll(Typeface typeface, int... viewIds) {
        // An empty id list changes nothing and still returns this.
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * Sets the progress of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the progress and max of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @param max      The max value of a ProgressBar.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 100, setting 150 first would stick at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the range of a ProgressBar to 0...max.
     *
     * @param viewId The view id.
     * @param max    The max value of a ProgressBar.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * Sets the rating (the number of stars filled) of a RatingBar.
     *
     * @param viewId The view id.
     * @param rating The rating.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setRating(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the rating (the number of stars filled) and max of a RatingBar.
     *
     * @param viewId The view id.
     * @param rating The rating.
     * @param max    The range of the RatingBar to 0...max.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // Same order as setProgressAndMax, so the rating is not clamped to the previous max.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the listener of a View.
     *
     * @param viewId   The view id.
     * @param listener The OnClickListener to be set.
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public ViewHolder setItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemClickListener(listener);
        return this;
    }

    public ViewHolder setItemLongClickListener(int viewId, AdapterView.OnItemLongClickListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemLongClickListener(listener);
        return this;
    }

    /**
     * The view with viewId must be a RecyclerView, or the cast from findView fails.
     */
    public ViewHolder addItemTouchListener(int viewId, RecyclerView.OnItemTouchListener listener) {
        RecyclerView view = findView(viewId);
        view.addOnItemTouchListener(listener);
        return this;
    }

    public ViewHolder setItemSelectedListener(int viewId, AdapterView.OnItemSelectedListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemSelectedListener(listener);
        return this;
    }

    public ViewHolder setCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener){
        CompoundButton button = findView(viewId);
        button.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * Sets the tag of a View.
     *
     * @param viewId The view id.
     * @param tag    The tag;
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * Sets the tag of a View.
     *
     * @param viewId The view id.
     * @param key    The key of tag;
     * @param tag    The tag;
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    /**
     * Sets the checked status of a checkable.
     *
     * @param viewId  The view id.
     * @param checked The checked status;
     * @return The ViewHolder for chaining.
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        // Views that are neither a CompoundButton nor a CheckedTextView are left as they are, with
        // no error.
        View view = findView(viewId);
        // View unable cast to Checkable
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }
        return this;
    }

    /**
     * Sets the adapter of an AdapterView.
     */
    public ViewHolder setAdapter(int viewId, Adapter adapter) {
        AdapterView view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    /**
     * Sets the adapter of a RecyclerView.
     */
    public ViewHolder setRecyclerAdapter(int viewId, RecyclerView.Adapter adapter) {
        RecyclerView view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    /**
     * Returns the view with the given id, caching the lookup.
     *
     * @param viewId The view id.
     * @return The view with that id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A cache hit skips the tree search. A null entry, from an id not found under itemView, is
        // searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked: the caller's declared type decides the cast, so a wrong view type throws
        // ClassCastException at the call site, not here.
        return (T) view;
    }


}
