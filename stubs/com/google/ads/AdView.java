// Stand-in for the ad service's banner view: asks no server; loadAd shows a plain placeholder.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        setMinHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows text; the real one fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
