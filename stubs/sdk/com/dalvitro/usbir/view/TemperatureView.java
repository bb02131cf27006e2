package com.dalvitro.usbir.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera vendor SDK's TemperatureView, the overlay on which the user marks
 * points, lines and areas to measure. The stand-in has no marks of its own: it keeps the region
 * mode the app sets, and clear() redraws it empty.
 */
public class TemperatureView extends View {
    public static final int REGION_MODE_CENTER = 0;

    private int regionMode = REGION_MODE_CENTER;

    public TemperatureView(Context context) {
        super(context);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTemperatureRegionMode(int regionMode) {
        this.regionMode = regionMode;
        invalidate();
    }

    public void clear() {
        invalidate();
    }
}
