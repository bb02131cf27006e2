/*
 * Draws a battery dashboard: a translucent outer ring, a gradient progress sweep laid over it, an
 * inner ring with a filled centre dot, a needle from the centre and a short radial tick at the
 * progress end. It fills the base view's hooks. initView builds the paints and colours once, and
 * initArcRect derives the rectangles and gradients from the bounds it is given. drawArc and
 * drawProgressArc read that state on each draw, so initArcRect must have run before them. The
 * inherited isSuccess flag picks the success or error colour set in every drawing step, and each
 * setter changes a paint or size and then calls postInvalidate.
 */
package com.dorritro.lib.ui.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dorritro.lib.ui.R;

/**
 * 仪表盘
 */
public class DashboardBatteryView extends BaseDashboardView {

    //默认外圆环与内圆环的间距
    private static final int DEFAULT_ARC_SPACING = 15;
    //默认外圆环宽度
    private static final int DEFAULT_OUTER_ARC_WIDTH = 40;
    //默认内圆环宽度
    private static final int DEFAULT_INNER_ARC_WIDTH = 8;
    //默认外圆环颜色
    private static final int DEFAULT_OUTER_ARC_COLOR = Color.argb(80, 255, 255, 255);
    //默认内圆环颜色
    private static final int DEFAULT_INNER_ARC_COLOR = Color.argb(80, 255, 255, 255);
    //默认进度条颜色
    private static final int DEFAULT_PROGRESS_ARC_COLOR = Color.argb(200, 255, 255, 255);
    //默认进度圆点半径
    private static final float DEFAULT_PROGRESS_POINT_RADIUS = 12f;
    //默认进度圆点颜色
    private static final int DEFAULT_PROGRESS_POINT_COLOR = Color.WHITE;
    //默认大刻度宽度
    private static final float DEFAULT_LARGE_CALIBRATION_WIDTH = 2f;
    //默认大刻度颜色
    private static final int DEFAULT_LARGE_CALIBRATION_COLOR = Color.argb(200, 255, 255, 255);
    //默认小刻度宽度
    private static final float DEFAULT_SMALL_CALIBRATION_WIDTH = 0.5f;
    //默认小刻度颜色
    private static final int DEFAULT_SMALL_CALIBRATION_COLOR = Color.argb(100, 255, 255, 255);
    //默认刻度文字颜色
    private static final int DEFAULT_CALIBRATION_TEXT_TEXT_COLOR = Color.WHITE;
    //默认刻度文字大小
    private static final float DEFAULT_CALIBRATION_TEXT_TEXT_SIZE = 10;
    //外圆环与内圆环的间距
    private float mArcSpacing;
    //外圆环画笔
    private Paint mPaintOuterArc;
    //内圆环画笔
    private Paint mPaintInnerArc;
    //内实心圆
    private Paint mPaintInnerCircle;
    //外圆环颜色
    private int mOuterArcColor;
    //进度条颜色
    private int mProgressArcColor;
    //进度圆点半径
    private float mProgressPointRadius;
    //进度圆点
    private Paint mPaintProgressPoint;
    //进度指示线
    private Paint mPaintProgressLine;
    //大刻度画笔
    protected Paint mPaintLargeCalibration;
    //小刻度画笔
    protected Paint mPaintSmallCalibration;
    //刻度文字画笔
    protected Paint mPaintCalibrationText;
    //刻度之间的数字画笔
    protected Paint mPaintCalibrationBetweenText;
    //弧形区域
    private RectF mRectOuterArc,mRectOuterArc2,mRectOuterArc3;
    /**
     * mRectInnerArc and mRectCenterArc are inset from mRectOuterArc by 70% and 30% of mRadius; all
     * these rectangles stay null until initArcRect runs.
     */
    private RectF mRectInnerArc, mRectCenterArc;
    //刻度开始和结束位置
    private float mCalibrationStart, mCalibrationEnd;
    //刻度文字开始位置
    private float mCalibrationTextStart;
    //进度圆点位置
    private float[] mProgressPointPosition,mProgressPointPosition2,mProgressPointPosition3;
    /**
     * Each array holds one x,y pair written by PathMeasure.getPosTan in drawProgressArc; they are
     * allocated once in initView and reused on every draw, so no arrays are allocated while
     * drawing.
     */
    private float[] mProgressCenterPointPosition;

    /**
     * The first colour of each success/error pair paints the inner ring, centre dot and needle,
     * and the second paints the end tick; isSuccess picks the pair at draw time.
     */
    private int successCurrentColor, successCurrentColor2, errorCurrentColor, errorCurrentColor2, currentColor;

