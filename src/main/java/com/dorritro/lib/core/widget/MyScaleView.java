/*
 * Draws a horizontal progress bar: the filled part, from the left, gets a two-colour gradient, the
 * rest gets a flat background colour, and evenly spaced divider lines cross both. XML attributes
 * set the range, colours and sizes. initView then picks one of three layouts by zeroing the sizes
 * of the parts it will not draw: numbered labels with ticks above the bar, a pointer bitmap riding
 * above the fill end, or the bar alone. onMeasure and onDraw stack the same size fields
 * vertically, so both depend on which fields are zero. Progress is set directly or animated
 * through setProgressAnime.
 */
package com.dorritro.lib.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorritro.lib.core.R;

public class MyScaleView extends View {
    public static final int INIT_VALUE=999999;
    private Paint rulerPaint, scalePaint, textPaint,grandientPaint;
    private Bitmap pointBitmap;
    private int start = 0;
    private int end = 100;
    private int average = 5;
    private ValueAnimator mAnim;
    private boolean needScalePaintText = false;
    private float pointWidth = 0;
    private float pointHeight = 0;
    private int[] colors = new int[]{0xFFFF4639, 0xFFCDD513};
    private int scaleBackgroundColor = 0xFFFF4539;

    /**
     * Field initializers run after the View super constructor, so getContext() already works here.
     * initView may later zero these values for the chosen layout.
     */
    private float scaleWidth = getDpValue(1);
    private float interval = getDpValue(1.5f);
    private float otherInterval = getDpValue(3.8f);
    private float grandientWidth = getDpValue(0.5f);
    private float progress=20.0f;
    /**
     * Count of tick spaces in the labelled layout. initView and setAverage keep it at five per
     * label gap.
     */
    private int maxColorNumber=20;
    /**
     * The bar is cut into this many equal segments, so onDraw draws maxScaleNumber - 1 divider
     * lines.
     */
    private int maxScaleNumber=48;
    private float viewHeight;
    private float scaleHeight;
    private float textSize;
    private int pointerId;

    public MyScaleView(Context context) {
        this(context, null);
    }

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The other two constructors come here, so every view reads its attributes (their
        // defaults without XML) and initView sets up the paints that onDraw uses.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.MyScaleView);
        start = typedArray.getInt(R.styleable.MyScaleView_start, 0);
        end= typedArray.getInt(R.styleable.MyScaleView_end, 100);
        average = typedArray.getInt(R.styleable.MyScaleView_average, 5);
        needScalePaintText=typedArray.getBoolean(R.styleable.MyScaleView_need_scale,false);
        viewHeight=typedArray.getDimension(R.styleable.MyScaleView_view_height,getDpValue(21.5f));
        scaleHeight=typedArray.getDimension(R.styleable.MyScaleView_scale_height,getDpValue(6.6f));
        textSize=typedArray.getDimension(R.styleable.MyScaleView_text_size,getDpValue(7.7f));
        scaleBackgroundColor=typedArray.getColor(R.styleable.MyScaleView_background_color,0xFFFF4639);
        colors[0]=typedArray.getColor(R.styleable.MyScaleView_start_color, 0xFFFF4639);
        colors[1]=typedArray.getColor(R.styleable.MyScaleView_end_color, 0xFF3CDF5F);
        // INIT_VALUE marks a missing point_icon. pointBitmap stays null when initView cannot
        // decode the id.
        pointerId=typedArray.getResourceId(R.styleable.MyScaleView_point_icon,INIT_VALUE);
        progress=typedArray.getFloat(R.styleable.MyScaleView_progress, 0);
        maxScaleNumber=typedArray.getInteger(R.styleable.MyScaleView_maxScale_number, 48);
        initView();
        typedArray.recycle();
    }

