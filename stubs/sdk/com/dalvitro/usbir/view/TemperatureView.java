package com.dalvitro.usbir.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the camera vendor SDK's TemperatureView, the overlay on which the user marks
 * points, lines and areas to measure. The screen hands it each frame's temperatures
 * (setTemperature: row-major, turned as the image is shown, in the unit the app shows) and the
 * colour of its texts (setTextColor). In REGION_MODE_CENTER it shows the centre's temperature; in
 * the modes 1 point, 2 line and 3 area a tap puts a point, a level line or a square centred where
 * the user touched (the image's centre for a click without a touch) and shows the point's
 * temperature, or the line's or area's max and min. clear() removes the marks. It draws over the
 * image as an ImageView with fitCenter places it, and says the same readings in its
 * contentDescription.
 */
public class TemperatureView extends View {
    public static final int REGION_MODE_CENTER = 0;
    private static final String[] NAMES = {"Centre", "Point", "Line", "Area"};

    private int regionMode = REGION_MODE_CENTER;
    /** Each mark: mode, x, y in image pixels. */
    private final List<int[]> marks = new ArrayList<>();
    private final List<String> readings = new ArrayList<>();
    private float[] temperatures;
    private int imageWidth;
    private int imageHeight;
    private String unit = "";
    private float touchX = -1;
    private float touchY = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TemperatureView(Context context) {
        super(context);
        init();
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setStrokeWidth(2 * density);
    }

    public void setTemperatureRegionMode(int regionMode) {
        this.regionMode = regionMode;
        setClickable(regionMode != REGION_MODE_CENTER); // takes taps only while marking
        update();
    }

    public void clear() {
        marks.clear();
        update();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTemperature(float[] temperatures, int width, int height, String unit) {
        this.temperatures = temperatures;
        imageWidth = width;
        imageHeight = height;
        this.unit = unit;
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (regionMode >= 1 && regionMode <= 3 && temperatures != null) {
            int x = imageWidth / 2, y = imageHeight / 2;
            if (touchX >= 0) {
                x = (int) ((touchX - left()) / scale());
                y = (int) ((touchY - top()) / scale());
            }
            marks.add(new int[]{regionMode, clamp(x, imageWidth), clamp(y, imageHeight)});
            touchX = touchY = -1;
            update();
        }
        return super.performClick();
    }

    /** The marks shown: the centre in centre mode, then the user's. */
    private List<int[]> shown() {
        List<int[]> shown = new ArrayList<>();
        if (regionMode == REGION_MODE_CENTER) shown.add(new int[]{REGION_MODE_CENTER, imageWidth / 2, imageHeight / 2});
        shown.addAll(marks);
        return shown;
    }

    /** Reads each mark shown from the last frame. */
    private void update() {
        readings.clear();
        if (temperatures != null) {
            for (int[] mark : shown()) readings.add(read(mark));
        }
        setContentDescription(TextUtils.join("; ", readings));
        invalidate();
    }

    private String read(int[] mark) {
        int[] box = box(mark);
        float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
        for (int y = box[1]; y <= box[3]; y++) {
            for (int x = box[0]; x <= box[2]; x++) {
                float t = temperatures[y * imageWidth + x];
                max = Math.max(max, t);
                min = Math.min(min, t);
            }
        }
        if (mark[0] <= 1) return NAMES[mark[0]] + " " + format(max);
        return NAMES[mark[0]] + " max " + format(max) + " min " + format(min);
    }

    /** The pixels a mark measures, left, top, right, bottom: one pixel, a line half the image wide, or a square. */
    private int[] box(int[] mark) {
        int half = mark[0] == 2 ? imageWidth / 4 : mark[0] == 3 ? Math.min(imageWidth, imageHeight) / 4 : 0;
        int y = clamp(mark[2], imageHeight), tall = mark[0] == 3 ? half : 0;
        return new int[]{clamp(mark[1] - half, imageWidth), clamp(y - tall, imageHeight),
                clamp(mark[1] + half, imageWidth), clamp(y + tall, imageHeight)};
    }

    private String format(float t) {
        return String.format(Locale.ENGLISH, "%.1f%s", t, unit);
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    private float scale() {
        return Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    private float left() {
        return (getWidth() - imageWidth * scale()) / 2;
    }

    private float top() {
        return (getHeight() - imageHeight * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (temperatures == null || readings.isEmpty()) return;
        List<int[]> shown = shown();
        float s = scale(), d = paint.getStrokeWidth();
        for (int i = 0; i < shown.size(); i++) {
            int[] box = box(shown.get(i));
            float l = left() + box[0] * s, t = top() + box[1] * s, r = left() + (box[2] + 1) * s, b = top() + (box[3] + 1) * s;
            float x = l, y = b + 3 * d + paint.getTextSize(); // an area's reading under it
            paint.setStyle(Paint.Style.STROKE);
            if (shown.get(i)[0] == 3) {
                canvas.drawRect(l, t, r, b, paint);
            } else if (shown.get(i)[0] == 2) {
                canvas.drawLine(l, (t + b) / 2, r, (t + b) / 2, paint);
                y = (t + b) / 2 - 3 * d; // over the line
            } else {
                canvas.drawCircle((l + r) / 2, (t + b) / 2, 3 * d, paint);
                x = (l + r) / 2 + 5 * d; // right of the point
                y = (t + b) / 2 + paint.getTextSize() / 3;
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(readings.get(i), x, y, paint);
        }
    }
}
