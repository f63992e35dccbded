/*
 * A FrameLayout that shows one of three states: loading, empty or error. Each state has its own
 * text, image and, for empty and error, an image listener, button text and button listener;
 * loading also has a progress drawable. Values come from XML attributes or from chained setters.
 * The setters only store values, which take effect on the next showLoading, showEmpty or showError
 * call. When given a ListView-style Adapter or a RecyclerView.Adapter, it watches for changes and
 * calls showEmpty when the adapter has no items, or hides itself otherwise.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

public class EmptyView extends FrameLayout {
    private static final String TAG = "EmptyView";

    @BindView(R.id.empty_image)
    ImageView image;
    @BindView(R.id.empty_info)
    TextView text;
    @BindView(R.id.empty_button)
    Button button;
    @BindView(R.id.empty_progressbar)
    ProgressBar progressBar;

    /**
     * Per-state content; a null image or progress drawable hides that view when the state is
     * shown.
     */
    private String loadingText;
    private Drawable loadingImage;
    private Drawable loadingProgress;
    private String emptyText;
    private Drawable emptyImage;
    private String errorText;
    private Drawable errorImage;
    private String emptyButtonText;
    private String errorButtonText;

    /**
     * A null button listener hides the button for that state, and a null image listener leaves the
     * image not clickable.
     */
    private View.OnClickListener emptyImageListener;
    private View.OnClickListener emptyButtonListener;
    private View.OnClickListener errorImageListener;
    private View.OnClickListener errorButtonListener;

    /**
     * Both adapter kinds can be set at once, and each is watched by its own observer.
     */
    private Adapter adapter;
    private RecyclerView.Adapter recyclerAdapter;
    private DataSetObserver dataSetObserver;
    private UiRecyclerDataObserver recyclerDataObserver;

    public EmptyView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        Log.d(TAG, "init attrs " + attrs);
        if (attrs != null) {
            // Values are read by index, so 0 to 8 must follow the order of the attributes in the
            // EmptyView styleable.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
            loadingText = a.getString(0);
            loadingImage = a.getDrawable(1);
            loadingProgress = a.getDrawable(2);
            emptyText = a.getString(3);
            emptyImage = a.getDrawable(4);
            errorText = a.getString(5);
            errorImage = a.getDrawable(6);

            emptyButtonText = a.getString(7);
            errorButtonText = a.getString(8);
            // The TypedArray goes back to the pool after reading and must not be used after this.
            a.recycle();
        }
        // The layout is inflated and its child views are bound here, so a state can be shown
        // right after construction.
        LayoutInflater.from(getContext()).inflate(R.layout.yf_view_empty, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
        // Views inflated from XML start in the loading state here. A view built in code gets no
        // onFinishInflate call, so it shows the layout's defaults until a show method runs.
        ButterKnife.bind(this);
        showLoading();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Makes the view visible and fills the children for one state. The image and progress bar show
     * only when their drawable is non-null. The button shows only with a listener, and hidden
     * views lose their click listeners. Example: showLoading passes null for both listeners, so
     * the image is shown but not clickable and the button is gone.
     */
    private void showView(String info, Drawable i, View.OnClickListener imgListener, Drawable progress, String buttonInfo, View.OnClickListener btnListener) {
        Log.d(TAG, "showView info: " + info + " buttonText: " + buttonInfo);
        setVisibility(VISIBLE);
        text.setText(info);
        if (i != null) {
            image.setVisibility(VISIBLE);
            image.setImageDrawable(i);
            image.setOnClickListener(imgListener);
        } else {
            image.setOnClickListener(null);
            image.setVisibility(GONE);
        }
        if (progress != null) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setIndeterminateDrawable(progress);
        } else {
            progressBar.setVisibility(GONE);
        }
        if (btnListener != null) {
            button.setVisibility(VISIBLE);
            // An empty buttonInfo keeps the button's current text. For example, after showError
            // with "Retry", a showEmpty with no empty button text still reads "Retry".
            if (!StringUtils.isEmpty(buttonInfo)) {
                button.setText(buttonInfo);
            }
            button.setOnClickListener(btnListener);
        } else {
            button.setVisibility(GONE);
            button.setOnClickListener(null);
        }
    }

    public void setAdapter(Adapter adapter) {
        // A null adapter is ignored, and any adapter set earlier stays registered.
        if (adapter == null) {
            return;
        }
        // This drops the observers for both adapter kinds. The next call re-registers them for
        // whichever adapters are set, so an already set adapter of the other kind stays watched.
        unregisterObservers();
        this.adapter = adapter;
        // Any previous observer is removed first, so a different adapter gets its own observer.
        registerObservers();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            return;
        }
        unregisterObservers();
        this.recyclerAdapter = adapter;
        registerObservers();
    }

    public EmptyView setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public EmptyView setLoadingText(int strId) {
        // The string is resolved now; the stored value does not follow later configuration
        // changes.
        this.loadingText = getResources().getString(strId);
        return this;
    }

    public EmptyView setLoadingImage(Drawable image) {
        this.loadingImage = image;
        return this;
    }

    public EmptyView setLoadingImage(int imageId) {
        this.loadingImage = getResources().getDrawable(imageId);
        return this;
    }

    public EmptyView setLoadingProgress(Drawable progress) {
        this.loadingProgress = progress;
        return this;
    }

    public EmptyView setLoadingProgress(int resId) {
        this.loadingProgress = getResources().getDrawable(resId);
        return this;
    }

    public EmptyView setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        return this;
    }

    public EmptyView setEmptyButtonText(String emptyText) {
        this.emptyButtonText = emptyText;
        return this;
    }

    public EmptyView setEmptyImage(Drawable image) {
        this.emptyImage = image;
        return this;
    }

    public EmptyView setEmptyText(int strId) {
        this.emptyText = getResources().getString(strId);
        return this;
    }

    public EmptyView setEmptyButtonText(int strId) {
        this.emptyButtonText = getResources().getString(strId);
        return this;
    }

    public EmptyView setEmptyImage(int imageId) {
        this.emptyImage = getResources().getDrawable(imageId);
        return this;
    }

    public EmptyView setEmptyImageListener(OnClickListener imageListener) {
        this.emptyImageListener = imageListener;
        return this;
    }

    public EmptyView setEmptyButtonListener(OnClickListener btnListener) {
        this.emptyButtonListener = btnListener;
        return this;
    }

    public EmptyView setErrorText(String errorText) {
        this.errorText = errorText;
        return this;
    }

    public EmptyView setErrorButtonText(String emptyText) {
        this.errorButtonText = emptyText;
        return this;
    }

    public EmptyView setErrorImage(Drawable image) {
        this.errorImage = image;
        return this;
    }

    public EmptyView setErrorText(int strId) {
        this.errorText = getResources().getString(strId);
        return this;
    }

    public EmptyView setErrorButtonText(int strId) {
        this.errorButtonText = getResources().getString(strId);
        return this;
    }

    public EmptyView setErrorImage(int imageId) {
        this.errorImage = getResources().getDrawable(imageId);
        return this;
    }

    public EmptyView setErrorImageListener(OnClickListener imageListener) {
        this.errorImageListener = imageListener;
        return this;
    }

    public EmptyView setErrorButtonListener(OnClickListener btnListener) {
        this.errorButtonListener = btnListener;
        return this;
    }

    /**
     * Loading has no clickable image and no button, and it is the only state that passes a
     * progress drawable.
     */
    public void showLoading() {
        Log.d(TAG, "showLoadingView");
        showView(loadingText, loadingImage, null, loadingProgress, null, null);
    }

    public void showEmpty() {
        Log.d(TAG, "showEmptyView");
        showView(emptyText, emptyImage, emptyImageListener, null, emptyButtonText, emptyButtonListener);
    }

    public void showError() {
        Log.d(TAG, "showErrorView");
        showView(errorText, errorImage, errorImageListener, null, errorButtonText, errorButtonListener);
    }

    private void registerObservers() {
        // The null checks on the observer fields stop the same adapter from being registered
        // twice.
        if (adapter != null && dataSetObserver == null) {
            dataSetObserver = new UiDataSetObserver();
            adapter.registerDataSetObserver(dataSetObserver);
        }
        if (recyclerAdapter != null && recyclerDataObserver == null) {
            recyclerDataObserver = new UiRecyclerDataObserver();
            recyclerAdapter.registerAdapterDataObserver(recyclerDataObserver);
        }
    }

    private void unregisterObservers() {
        if (adapter != null && dataSetObserver != null) {
            // Exceptions are swallowed, for instance when the observer was not registered. The
            // finally block clears the field anyway, so registerObservers will create a new
            // observer.
            try {
                adapter.unregisterDataSetObserver(dataSetObserver);
            } catch (Exception e) {
            } finally {
                dataSetObserver = null;
            }
        }

        if (recyclerAdapter != null && recyclerDataObserver != null) {
            try {
                recyclerAdapter.unregisterAdapterDataObserver(recyclerDataObserver);
            } catch (Exception e) {
            } finally {
                recyclerDataObserver = null;
            }
        }
    }

    private class UiDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            Log.d(TAG, "UiDataSetObserver onChanged");
            // An adapter with 0 items shows the empty state, and one with 3 items hides this view;
            // the loading and error states are never chosen here.
            if (adapter != null && adapter.getCount() <= 0) {
                showEmpty();
            } else {
                hide();
            }
        }
    }

    /**
     * Only the full onChanged callback switches state. Item-range notifications reach
     * RecyclerView.AdapterDataObserver's empty default methods and leave the view unchanged.
     */
    private class UiRecyclerDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            Log.d(TAG, "UiRecyclerDataObserver onChanged");
            if (recyclerAdapter != null && recyclerAdapter.getItemCount() <= 0) {
                showEmpty();
            } else {
                hide();
            }
        }
    }

}