    /**
     * Built in initArcRect rather than initView because a SweepGradient needs the view centre,
     * which depends on mWidth and mHeight.
     */
    private SweepGradient successLinearGradient, errorLinearGradient;

    public DashboardBatteryView(Context context) {
        // Chains to the three-argument constructor with no attributes and default style 0.
        this(context,null);
    }

    public DashboardBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DashboardBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The DEFAULT_ sizes are in dp and are converted to pixels here, so they scale with screen
        // density.
        mArcSpacing = dp2px(DEFAULT_ARC_SPACING);
        mOuterArcColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc_bg);
        mProgressArcColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc);
        mProgressPointRadius = dp2px(DEFAULT_PROGRESS_POINT_RADIUS);

        mPaintOuterArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterArc.setStrokeWidth(dp2px(DEFAULT_OUTER_ARC_WIDTH));
        mPaintOuterArc.setStyle(Paint.Style.STROKE);

        mPaintInnerArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintInnerArc.setStrokeWidth(dp2px(DEFAULT_INNER_ARC_WIDTH));
        mPaintInnerArc.setColor(ContextCompat.getColor(getContext(), R.color.ui_progress_arc));
        mPaintInnerArc.setStyle(Paint.Style.STROKE);

        mPaintInnerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintInnerCircle.setColor(ContextCompat.getColor(getContext(), R.color.ui_progress_arc));
        mPaintInnerCircle.setStyle(Paint.Style.FILL);

        mPaintProgressLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgressLine.setStyle(Paint.Style.FILL);
        mPaintProgressLine.setStrokeWidth(dp2px(8));
        mPaintProgressLine.setColor(ContextCompat.getColor(getContext(), R.color.ui_progress_arc));

        mPaintProgressPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgressPoint.setStyle(Paint.Style.FILL);
        mPaintProgressPoint.setColor(DEFAULT_PROGRESS_POINT_COLOR);

        mPaintLargeCalibration = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLargeCalibration.setStrokeWidth(dp2px(DEFAULT_LARGE_CALIBRATION_WIDTH));
        mPaintLargeCalibration.setColor(DEFAULT_LARGE_CALIBRATION_COLOR);

        mPaintSmallCalibration = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSmallCalibration.setStrokeWidth(dp2px(DEFAULT_SMALL_CALIBRATION_WIDTH));
        mPaintSmallCalibration.setColor(DEFAULT_SMALL_CALIBRATION_COLOR);

        mPaintCalibrationText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCalibrationText.setTextAlign(Paint.Align.CENTER);
        mPaintCalibrationText.setTextSize(sp2px(DEFAULT_CALIBRATION_TEXT_TEXT_SIZE));
        mPaintCalibrationText.setColor(DEFAULT_CALIBRATION_TEXT_TEXT_COLOR);

        mPaintCalibrationBetweenText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCalibrationBetweenText.setTextAlign(Paint.Align.CENTER);
        mPaintCalibrationBetweenText.setTextSize(sp2px(DEFAULT_CALIBRATION_TEXT_TEXT_SIZE));
        mPaintCalibrationBetweenText.setColor(DEFAULT_CALIBRATION_TEXT_TEXT_COLOR);

        mProgressPointPosition = new float[2];
        mProgressPointPosition2 = new float[2];
        mProgressPointPosition3 = new float[2];
        mProgressCenterPointPosition = new float[2];

        // mPaintValue comes from the base view; only its text size is set here, to 48sp.
        mPaintValue.setTextSize(sp2px(48));

        currentColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc);
        successCurrentColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc);
        successCurrentColor2 = ContextCompat.getColor(getContext(), R.color.ui_progress_arc2);
        errorCurrentColor = ContextCompat.getColor(getContext(), R.color.ui_progress_arc_error);
        errorCurrentColor2 = ContextCompat.getColor(getContext(), R.color.ui_progress_arc_error2);
    }

    @Override
    protected void initArcRect(float startX, float startY, float endX, float endY) {

        // The sweep starts at 3 o'clock and runs clockwise, so with stops at 0.4 and 0.9 the first
        // colour fills 0° to 144°, blends into the second up to 324°, and the second fills the
        // rest.
        successLinearGradient = new SweepGradient(mWidth / 2f, mHeight / 2f,
                new int[]{ContextCompat.getColor(getContext(), R.color.ui_progress_arc_start),
                        ContextCompat.getColor(getContext(), R.color.ui_progress_arc_end)}, new float[]{0.4f, 0.9f});
        // The error gradient uses the same centre and stops, so switching isSuccess only changes
        // the colours.
        errorLinearGradient = new SweepGradient(mWidth / 2f, mHeight / 2f,
                new int[]{ContextCompat.getColor(getContext(), R.color.ui_progress_arc_error_start),
                        ContextCompat.getColor(getContext(), R.color.ui_progress_arc_error_end)}, new float[]{0.4f, 0.9f});

        //设置外圆环矩形范围
        mRectOuterArc = new RectF(startX + padding, startY + padding, endX - padding, endY - padding);
        // Expanded by halfTick on every side. Its arc end point is the outer tip of the radial tick
        // that marks the progress end.
        mRectOuterArc2 = new RectF(startX + padding - halfTick, startY + padding - halfTick, endX - padding + halfTick, endY - padding + halfTick);
        // Shrunk by halfTick on every side, so its arc end point is the inner tip of the same tick.
        // With halfTick = 25dp the tick is 50dp long and centred on the outer arc.
        mRectOuterArc3 = new RectF(startX + padding + halfTick, startY + padding + halfTick, endX - padding - halfTick, endY - padding - halfTick);
        //初始化内矩形
        initInnerRect();
    }

    /**
     * 初始化内矩形
     */
    private void initInnerRect() {
        //设置内带有刻度圆环的范围
        float value = 70 * mRadius / 100f;
        // With mRadius = 200 px the inset is 70 * 200 / 100 = 140 px on every side, so the inner
        // ring's radius is the outer arc's radius minus 140.
        mRectInnerArc = new RectF(mRectOuterArc.left + value, mRectOuterArc.top + value,
                mRectOuterArc.right - value, mRectOuterArc.bottom - value);
        // The same radius gives a 60 px inset here; the needle ends on this smaller circle.
        value = 30 * mRadius / 100f;
        mRectCenterArc = new RectF(mRectOuterArc.left + value, mRectOuterArc.top + value,
                mRectOuterArc.right - value, mRectOuterArc.bottom - value);
        //初始化刻度开始和结束的位置
        mCalibrationStart = mRectOuterArc.top + mArcSpacing - mPaintInnerArc.getStrokeWidth() / 2;
        // Calibration y values are measured at the top of the circle before rotation: the tick
        // spans one inner-ring stroke width, and its label baseline sits a further 13dp lower.
        mCalibrationEnd = mCalibrationStart + mPaintInnerArc.getStrokeWidth();
        mCalibrationTextStart = mCalibrationEnd + dp2px(13);
    }

    @Override
    protected void drawText(Canvas canvas, int progress, String message, String charging) {
    }

    @Override
    protected void drawImg(Canvas canvas, int progress, String message, String charging) {
    }

    @Override
    protected void drawArc(Canvas canvas, float arcStartAngle, float arcTotalAngle) {
        //绘制最外层圆环
        mPaintOuterArc.setColor(mOuterArcColor);
        // drawProgressArc leaves a gradient shader on this same paint, so clearing it here is what
        // makes the background ring use mOuterArcColor instead of the last progress gradient.
        mPaintOuterArc.setShader(null);
        canvas.drawArc(mRectOuterArc, arcStartAngle, arcTotalAngle, false, mPaintOuterArc);

        //绘制内层圆环
        mPaintInnerArc.setColor(isSuccess ? successCurrentColor : errorCurrentColor);
        // Drawn as a full 360° circle, whatever start and sweep angles the base view passes in.
        canvas.drawArc(mRectInnerArc, 0, 360, false, mPaintInnerArc);

        //实心圆
        mPaintInnerCircle.setColor(isSuccess ? successCurrentColor : errorCurrentColor);
        // A filled 12dp dot, centred on the same point that the needle in drawProgressArc starts
        // from.
        canvas.drawCircle(mWidth / 2f, mWidth / 2f, dp2px(12), mPaintInnerCircle);
    }

    /**
     * 绘制刻度
     *
     * @param currentAngle 当前进度角
     */
    private void drawCalibration(Canvas canvas, float currentAngle) {

        //没有大刻度时直接返回
        if (mLargeCalibrationNumber == 0) {
            // With no large ticks there is no period to divide by below, so nothing is drawn.
            return;
        }
        canvas.save();
        //设置起始角度
        canvas.rotate(currentAngle - 270, mRadius, mRadius);
        //每个大刻度周期内的刻度数
        int totalCalibrationEndNumber = mLargeBetweenCalibrationNumber + 1;
        // With mLargeBetweenCalibrationNumber = 4 the period is 5, so i = 0, 5 and 10 draw large
        // ticks using labels 0, 1 and 2, and every other index draws a small tick.
        for (int i = 0; i < mCalibrationTotalNumber; i++) {
            if (i % totalCalibrationEndNumber == 0) {
                //绘制大刻度
                canvas.drawLine(mRadius, mCalibrationStart, mRadius, mCalibrationEnd, mPaintLargeCalibration);
                int index = i / totalCalibrationEndNumber;
                // This guard lets the label array be shorter than the number of large ticks; any
                // large tick without a label is drawn bare.
                if (null != mCalibrationNumberText && mCalibrationNumberText.length > index) {
                    String text = String.valueOf(mCalibrationNumberText[index]);
                    //绘制大刻度文字
                    canvas.drawText(text, mRadius, mCalibrationTextStart, mPaintCalibrationText);
                }
            } else {
                //绘制小刻度
                canvas.drawLine(mRadius, mCalibrationStart, mRadius, mCalibrationEnd, mPaintSmallCalibration);
            }
            //继续旋转
            canvas.rotate(mSmallCalibrationBetweenAngle, mRadius, mRadius);
        }
        // Restoring the canvas undoes both the start rotation and every step rotation made in the
        // loop.
        canvas.restore();
    }

    /**
     * 绘制大刻度之间的文字
     *
     * @param currentAngle 当前进度角
     */
    private void drawableCalibrationBetweenText(Canvas canvas, float currentAngle) {

        if (null != mCalibrationBetweenText && mCalibrationBetweenText.length != 0) {
            canvas.save();
            //设置起始角度
            canvas.rotate(currentAngle - 270 + mLargeCalibrationBetweenAngle / 2f, mRadius, mRadius);
            //绘制大刻度之间的文字
            int drawNumber = Math.min(mLargeCalibrationNumber - 1, mCalibrationBetweenText.length);
            for (int i = 0; i < drawNumber; i++) {
                String text = mCalibrationBetweenText[i];
                canvas.drawText(text, mRadius, mCalibrationTextStart, mPaintCalibrationBetweenText);
                canvas.rotate(mLargeCalibrationBetweenAngle, mRadius, mRadius);
            }
            canvas.restore();
        }
    }

    @Override
    protected void drawProgressArc(Canvas canvas, float startAngle, float arcCurrentAngle) {

        // A zero sweep draws no progress, needle or tick, and the stored point arrays keep their
        // values from the last draw.
        if (arcCurrentAngle == 0) {
            return;
        }
        //绘制进度条
        Path path = new Path();
        Path path2 = new Path();
        Path path3 = new Path();
        Path path4 = new Path();
        // The four arcs share the same start and sweep but use different rectangles, so their end
        // points lie at the same angle on four different radii.
        path.addArc(mRectOuterArc, startAngle, arcCurrentAngle);
        path2.addArc(mRectOuterArc2, startAngle, arcCurrentAngle);
        path3.addArc(mRectOuterArc3, startAngle, arcCurrentAngle);
        path4.addArc(mRectCenterArc, startAngle, arcCurrentAngle);
        PathMeasure measure = new PathMeasure(path, false);
        PathMeasure measure2 = new PathMeasure(path2, false);
        PathMeasure measure3 = new PathMeasure(path3, false);
        PathMeasure measure4 = new PathMeasure(path4, false);
        // Sampling at the full path length gives the end point of each arc, which is where the
        // progress stops.
        measure.getPosTan(measure.getLength(), mProgressPointPosition, null);
        measure2.getPosTan(measure2.getLength(), mProgressPointPosition2, null);
        measure3.getPosTan(measure3.getLength(), mProgressPointPosition3, null);
        measure4.getPosTan(measure4.getLength(), mProgressCenterPointPosition, null);
        if (isSuccess) {
            mPaintOuterArc.setShader(successLinearGradient);
        } else {
            mPaintOuterArc.setShader(errorLinearGradient);
        }
        // This uses the outer ring's paint and stroke width, so the progress sweep exactly covers
        // the background ring drawn in drawArc.
        canvas.drawPath(path, mPaintOuterArc);
        // The needle and end tick are skipped when the progress end point has an x or y of exactly
        // 0.
        if (mProgressPointPosition[0] == 0 || mProgressPointPosition[1] == 0) {
            return;
        }
        mPaintProgressPoint.setColor(ContextCompat.getColor(getContext(), R.color.ui_progress_arc_white));
        mPaintProgressLine.setColor(isSuccess ? successCurrentColor : errorCurrentColor);
        // The needle runs from the centre dot to the progress angle on mRectCenterArc, in the
        // first colour of the pair.
        canvas.drawLine(mWidth / 2f, mWidth / 2f, mProgressCenterPointPosition[0], mProgressCenterPointPosition[1], mPaintProgressLine);
        mPaintProgressLine.setColor(isSuccess ? successCurrentColor2 : errorCurrentColor2);
        // The tick runs from the end of the halfTick-expanded arc to the end of the
        // halfTick-shrunk arc, crossing the outer ring radially, in the second colour.
        canvas.drawLine(mProgressPointPosition2[0], mProgressPointPosition2[1], mProgressPointPosition3[0], mProgressPointPosition3[1], mPaintProgressLine);
    }

    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    /**
     * Drawable 转 Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = dp2px(48);
        int height = dp2px(48);
        // The bitmap is always a 48dp square, whatever the drawable's own size; a drawable that is
        // not opaque gets ARGB_8888 to keep its alpha, and an opaque one gets the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 设置外圆环与内圆环的间距
     */
    public void setArcSpacing(float arcSpacing) {
        // mArcSpacing is read only in initInnerRect, so the new spacing moves the calibration
        // positions only after initArcRect runs again.
        mArcSpacing = dp2px(arcSpacing);
        postInvalidate();
    }

    /**
     * 设置外层圆环画笔属性
     */
    public void setOuterArcPaint(float outerArcWidth, int outerArcColor) {
        // The width is shared with the progress sweep, which is drawn with the same paint, but the
        // colour applies only to the background ring because drawArc sets it there.
        mPaintOuterArc.setStrokeWidth(dp2px(outerArcWidth));
        mOuterArcColor = outerArcColor;
        postInvalidate();
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressArcColor(int progressArcColor) {
        mProgressArcColor = progressArcColor;
        postInvalidate();
    }

    /**
     * 设置进度圆点画笔属性
     */
    public void setProgressPointPaint(float progressPointRadius, int progressPointColor) {
        mProgressPointRadius = dp2px(progressPointRadius);
        mPaintProgressPoint.setColor(progressPointColor);
        postInvalidate();
    }

    /**
     * 设置大刻度画笔属性
     */
    public void setLargeCalibrationPaint(float largeCalibrationWidth, int largeCalibrationColor) {
        // The large-tick paint is used only by drawCalibration; the width is given in dp.
        mPaintLargeCalibration.setStrokeWidth(dp2px(largeCalibrationWidth));
        mPaintLargeCalibration.setColor(largeCalibrationColor);
        postInvalidate();
    }

    /**
     * 设置小刻度画笔属性
     */
    public void setSmallCalibrationPaint(float smallCalibrationWidth, int smallCalibrationColor) {
        // The small-tick paint is also used only by drawCalibration; the width is given in dp.
        mPaintSmallCalibration.setStrokeWidth(dp2px(smallCalibrationWidth));
        mPaintSmallCalibration.setColor(smallCalibrationColor);
        postInvalidate();
    }

    /**
     * 设置刻度文字画笔属性
     */
    public void setCalibrationTextPaint(float calibrationTextSize, int calibrationTextColor) {
        // The size is in sp and is converted to pixels for the large-tick labels.
        mPaintCalibrationText.setTextSize(sp2px(calibrationTextSize));
        mPaintCalibrationText.setColor(calibrationTextColor);
        postInvalidate();
    }

    /**
     * 设置刻度之间文字的画笔属性
     */
    public void setCalibrationBetweenTextPaint(float calibrationBetweenTextSize, int calibrationBetweenTextColor) {
        // The size is in sp and is converted to pixels for the labels drawn between large ticks.
        mPaintCalibrationBetweenText.setTextSize(sp2px(calibrationBetweenTextSize));
        mPaintCalibrationBetweenText.setColor(calibrationBetweenTextColor);
        postInvalidate();
    }


    /**
     * padding insets the outer arc rect from the bounds passed to initArcRect. halfTick is half
     * the length of the progress end tick.
     */
    private float padding = dp2px(16);
    private float halfTick = dp2px(25);

    public void setCurrentColor(int currentColor) {
        // The argument is a colour resource id, not a colour value; it is resolved through
        // ContextCompat before being stored.
        this.currentColor = ContextCompat.getColor(getContext(), currentColor);;
    }
}