    public MyScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView() {
        // Five tick spaces per label gap: average 5 gives 25 spaces, and every fifth tick sits
        // under a label.
        maxColorNumber = average * 5;

        rulerPaint = new Paint();
        rulerPaint.setColor(scaleBackgroundColor);
        rulerPaint.setStyle(Paint.Style.FILL);
        rulerPaint.setAntiAlias(true);

        scalePaint = new Paint();
        scalePaint.setColor(getContext().getResources().getColor(R.color.scale_text));
        scalePaint.setStrokeWidth(scaleWidth);
        scalePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.scale_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        grandientPaint = new Paint();
        grandientPaint.setColor(getResources().getColor(R.color.scale_bg));
        grandientPaint.setStrokeWidth(getDpValue(0.5f));
        grandientPaint.setAntiAlias(true);


        pointBitmap=BitmapFactory.decodeResource(getResources(),pointerId);
        if(pointBitmap!=null){
            pointHeight=pointBitmap.getHeight();
            pointWidth=pointBitmap.getWidth();
        }
        // Without labels, the label and tick row sizes are zeroed. The drawing and measuring
        // formulas always add them, so they collapse to the pointer or bare-bar layout.
        if(needScalePaintText==false){
            otherInterval=0;
            textSize=0;
            scaleHeight=0;
            scaleWidth=0;
        }
        // The pointer is drawn only without labels. Zeroing its size otherwise keeps the bar from
        // leaving room for it.
        if(needScalePaintText==true||pointBitmap==null){
            pointHeight=0;
            pointWidth=0;
        }
        // Bare bar: with no gap either, every offset above the bar is zero, so its top sits at y =
        // 0.
        if(needScalePaintText==false&&pointBitmap==null){
            interval=0;
        }
        // Clamps the XML progress into [start, end]. The setters below do not clamp again.
        if(progress<start){
            progress=start;
        }
        if(progress>end){
            progress=end;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);
        // Default of 144dp, kept for UNSPECIFIED. AT_MOST adds the padding plus the label overhang
        // or the pointer width.
        int width = (int) getDpValue(144);
        float height = viewHeight;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthValue;
                break;
            case MeasureSpec.AT_MOST:
                if(needScalePaintText){
                    width = (int) (getPaddingLeft() + width + textSize + getPaddingRight());
                }else{
                    if(pointBitmap==null){
                        width = getPaddingLeft() + width + getPaddingRight();
                    }else{
                        width = (int) (getPaddingLeft() + width + pointWidth + getPaddingRight());
                    }
                }
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightValue;
                break;
            case MeasureSpec.AT_MOST:
                if(needScalePaintText){
                    // Sums the stacked rows in onDraw's order: labels, interval, ticks,
                    // otherInterval, then the bar.
                    height = (int) (getPaddingTop() + textSize + height + interval + otherInterval + scaleHeight + getPaddingBottom());
                }else{
                    if(pointBitmap==null){
                        height = (int) (getPaddingTop() + height + getPaddingBottom());
                    }else{
                        // otherInterval was zeroed by initView in this layout, so the bar starts
                        // right under the pointer height.
                        height = (int) (getPaddingTop() + height + otherInterval + pointHeight + getPaddingBottom());
                    }
                }
            break;
        }
        setMeasuredDimension(width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(needScalePaintText) {
            for (int i = 0; i <= average; i++) {
                canvas.save();
                // The value uses integer division of the range: 0..100 with average 5 gives 0, 20,
                // ..., 100, while 0..10 with average 3 gives 0, 3, 6, 9. x starts at two thirds of
                // textSize and steps by (width - 2*textSize)/average, and textPaint centres each
                // label on it.
                canvas.drawText(start + (end - start) / average * i + "" , textSize/3* 2 + i * ((getWidth() - textSize * 2) / average), textSize, textPaint);
            }
            for (int i = 0; i <= maxColorNumber; i++) {
                canvas.save();
                // Every fifth tick falls on a label's x and spans the full scaleHeight. The others
                // start 3.3dp lower, so they are shorter.
                if (i % 5 == 0) {
                    canvas.drawLine(textSize/3* 2 + i * ((getWidth() - textSize * 2) / maxColorNumber), textSize + interval, textSize/3* 2 + i * ((getWidth() - textSize * 2) / maxColorNumber), textSize + interval + scaleHeight, scalePaint);
                } else {
                    canvas.drawLine(textSize/3* 2  + i * ((getWidth() - textSize * 2) / maxColorNumber), textSize + interval + getDpValue(3.3f), textSize/3* 2  + i * ((getWidth() - textSize * 2) / maxColorNumber), textSize + interval + scaleHeight, scalePaint);
                }
            }
        }
        if(pointBitmap!=null&&needScalePaintText==false){
            // textSize and scaleWidth are zero here, so x = fraction * (width - pointWidth) and
            // the bitmap's centre lands on the fill end. Example: width 300, pointWidth 20,
            // halfway progress gives a left edge of 140 and a centre of 150, matching 10 + 140 for
            // the fill end below.
            canvas.drawBitmap(pointBitmap,textSize/3*2+(progress-start)/(end-start)*(getWidth()-pointWidth-textSize*2+scaleWidth),0,null);
        }
        // The gradient spans the whole view width rather than the filled length, so a given x
        // always gets the same colour and a short fill shows only colours near colors[0].
        rulerPaint.setShader(new LinearGradient(0, 0, getWidth(), viewHeight, colors, null, Shader.TileMode.CLAMP));
        // Filled part: runs from the track start for (progress - start)/(end - start) of the track
        // length. Its top is the sum of the rows above it, which are zero for parts not drawn.
        canvas.drawRect(pointWidth/2+textSize/3*2,textSize + pointHeight + interval + scaleHeight + otherInterval,pointWidth/2+textSize/3*2+(progress-start)/(end-start)*(getWidth()-pointWidth-textSize*2+scaleWidth), textSize + pointHeight + interval + scaleHeight + otherInterval + viewHeight, rulerPaint);
        // Clearing the shader makes the remainder use rulerPaint's flat colour,
        // scaleBackgroundColor.
        rulerPaint.setShader(null);
        canvas.drawRect(pointWidth/2+textSize/3*2+(progress-start)/(end-start)*(getWidth()-pointWidth-textSize*2+scaleWidth),textSize + pointHeight + interval + scaleHeight + otherInterval,pointWidth/2+textSize/3*2+(getWidth()-pointWidth-textSize*2+scaleWidth), textSize + pointHeight + interval + scaleHeight + otherInterval + viewHeight, rulerPaint);
        for(int i=1;i<maxScaleNumber;i++) {
            canvas.save();
            // With i from 1 to maxScaleNumber - 1, the lines split the track into equal parts and
            // none falls on either edge.
            canvas.drawLine(pointWidth/2+textSize/3*2+(getWidth()-pointWidth-textSize*2)*i/maxScaleNumber,textSize + pointHeight + interval + scaleHeight + otherInterval,pointWidth/2+textSize/3*2+i*((getWidth()-pointWidth-textSize*2)/maxScaleNumber), textSize + pointHeight + interval + scaleHeight + otherInterval + viewHeight, grandientPaint);
        }
    }

