/*
 * Draws a polyrhythm as a custom view with a thin track across the vertical centre, a dashed line
 * on the right edge, one row of beat bars above the track and one below, and a cursor at the
 * progress fraction of the width. Callers push state through update, and onDraw then runs the draw
 * helpers, which share one RectF and the size captured in onSizeChanged. Bars sit evenly at i *
 * width / count, and the first bar of each row is longer and reaches the track. Single taps go
 * through a gesture detector, are mapped to the nearest bar of the tapped row and are reported to
 * the activity given to registerOnClick.
 */
package com.belvato.polyrhythm.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.belvato.polyrhythm.MainActivity;
import com.belvato.polyrhythm.R;

public class RhythmVisualizer extends View implements GestureDetector.OnGestureListener {

    /**
     * Every *_IN_DP size, and the DISTANCE constants below, is in dp and is multiplied by
     * displayDensity when drawn; at density 2 the 3 dp track is 6 px tall.
     */
    private static float PROGRESS_BAR_CORNER_RADIUS_IN_DP = 1;
    private static float PROGRESS_BAR_HEIGHT_IN_DP = 3;

    private static float PROGRESS_CURSOR_HEIGHT_IN_DP = 16;
    private static float PROGRESS_CURSOR_WIDTH_IN_DP = 5;
    private static float PROGRESS_CURSOR_CORNER_RADIUS_IN_DP = 1;

    private static float BEAT_BAR_WIDTH_IN_DP = 4;
    private static float BEAT_BAR_CORNER_RADIUS_IN_DP = 1;

    private static float END_BOUNDARY_BAR_WIDTH_IN_DP = 5;

    /**
     * First bars run from 16 dp off the outer border to the centre line; later bars start 26 dp in
     * and stop 14 dp short of the centre, so at density 2 on a 200 px tall view the first top bar
     * spans y 32 to 100 and the others y 52 to 72.
     */
    private static float FIRST_BAR_DISTANCE_TO_VIEW_BORDER = 16;
    private static float FIRST_BAR_DISTANCE_TO_CENTER = 0;
    private static float MIDDLE_BARS_DISTANCE_TO_CENTER = PROGRESS_BAR_HEIGHT_IN_DP + 11;
    private static float MIDDLE_BARS_DISTANCE_TO_VIEW_BORDER = PROGRESS_BAR_HEIGHT_IN_DP + 23;

    private int viewWidthInPx = -1;
    private int viewHeightInPx = -1;
    private float displayDensity;

    /**
     * Fraction of the width reached by the cursor: 0.25 on a 1000 px view puts it at 250 px.
     */
    private float progress = 0;
    /**
     * Null until the first update; until then only the track and end line are drawn and taps are
     * not reported.
     */
    private RhythmSetting rhythmSetting;

    private Paint defaultBarPaint;
    private Paint disabledBarPaint;
    private Paint filledBarPaint;

    private Paint endBoundaryBarPaint;
    private Path endBoundaryBarPath;

    /**
     * One rectangle shared by every draw helper, so each helper sets all four sides before drawing
     * with it.
     */
    private RectF rectF;

    /**
     * Stays null until registerOnClick, and taps are dropped while it is.
     */
    private MainActivity mainActivity;

    private GestureDetectorCompat mDetector;


    public RhythmVisualizer(Context context){
        super(context);
        init();
    }

    public RhythmVisualizer(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    /**
     * Density is read before initializeDrawObjects because the end line's stroke width is scaled
     * by it there.
     */
    private void init(){
        this.displayDensity = getResources().getDisplayMetrics().density;

        initializeDrawObjects();

        mDetector = new GestureDetectorCompat(getContext(),this);
    }

    private void initializeDrawObjects(){
        this.defaultBarPaint = new Paint();
        this.defaultBarPaint.setStyle(Paint.Style.FILL);
        this.defaultBarPaint.setColor(getResources().getColor(R.color.defaultBarColor));

        this.disabledBarPaint = new Paint();
        this.disabledBarPaint.setStyle(Paint.Style.FILL);
        this.disabledBarPaint.setColor(getResources().getColor(R.color.disabledBarColor));

        this.filledBarPaint = new Paint();
        this.filledBarPaint.setStyle(Paint.Style.FILL);
        this.filledBarPaint.setColor(getResources().getColor(R.color.filledtBarColor));

        this.endBoundaryBarPaint = new Paint();
        this.endBoundaryBarPaint.setStyle(Paint.Style.STROKE);
        this.endBoundaryBarPaint.setColor(getResources().getColor(R.color.defaultBarColor));
        // Dashes and gaps of 20 px each, not scaled by density.
        this.endBoundaryBarPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 20));
        this.endBoundaryBarPaint.setStrokeWidth(this.displayDensity * END_BOUNDARY_BAR_WIDTH_IN_DP);
        this.endBoundaryBarPath = new Path();

