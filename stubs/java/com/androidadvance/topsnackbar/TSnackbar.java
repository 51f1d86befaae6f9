// Stand-in for the topsnackbar library's TSnackbar: a message bar shown at the top of the screen,
// with an optional action button, a left icon and show/dismiss callbacks.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    // The bar stays until dismissed (the only duration the app uses).
    public static final int LENGTH_INDEFINITE = -2;

    public abstract static class Callback {
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    private final ViewGroup parent;
    private final View view;
    private final TextView textView;
    private final Button actionView;
    private Callback callback;
    private int maxWidth;

    private TSnackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        view = LayoutInflater.from(context).inflate(
                res.getIdentifier("tsnackbar_layout", "layout", pkg), parent, false);
        textView = (TextView) view.findViewById(res.getIdentifier("snackbar_text", "id", pkg));
        actionView = (Button) view.findViewById(res.getIdentifier("snackbar_action", "id", pkg));
    }

    /**
     * The duration argument is ignored here, so the bar stays until dismissed; in the library,
     * timed durations hide it automatically.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        TSnackbar snackbar = new TSnackbar(findParent(view));
        snackbar.textView.setText(text);
        return snackbar;
    }

    // The activity's content frame above (or at) view, else the outermost FrameLayout found.
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view");
        }
        return fallback;
    }

    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public TSnackbar setIconLeft(int drawableRes, float sizeDp) {
        Drawable icon = parent.getContext().getDrawable(drawableRes);
        int size = Math.round(sizeDp * parent.getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public TSnackbar setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Adds the view at once with no animation and calls onShown straight away; the library
     * animates the bar in and reports onShown after the animation ends.
     */
    public void show() {
        if (isShown()) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        if (maxWidth > 0 && parent.getWidth() > maxWidth) {
            params.width = maxWidth;
        }
        parent.addView(view, params);
        if (callback != null) {
            callback.onShown(this);
        }
    }

    public void dismiss() {
        dismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        if (!isShown()) {
            return;
        }
        parent.removeView(view);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }

    public boolean isShown() {
        return view.getParent() != null;
    }
}