    private float getDpValue(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Only redraws. progress is not re-clamped to the new range, and the same holds for setEnd.
     */
    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    public void setEnd(int end) {
        this.end = end;
        invalidate();
    }

    /**
     * Recomputes maxColorNumber so the ticks stay five per label gap.
     */
    public void setAverage(int average) {
        this.average = average;
        maxColorNumber = average * 5;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Calls invalidate only, so the measured size from the last layout pass stays. The same holds
     * for setScaleHeight and setTextSize.
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        invalidate();
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
        invalidate();
    }

    /**
     * onDraw uses textSize for offsets and draws through textPaint, so both are updated.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * postInvalidate lets the animator, or any other thread, call this. The value is not clamped.
     */
    public synchronized void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public float getProgress(){
        return progress;
    }
    public int getStart(){
        return start;
    }
    public int getEnd(){
        return end;
    }
    public int getAverage(){
        return average;
    }
    /**
     * INIT_VALUE means "go to start". Targets above end are capped, but values below start pass
     * through.
     */
    public synchronized void setProgressAnime(float progressValue){
        if(mAnim==null){
            mAnim= new ValueAnimator();
        }
        if(progressValue==INIT_VALUE){
            progressValue=start;
        }
        if(progressValue>end){
            progressValue=end;
        }
        // Animates from the current progress, so a call mid-animation stops the previous one where
        // it had reached and starts from there.
        mAnim.cancel();
        // The new animator replaces the cancelled one and feeds each frame through setProgress
        // over 1000 ms.
        mAnim = ValueAnimator.ofFloat(getProgress(),progressValue);
        mAnim.setRepeatCount(0);
        mAnim.setDuration(1000);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                setProgress(currentValue);
            }
        });
        mAnim.start();
    }
}
