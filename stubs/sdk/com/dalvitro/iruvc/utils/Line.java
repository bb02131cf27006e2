package com.dalvitro.iruvc.utils;

import android.graphics.Point;

/** Stand-in for the camera vendor SDK's Line: the two end pixels Libirtemp.getTemperatureOfLine measures along. */
public class Line {
    public Point start = new Point();
    public Point end = new Point();
}
