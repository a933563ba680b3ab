/*
 * An ImageView that is added to the activity's content FrameLayout the first time show runs,
 * centered on the left edge. It starts as GONE and registers with the service from its
 * constructor. hide only sets it to GONE and leaves it attached, so later calls to show reuse the
 * same view and position.
 */
package com.dalnezo.gp.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.usdklib.R;

/**
 * The floating button, over the left edge of the game's screen. Hidden until the service shows
 * it.
 */
public class FloatView extends ImageView {

    private final Activity activity;

    public FloatView(Activity activity, FloatViewService service) {
        super(activity);
        this.activity = activity;
        setImageResource(R.drawable.dalnezo_float);
        setVisibility(GONE);
        if (service != null) {
            service.setFloatView(this);
        }
    }

    public void show() {
        // Checking getParent stops the view from being added twice, which would make addView
        // throw.
        if (getParent() == null) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
