package com.selnevo.lite.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed; returns false so the click still goes through.
 */
public class TouchEffect implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // CANCEL too, so a press dragged off the view or taken over still restores the alpha.
            v.setAlpha(1f);
        }
        return false;
    }
}