        this.rectF = new RectF(0,0,0,0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.viewWidthInPx = w;
        this.viewHeightInPx = h;
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread; the redraw then
     * happens on the UI thread.
     */
    public void update(RhythmSetting rhythmSetting, float progress){
        this.rhythmSetting = rhythmSetting;
        this.progress = progress;
        postInvalidate();
    }

    public void registerOnClick(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(this.viewWidthInPx < 0 || this.viewHeightInPx < 0){
            return;
        }

        // Draw long progress bar
        drawProgressBar(canvas);

        // Draw end boundary
        drawEndBoundaryBar(canvas);

        // The track and end line need only the view size, so they are drawn before this check;
        // bars and cursor need the rhythm.
        if(this.rhythmSetting == null){
            return;
        }

        // Draw top bars
        drawTopBar(canvas);

        // Draw bottom bars
        drawBottomBar(canvas);

        // Draw progress bar cursor
        drawProgressBarCursor(canvas);
    }

    private void drawProgressBar(Canvas canvas){
        float left = 0;
        float right = this.viewWidthInPx;
        // viewHeightInPx/2 is integer division, so on a 101 px tall view the centre is 50; the
        // track extends half its scaled height above and below it.
        float top = this.viewHeightInPx/2 - this.PROGRESS_BAR_HEIGHT_IN_DP * this.displayDensity / 2 ;
        float bottom = this.viewHeightInPx/2 + this.PROGRESS_BAR_HEIGHT_IN_DP * this.displayDensity / 2;
        float rx = this.PROGRESS_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;
        float ry = this.PROGRESS_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;

        this.rectF.left = left;
        this.rectF.top = top;
        this.rectF.right = right;
        this.rectF.bottom = bottom;
        canvas.drawRoundRect(this.rectF, rx, ry, this.defaultBarPaint);
    }

    /**
     * Drawn after both rows, so the cursor paints over any bar it crosses.
     */
    private void drawProgressBarCursor(Canvas canvas){
        // The cursor is centred on progress * width, so at 0 or 1 half of it lies past the view
        // edge.
        this.rectF.left = this.progress * this.viewWidthInPx - this.PROGRESS_CURSOR_WIDTH_IN_DP * this.displayDensity / 2;
        this.rectF.top = this.viewHeightInPx/2 - this.PROGRESS_CURSOR_HEIGHT_IN_DP * this.displayDensity / 2;
        this.rectF.right = this.rectF.left + this.PROGRESS_CURSOR_WIDTH_IN_DP * this.displayDensity;
        this.rectF.bottom = this.rectF.top + this.PROGRESS_CURSOR_HEIGHT_IN_DP * this.displayDensity;

        float rx = this.PROGRESS_CURSOR_CORNER_RADIUS_IN_DP * this.displayDensity;
        float ry = this.PROGRESS_CURSOR_CORNER_RADIUS_IN_DP * this.displayDensity;
        canvas.drawRoundRect(this.rectF, rx, ry, this.filledBarPaint);
    }

    private void drawEndBoundaryBar(Canvas canvas){
        this.endBoundaryBarPath.reset();
        this.endBoundaryBarPath.moveTo(this.viewWidthInPx, 0);
        this.endBoundaryBarPath.lineTo(this.viewWidthInPx, this.viewHeightInPx);
        canvas.drawPath(this.endBoundaryBarPath, this.endBoundaryBarPaint);
    }

    private void drawTopBar(Canvas canvas){
        int topBarCount = this.rhythmSetting.getTopCount();
        for(int i = 0; i< topBarCount; i++){
            if(i == 0){
                this.rectF.left = 0;
                this.rectF.top = this.FIRST_BAR_DISTANCE_TO_VIEW_BORDER * this.displayDensity;
                this.rectF.right = this.rectF.left + this.BEAT_BAR_WIDTH_IN_DP * this.displayDensity;
                this.rectF.bottom = this.viewHeightInPx / 2 - this.FIRST_BAR_DISTANCE_TO_CENTER * this.displayDensity;
            }else{
                // All-int arithmetic truncates: with a 1000 px width and 3 bars, bar 1 starts at
                // 333 and bar 2 at 666; shouldLightUp recomputes the same positions.
                this.rectF.left = i * this.viewWidthInPx / topBarCount;
                this.rectF.top = this.MIDDLE_BARS_DISTANCE_TO_VIEW_BORDER * this.displayDensity;
                this.rectF.right = this.rectF.left + this.BEAT_BAR_WIDTH_IN_DP * this.displayDensity;
                this.rectF.bottom = this.viewHeightInPx / 2 - this.MIDDLE_BARS_DISTANCE_TO_CENTER * this.displayDensity;
            }

            // Disabled is checked last, so it overrides the lit colour.
            Paint colorPaint = this.defaultBarPaint;
            if(this.shouldLightUp(i * this.viewWidthInPx / topBarCount)){
                colorPaint = this.filledBarPaint;
            }
            if(this.rhythmSetting.isDisabled(true, i)){
                colorPaint = this.disabledBarPaint;
            }

            float rx = this.BEAT_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;
            float ry = this.BEAT_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;
            canvas.drawRoundRect(this.rectF, rx, ry, colorPaint);
        }
    }

    /**
     * Mirrors drawTopBar below the centre line, using the bottom count and isDisabled(false, i).
     */
    private void drawBottomBar(Canvas canvas){
        int bottomBarCount = this.rhythmSetting.getBottomCount();
        for(int i = 0; i< bottomBarCount; i++){
            if(i == 0){
                this.rectF.left = 0;
                this.rectF.top = this.viewHeightInPx / 2 + this.FIRST_BAR_DISTANCE_TO_CENTER * this.displayDensity;
                this.rectF.right = this.rectF.left + this.BEAT_BAR_WIDTH_IN_DP * this.displayDensity;
                this.rectF.bottom = this.viewHeightInPx - this.FIRST_BAR_DISTANCE_TO_VIEW_BORDER * this.displayDensity;
            }else{
                this.rectF.left = i * this.viewWidthInPx / bottomBarCount;
                this.rectF.top = this.viewHeightInPx / 2 + this.MIDDLE_BARS_DISTANCE_TO_CENTER * this.displayDensity;
                this.rectF.right = this.rectF.left + this.BEAT_BAR_WIDTH_IN_DP * this.displayDensity;
                this.rectF.bottom = this.viewHeightInPx - this.MIDDLE_BARS_DISTANCE_TO_VIEW_BORDER * this.displayDensity;
            }

            Paint colorPaint = this.defaultBarPaint;
            if(this.shouldLightUp(i * this.viewWidthInPx / bottomBarCount)){
                colorPaint = this.filledBarPaint;
            }
            if(this.rhythmSetting.isDisabled(false, i)){
                colorPaint = this.disabledBarPaint;
            }

            float rx = this.BEAT_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;
            float ry = this.BEAT_BAR_CORNER_RADIUS_IN_DP * this.displayDensity;
            canvas.drawRoundRect(this.rectF, rx, ry, colorPaint);
        }
    }

    // A bar lights up when the cursor has passed it and no other bar lies between it and the cursor
    private boolean shouldLightUp(float left){
        // With width 1000, top bars at 0, 333, 666 and bottom bars at 0, 250, 500, 750, a cursor
        // at 550 lights the bar at 500 (gap 50, none smaller) but not the one at 333, because 50 <
        // 217.
        float cursorInPx = this.progress * this.viewWidthInPx;
        if (cursorInPx < left) return false;

        float closestGap = cursorInPx - left;

        int topBarCount = this.rhythmSetting.getTopCount();
        for(int i = 0; i< topBarCount; i++){
            float currentGap = cursorInPx - i * this.viewWidthInPx / topBarCount;
            // The comparison is strict, so bars at the same x, such as both first bars at 0, light
            // together, and a bar exactly under the cursor (gap 0) stays lit.
            if(currentGap > 0 && currentGap<closestGap){
                return false;
            }
        }

        int bottomBarCount = this.rhythmSetting.getBottomCount();
        for(int i = 0; i< bottomBarCount; i++){
            float currentGap = cursorInPx - i * this.viewWidthInPx / bottomBarCount;
            if(currentGap > 0 && currentGap<closestGap){
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Events the detector handles are consumed; the rest fall back to the default View
        // handling.
        if (this.mDetector.onTouchEvent(e)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture; without consuming the down event this view would not
        // get the later up event and onSingleTapUp would never fire.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float clickX = e.getX();
        float clickY = e.getY();
        boolean isTopBar = true;

        // Taps on or below the centre line go to the bottom row.
        if (clickY >= this.viewHeightInPx / 2) {
            isTopBar = false;
        }

        // Until the first update there is no rhythm, so the tap is consumed but not reported.
        if (this.rhythmSetting == null) {
            return true;
        }

        int bottomBarsCount = this.rhythmSetting.getBottomCount();
        int topBarsCount = this.rhythmSetting.getTopCount();

        int barCount = bottomBarsCount;
        if (isTopBar) {
            barCount = topBarsCount;
        }
        // The tap is rounded to the nearest bar index and accepted only within 25 dp of that bar's
        // left edge: width 1000, 4 bars, density 2, tap at 480 gives round(1.92) = 2 and |480 -
        // 500| = 20 < 50, so bar 2 is reported; a tap at 900 rounds to 4, not a valid index, and
        // is ignored.
        int closestBarId = Math.round(clickX / (this.viewWidthInPx / barCount));
        if (closestBarId < barCount && Math.abs(clickX - (closestBarId * (this.viewWidthInPx / barCount))) < this.displayDensity * 25) {
            if (this.mainActivity != null) {
                this.mainActivity.barClicked(isTopBar, closestBarId);
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are not handled, so onTouchEvent passes them on to the default View
        // handling.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
