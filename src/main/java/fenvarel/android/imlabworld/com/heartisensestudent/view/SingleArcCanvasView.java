/*
 * Draws a 240-degree arc gauge whose content depends on the mode set by the initUpdate methods.
 * Each update method only stores a value and calls invalidate, and onDraw rebuilds the picture
 * from the stored fields every time. Each frame draws a grey background arc, then the layers of
 * the current mode, then that mode's elapsed seconds as m:ss. Call the initUpdate method of a mode
 * before its updates, because it sets the mode and resets that mode's values. The breath hand-off
 * flag is never reset and keeps its value until set again. Updates go through invalidate, so they
 * belong on the UI thread.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

import java.util.ArrayList;

/**
 * Arc gauge of the live CPR screen. The arc spans 240 degrees, open at the bottom, matching the
 * rate arrow laid over it (110 CPM straight up, 2.4 degrees per CPM, clamped at +-120 degrees).
 * PRESS mode shows the 100-120 CPM band, whether the current push is deep enough, and the
 * compression time. BREATH mode shows the breath timer (one degree per position, 0 to 240) with a
 * segment per breath coloured by its state, and the breath time. HANDSOFFTIME mode fills the arc
 * over the 30 s hands-off timeout. Every update method redraws.
 */
public class SingleArcCanvasView extends View {

    /** Start of the arc in canvas degrees (0 is 3 o'clock, clockwise); 270 is straight up. */
    private static final float ARC_START = 150f;
    private static final float ARC_SWEEP = 240f;
    /** Positions of the breath timer; one degree of arc each. */
    private static final int BREATH_TIMER_MAX = 240;
    /** Seconds after which the slot ends on hands-off time. */
    private static final int HAND_OFF_TIMEOUT = 30;

    private Paint paint;
    private TextPaint textPaint;
    /**
     * Kept to look up screen density and colours in onDraw.
     */
    private Context context;
    /** Arc thickness in dp. */
    private int arcWidth = 14;

    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    private boolean compressValidate = false;
    private int compressionTime = 0;

    private boolean breathValidate = false;
    private int breathVolumeTime = 0;
    private int breathTimer = 0;
    /** True when the breath phase follows compressions, so its timer also counts hands-off time. */
    private boolean breathHandOffState = false;
    /** One {startPos, curPos, state} per breath, indexed by the caller's draw index. */
    private ArrayList<int[]> breathSegments = new ArrayList<>();

    private int handOffTime = 0;

    public SingleArcCanvasView(Context context) {
        super(context);
        init(context);
    }

