/*
 * Shows toasts with the app's own layout. ToastBuilder collects text, image, gravity, offsets,
 * margins and duration; build inflates a bottom or general layout depending on the gravity and
 * fills it unless the caller supplied a view, and show builds and displays the result. The
 * createToast overloads keep the default bottom-centred position raised by a dimension offset,
 * while createCenterToast centres the toast with zero offsets. Overloads without an image id pass
 * -1, which leaves the image view as the layout defines it.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravilix.topvideo.R;

public class ToastUtil {
    public static final String TAG = "TopvToast";
    public static final int LONG_DURATION = 1000;
    public static final int SHORT_DURATION = 2000;

    /**
     * Builds and shows at once, returning the Toast so the caller can cancel it later.
     */
    public static Toast createToast(Context context, int resId, CharSequence text, int duration) {
        ToastBuilder toastBuilder = new ToastBuilder(context);
        toastBuilder.setDuration(duration)
                .setText(text)
                .setImageResId(resId);
        return toastBuilder.show();
    }

    public static Toast createToast(Context context, int resId, int textResId, int duration) {
        return createToast(context, resId, context.getString(textResId), duration);
    }

    /**
     * Resource-id overloads resolve the string immediately with context.getString and pass -1 as
     * the image id.
     */
    public static Toast createToast(Context context, int textResId, int duration) {
        return createToast(context, -1, context.getString(textResId), duration);
    }

    public static Toast createToast(Context context, String text, int duration) {
        return createToast(context, -1, text, duration);
    }

    /**
     * Setting the gravity to CENTER also steers build to the general layout rather than the bottom
     * one, and the zero y offset replaces the default read from resources.
     */
    public static Toast createCenterToast(Context context, int resId, CharSequence text, int duration) {
        ToastBuilder toastBuilder = new ToastBuilder(context);
        toastBuilder.setDuration(duration)
                .setText(text)
                .setImageResId(resId)
                .setGravity(Gravity.CENTER)
                .setXOffset(0)
                .setYOffset(0);
        return toastBuilder.show();
    }

    public static Toast createCenterToast(Context context, int resId, int textResId, int duration) {
        return createCenterToast(context, resId, context.getString(textResId), duration);
    }

    public static Toast createCenterToast(Context context, int textResId, int duration) {
        return createCenterToast(context, -1, context.getString(textResId), duration);
    }

    public static Toast createCenterToast(Context context, String text, int duration) {
        return createCenterToast(context, -1, text, duration);
    }

    public static class ToastBuilder {
        private View view;
        private int duration;
        private int imageResId = 0;
        private CharSequence text;
        private int gravity = android.view.Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private int xOffset = 0;
        private int yOffset = 0;
        private int horizontalMargin = 0;

        private int verticalMargin = 0;
        private Context context;

        public ToastBuilder(Context context) {
            this.context = context;
            // The default y offset comes from resources, so a bottom toast sits that distance
            // above the screen edge until setYOffset changes it.
            this.yOffset = context.getResources().getDimensionPixelSize(R.dimen.yf_toast_y_offset);
        }

        /**
         * 如果设置了view，Text和图片将会无效
         */
        public ToastBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public ToastBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setTextResId(int resId) {
            this.text = context.getString(resId);
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setImageResId(int resId) {
            this.imageResId = resId;
            return this;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public ToastBuilder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public ToastBuilder setVerticalMargin(int verticalMargin) {
            this.verticalMargin = verticalMargin;
            return this;
        }

        public ToastBuilder setHorizontalMargin(int horizontalMargin) {
            this.horizontalMargin = horizontalMargin;
            return this;
        }

        public Toast build() {
            View tView = null;
            if (view == null) {
                // Only the exact value BOTTOM | CENTER_HORIZONTAL selects the bottom layout;
                // BOTTOM alone, CENTER or any other combination inflates the general one.
                if (gravity == (android.view.Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                    tView = View.inflate(context, R.layout.yf_layout_pub_bottom_toast, null);
                } else {
                    tView = View.inflate(context, R.layout.yf_layout_pub_toast, null);
                }
                TextView content = (TextView) ButterKnife.findById(tView, R.id.yf_toast_content);
                ImageView imgView = (ImageView) ButterKnife.findById(tView, R.id.yf_toast_img);
                // Only a positive image id makes the image view visible and sets its drawable; 0
                // or -1 leave the view's visibility as the inflated layout defines it.
                if (imageResId > 0) {
                    if (imageResId < 0) {
                        imgView.setVisibility(View.GONE);
                    } else {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageResource(imageResId);
                    }
                }

                content.setText(text);
            } else {
                tView = view;
            }
            Toast toast = new Toast(context);
            toast.setDuration(duration);
            // Toast.setMargin takes fractions of the container size, so these ints only give a
            // zero margin or, at 1, the full width or height.
            toast.setMargin(horizontalMargin, verticalMargin);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.setView(tView);
            return toast;
        }

        /**
         * Each call builds a fresh Toast, so calling show twice on one builder displays two
         * toasts.
         */
        public Toast show() {
            Toast toast = build();
            toast.show();
            return toast;
        }
    }
}