    public SingleArcCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleArcCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
    }

    float convertDpToPixel(float dp, Context context) {
        // Scales dp by densityDpi over 160: at 320 dpi, 14 dp becomes 28 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Starts the compression display. The gauge is the same for every manikin age.
     */
    public void initUpdateCompressionCPM(HSManikinAge manikinAge) {
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
        compressValidate = false;
        compressionTime = 0;
        invalidate();
    }

    /**
     * Starts the breath display and clears the breath segments of the previous phase.
     */
    public void initUpdateBreathVolume(HSManikinAge manikinAge) {
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.BREATH;
        breathValidate = false;
        breathVolumeTime = 0;
        breathTimer = 0;
        // Segments from the last breath phase are dropped here, so each phase starts with an empty
        // arc.
        breathSegments.clear();
        invalidate();
    }

    public void initUpdateBreathHandOffState(boolean breathHandOffState) {
        this.breathHandOffState = breathHandOffState;
        invalidate();
    }

    public void initUpdateHandOffTime(HSManikinAge manikinAge) {
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.HANDSOFFTIME;
        handOffTime = 0;
        invalidate();
    }

    public void updateCompressValidate(boolean compressValidate) {
        this.compressValidate = compressValidate;
        invalidate();
    }

    /** Seconds of compressions. */
    public void updateCompressionTime(int compressionTime) {
        this.compressionTime = compressionTime;
        invalidate();
    }

    /** Seconds of the breath phase. */
    public void updateBreathVolumeTime(int breathVolumeTime) {
        this.breathVolumeTime = breathVolumeTime;
        invalidate();
    }

    public void updateBreathValidate(boolean breathValidate) {
        this.breathValidate = breathValidate;
        invalidate();
    }

    /**
     * Sets breath drawIdx to run from startPos to curPos (timer positions) with state 0 bad,
     * 1 good or 2 uncalibrated. A later call with the same index replaces the segment.
     */
    public void updateBreathVolumeState(int drawIdx, int startPos, int curPos, int state) {
        // Pads the list with nulls up to drawIdx: index 3 on an empty list adds three nulls and
        // then fills slot 3.
        while (breathSegments.size() <= drawIdx) {
            breathSegments.add(null);
        }
        breathSegments.set(drawIdx, new int[]{startPos, curPos, state});
        invalidate();
    }

    /** Position 0 to 240 of the breath timer. */
    public void updateBreathTimer(int breathTimer) {
        // Values outside the range are clamped: -5 becomes 0 and 300 becomes 240.
        this.breathTimer = Math.max(0, Math.min(BREATH_TIMER_MAX, breathTimer));
        invalidate();
    }

    /** Seconds of hands-off time. */
    public void updateHandOffTime(int handOffTime) {
        this.handOffTime = handOffTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paints are made on the first draw and reused after that.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        float strokeWidth = convertDpToPixel(arcWidth, context);
        paint.setStrokeWidth(strokeWidth);

        // The arc sits in the largest square centred in the view, inside half a stroke.
        float size = Math.min(getWidth(), getHeight()) - strokeWidth;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        RectF arcRect = new RectF(left, top, left + size, top + size);
        // A thin ring inside the main arc shows whether the current push or breath is detected.
        float inset = strokeWidth * 1.5f;
        RectF innerRect = new RectF(arcRect.left + inset, arcRect.top + inset, arcRect.right - inset, arcRect.bottom - inset);

        paint.setColor(color(R.color.black_5));
        // The full grey arc is drawn first so that every mode's layers cover it.
        canvas.drawArc(arcRect, ARC_START, ARC_SWEEP, false, paint);

        int seconds;
        if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            // The timer arc is drawn in hs_100 while hands-off time is counted and in black_15
            // otherwise.
            paint.setColor(color(breathHandOffState ? R.color.hs_100 : R.color.black_15));
            // One degree per timer position: a timer of 60 fills the first 60 degrees from
            // ARC_START.
            canvas.drawArc(arcRect, ARC_START, breathTimer * ARC_SWEEP / BREATH_TIMER_MAX, false, paint);
            for (int[] segment : breathSegments) {
                // Null padding slots and segments that are empty or run backward are not drawn.
                if (segment == null || segment[1] <= segment[0]) {
                    continue;
                }
                // State 1 draws green_100, state 0 draws hs_100, and any other value draws cigrey.
                paint.setColor(color(segment[2] == 1 ? R.color.green_100 : segment[2] == 0 ? R.color.hs_100 : R.color.cigrey));
                // The segment {30, 90, 1} starts at 180 degrees, the 9 o'clock point, and sweeps
                // 60 degrees over the timer arc.
                canvas.drawArc(arcRect, ARC_START + segment[0] * ARC_SWEEP / BREATH_TIMER_MAX,
                        (segment[1] - segment[0]) * ARC_SWEEP / BREATH_TIMER_MAX, false, paint);
            }
            drawValidRing(canvas, innerRect, strokeWidth, breathValidate);
            seconds = breathVolumeTime;
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
            paint.setColor(color(R.color.hs_100));
            // Fills in proportion to the 30 s timeout: 15 s sweeps 120 degrees, and from 30 s on
            // the whole arc is filled.
            canvas.drawArc(arcRect, ARC_START, Math.min(handOffTime, HAND_OFF_TIMEOUT) * ARC_SWEEP / HAND_OFF_TIMEOUT, false, paint);
            seconds = handOffTime;
        } else {
            // 100 to 120 CPM: 24 degrees either side of straight up.
            paint.setColor(color(R.color.green_100));
            // At 2.4 degrees per CPM, 10 CPM either side of 110 makes 24 degrees, so the band runs
            // from 246 to 294.
            canvas.drawArc(arcRect, 270f - 24f, 48f, false, paint);
            drawValidRing(canvas, innerRect, strokeWidth, compressValidate);
            seconds = compressionTime;
        }

        // Elapsed time, m:ss, in the opening at the bottom of the arc.
        textPaint.setColor(color(R.color.cigrey));
        textPaint.setTextSize(strokeWidth * 1.2f);
        // For example, 75 s shows as 1:15, and 65 s shows as 1:05 because of the zero padding.
        String time = (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
        // The baseline sits one stroke above the bottom of the arc's square, inside the open gap.
        canvas.drawText(time, getWidth() / 2f, arcRect.bottom - strokeWidth, textPaint);
    }

    private void drawValidRing(Canvas canvas, RectF innerRect, float strokeWidth, boolean valid) {
        // The ring is drawn at a third of the arc thickness, and the full width is restored
        // afterwards on the shared paint.
        paint.setStrokeWidth(strokeWidth / 3f);
        paint.setColor(color(valid ? R.color.green_100 : R.color.black_15));
        canvas.drawArc(innerRect, ARC_START, ARC_SWEEP, false, paint);
        paint.setStrokeWidth(strokeWidth);
    }

    private int color(int resId) {
        // Reads the colour through the context's resources without a theme.
        return context.getResources().getColor(resId);
    }
}
