/*
 * Draws one vertical gauge bar with two modes. In PRESS mode a fill grows down from the top to
 * show compression depth, against a shaded target band and a marker at the deepest reading. In
 * BREATH mode a fill rises from the bottom to show volume, against a target band and a peak
 * marker. Callers pick a mode with initUpdateCompressCPM or initUpdateBreathVolume, which reset
 * the stored readings, then stream values through the update methods. Only updateCompressionDepth
 * and updateBreathVolume request a redraw. onDraw reads this shared state and picks band
 * positions, scale divisors and marker colours from the manikin age and guideline.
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
import android.util.Log;
import android.view.View;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

/**
 * Has no child views; everything is painted in onDraw from the fields below. The bar fills a strip
 * widthDp pixels wide at the left edge and the scale labels are drawn to its right, so the labels
 * show only when the view is laid out wider than that strip.
 */
public class SingleVerticalView extends View {

    /**
     * Created lazily on the first onDraw and reused afterwards; its colour is reassigned before
     * every shape, so each draw call depends on the setColor just before it.
     */
    private Paint paint;
    private Context context;
    /**
     * Bar width in dp; it is converted to pixels into widthDp only on the first draw, so changing
     * it later has no effect on an already drawn view.
     */
    private int verticalWidth = 40;
    /**
     * Holds the bar width in pixels, derived from verticalWidth; for example 40 dp at densityDpi
     * 320 gives 80.
     */
    private float widthDp;
    private boolean isBystand = true;
    /**
     * Null until initUpdateCompressCPM supplies one; the adult compression branch of onDraw
     * replaces null with AHA_2020 and stores that value back into this field.
     */
    private CPR_GUIDELINE cpr_guideline;
    /**
     * Selects the scale divisor in onDraw: 70 (or 62 with cubeState) for adult depth, 70 for
     * child, 55 for infant, and 800 or 100 for breath volume.
     */
    private HSManikinAge manikinAge = HSManikinAge.Adult;
    /**
     * Chooses compression (PRESS) or breath (BREATH) drawing; every constructor sets PRESS, so
     * onDraw's equals call on it never sees null.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;

    /**
     * Current depth reading; on the adult scale 50 lines up with the 5cm label and 60 with the 6cm
     * label, and values above 2 also switch the top cap to its taller size.
     */
    private int depth = 0;
    /**
     * Deepest reading reported for the current compression, drawn as a 3 dp marker; read only once
     * maxDepthInitState is true.
     */
    private int maxDepth = 0;
    /**
     * False after initUpdateCompressCPM until updateCompressionMaxDepth runs; while false, onDraw
     * draws only the background, target band and labels, with no cap, fill or marker.
     */
    private boolean maxDepthInitState = false;
    /**
     * Colours the top cap: green_100 when true, hs_100 otherwise.
     */
    private boolean recoil = false;

    /**
     * Current breath volume, drawn as a fill rising from the bottom on an 800 scale for adult and
     * child and a 100 scale for infant.
     */
    private int volume = 0;
    /**
     * Peak volume of the current breath, drawn as a 3 dp marker once maxVolumeInitState is set.
     */
    private int maxVolume = 0;
    /**
     * Chooses the peak marker colour, green_100 when true and hs_100 otherwise; the view applies
     * no threshold of its own to volume.
     */
    private boolean volumeScore = false;
    /**
     * Cleared by initUpdateBreathVolume and set by updateBreathMaxVolume; it gates only the peak
     * marker, while the volume fill is always drawn in breath mode.
     */
    private boolean maxVolumeInitState = false;
    /**
     * When true, adult compression uses a 62 divisor and different band fractions; child, infant
     * and breath drawing ignore it.
     */
    private boolean cubeState = false;
    /**
     * Each of the four constructors stores the context through init and starts in PRESS mode with
     * an adult manikin and no guideline, so a view drawn before any initUpdate call shows the
     * adult AHA_2020 band without a fill.
     */
    public SingleVerticalView(Context context) {
        super(context);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * Used when the view is inflated from layout XML; attrs go only to View and no custom
     * attributes are read.
     */
    public SingleVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * The four-argument View constructor exists from API level 21, so this overload can only be
     * used there.
     */
    public SingleVerticalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * Multiplies dp by densityDpi / 160 (DENSITY_DEFAULT); at 480 dpi, 10 dp becomes 30 px. onDraw
     * calls it repeatedly for the 10 dp cap overlap and the 3 dp marker height.
     */
    float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Keeps the context for colour lookups in onDraw; fontScale and the label dimension are
     * instead read from the view's own getResources().
     */
    void init(Context context) {
        this.context = context;
    }

    /**
     * Switches to compression mode and clears depth, maximum depth and recoil, so the old marker
     * stays hidden until updateCompressionMaxDepth is called again. Volume fields are left
     * untouched. It invalidates at once, so the new guideline band shows before any reading
     * arrives.
     */
    public void initUpdateCompressCPM(CPR_GUIDELINE cpr_guideline, HSManikinAge manikinAge, boolean cubeState) {
        depth = 0;
        maxDepth = 0;
        maxDepthInitState = false;
        recoil = false;
        this.isBystand = isBystand;
        this.cpr_guideline = cpr_guideline;
        // Setting PRESS here means calling this after breath mode switches the view back to
        // compression drawing.
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
        this.manikinAge = manikinAge;
        this.cubeState = cubeState;
        // Writes the cube flag to the error log under tag testt on every reset.
        Log.e("testt", "cube state = " + cubeState);

        invalidate();
    }

    /**
     * Switches to breath mode and clears volume, peak and its flag. cpr_guideline and cubeState
     * are kept, and the infant breath branch of onDraw calls equals on cpr_guideline, so a
     * guideline must already have been set for infant breath drawing.
     */
    public void initUpdateBreathVolume(HSManikinAge manikinAge) {
        volume = 0;
        maxVolume = 0;
        maxVolumeInitState = false;
        // With BREATH set, onDraw skips every depth element and draws only the volume gauge.
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.BREATH;
        this.manikinAge = manikinAge;

        invalidate();
    }

    /**
     * Stores the flag without invalidating, so the cap colour changes on the next redraw, normally
     * the next updateCompressionDepth.
     */
    public void updateCompressionRecoil(boolean recoil) {
        this.recoil = recoil;
    }

    /**
     * Stores the peak and turns on depth drawing without redrawing; calling it before
     * updateCompressionDepth makes both appear in the same frame.
     */
    public void updateCompressionMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
        this.maxDepthInitState = true;
    }

    /**
     * The only compression setter that requests a redraw; recoil and maximum-depth values set
     * since the last frame are picked up in the same pass.
     */
    public void updateCompressionDepth(int depth) {
        this.depth = depth;
        // invalidate only schedules onDraw on the UI thread, so several updates within one frame
        // lead to a single redraw; it must be called from that thread.
        invalidate();
    }

    /**
     * Sets the peak and its colour flag together and turns on the marker, without redrawing.
     */
    public void updateBreathMaxVolume(int maxVolume, boolean volumeScore) {
        this.maxVolume = maxVolume;
        this.volumeScore = volumeScore;
        this.maxVolumeInitState = true;
    }

    /**
     * Triggers the redraw that also shows any peak set earlier through updateBreathMaxVolume.
     */
    public void updateBreathVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    /**
     * Draws in layers, each over the previous: background bar, target band, scale labels, then the
     * top cap and depth fill, then the peak marker, so the marker stays visible on top. In breath
     * mode the layers are background, band, labels, volume fill and peak marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built on the first draw because the pixel width needs the display density from the
        // context; later draws reuse both the paint and widthDp.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            widthDp = convertDpToPixel(verticalWidth, context);
        }

        float scale = getResources().getConfiguration().fontScale;
        // getDimensionPixelSize of an sp dimension already includes the user's font scale, so
        // dividing by fontScale keeps the labels near 9 sp at any font setting; 27 px at scale 1.5
        // becomes 18 px.
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_9sp) / scale;


        // common background bar
        paint.setColor(context.getResources().getColor(R.color.black_5));
        // Full-height background in black_5 with 5 px corner radius; every later shape is drawn
        // over it.
        canvas.drawRoundRect(new RectF(0, 0, widthDp,
                getHeight()), 5, 5, paint);

        // Only PRESS and BREATH are handled; any other state leaves just the background bar.
        if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            if (manikinAge.equals(HSManikinAge.Adult)) {
                // This null default exists only in the adult compression path and is stored in the
                // field, so later draws see AHA_2020 too.
                if (cpr_guideline == null) {
                    cpr_guideline = CPR_GUIDELINE.AHA_2020;
                }

                // These five guidelines share a band bounded at 5cm and 6cm.
                if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)
                        || cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)
                        || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {

                    // Fractions of 175 measured up from the bottom: 50/175 equals 20/70, so startY
                    // sits at depth 50 on the 70-based fill scale, and 25/175 equals 10/70,
                    // putting endY at depth 60. With height 700, startY is 500 and endY is 600.
                    float startY = getHeight() - getHeight() * (50f / 175f);
                    float endY = getHeight() - getHeight() * (25f / 175f);

                    // On the 62 scale, 12/62 above the bottom is depth 50, and endY becomes the
                    // bottom edge, so the band runs from depth 50 to the end of the bar.
                    if (cubeState) {
                        startY = getHeight() - getHeight() * (12f / 62f);
                        endY = getHeight() - getHeight() * (0f / 62f);
                    }

                    // Square-cornered black_15 band drawn over the background, from the shallow
                    // bound down to the deep one.
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            endY), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    // drawText takes the baseline, so each label sits to the right of the bar with
                    // a gap of a quarter of its own width, and its baseline a quarter of its width
                    // below the band line.
                    canvas.drawText("5cm", 0 + widthDp + (textPaint.measureText("5cm") / 4), startY + (textPaint.measureText("5cm") / 4), textPaint);

                    // In cube mode the band reaches the bottom, so the 6cm label is placed 2/62
                    // above the bottom, which is depth 60 on the 62 scale, instead of at endY.
                    if (cubeState) {
                        float bottomStartY = getHeight() - getHeight() * (2f / 62f);
                        canvas.drawText("6cm", 0 + widthDp + (textPaint.measureText("6cm") / 4), bottomStartY + (textPaint.measureText("6cm") / 4), textPaint);
                    } else {
                        canvas.drawText("6cm", 0 + widthDp + (textPaint.measureText("6cm") / 4), endY + (textPaint.measureText("6cm") / 4), textPaint);
                    }

                } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    // ARC_2016 gives a band with only a shallow bound: from depth 50 to the bottom
                    // edge, with a single 5cm label.
                    float startY = getHeight() - getHeight() * (50f / 175f);

                    if (cubeState) {
                        startY = getHeight() - getHeight() * (12f / 62f);
                    }

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            getHeight()), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    canvas.drawText("5cm", 0 + widthDp + (textPaint.measureText("5cm") / 4), startY + (textPaint.measureText("5cm") / 4), textPaint);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    // SRFAAC_2018 adult band: 75/175 above the bottom equals 30/70, which is depth
                    // 40, down to depth 60; with height 700 that is y 400 to 600.
                    float startY = getHeight() - getHeight() * (75f / 175f);
                    float endY = getHeight() - getHeight() * (25f / 175f);

                    // Cube mode keeps the 175 denominator in this branch: the band starts 55/175
                    // above the bottom and ends at the bottom edge.
                    if (cubeState) {
                        startY = getHeight() - getHeight() * (55f / 175f);
                        endY = getHeight() - getHeight() * (0f / 175f);
                    }

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            endY), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);

                    // The 4cm label marks the shallow edge of this band.
                    canvas.drawText("4cm", 0 + widthDp + (textPaint.measureText("4cm") / 4), startY + (textPaint.measureText("4cm") / 4), textPaint);

                    if (cubeState) {
                        // In cube mode the 6cm label is placed 5/175 above the bottom instead of
                        // at the band's lower edge.
                        float bottomStartY = getHeight() - getHeight() * (5f / 175f);
                        canvas.drawText("6cm", 0 + widthDp + (textPaint.measureText("6cm") / 4), bottomStartY + (textPaint.measureText("6cm") / 4), textPaint);
                    } else {
                        canvas.drawText("6cm", 0 + widthDp + (textPaint.measureText("6cm") / 4), endY + (textPaint.measureText("6cm") / 4), textPaint);
                    }
                }

                // Cap, fill and marker stay hidden until updateCompressionMaxDepth has run since
                // the last reset.
                if (maxDepthInitState) {

                    // The top cap grows once depth exceeds 2: it is height/10 instead of
                    // height/12, both integer divisions of getHeight(). With height 700 that is 70
                    // versus 58.
                    if (depth > 2) {
                        float startscore = getHeight() / 10;

                        // The cap's colour reports recoil, green_100 when set.
                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                startscore), 5, 5, paint);

                        // The fill grows downward from the top; with height 700, depth 50 reaches
                        // y 500, the top of the 5 to 6 cm band.
                        float depthcount = getHeight() * (depth / 70f);
                        if (cubeState) {
                            depthcount = getHeight() * (depth / 62f);
                        }
                        // Readings too shallow to pass the cap's lowest 10 dp show no fill: the
                        // strip from startscore minus 10 dp to startscore is painted black_5, the
                        // background colour. With height 700 at 320 dpi, startscore is 70 and the
                        // threshold 50, so depth 3 gives 30 and takes this path.
                        if (depthcount < startscore - convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            depthcount = startscore;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        // The fill starts 10 dp above the cap's lower edge, overlapping it, and
                        // ends at the depth level.
                        canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                depthcount), 0, 0, paint);
                    } else {
                        // Same drawing with the shorter cap, used when depth is 2 or less.
                        float startscore = getHeight() / 12;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                startscore), 5, 5, paint);

                        float depthcount = getHeight() * (depth / 70f);
                        if (cubeState) {
                            depthcount = getHeight() * (depth / 62f);
                        }
                        if (depthcount < startscore - convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            depthcount = startscore;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                depthcount), 0, 0, paint);
                    }

                    // Peak colour rule for these five guidelines: green_100 only for 50 to 60
                    // inclusive, hs_100 for anything shallower or deeper.
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)
                            || cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)
                            || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if (maxDepth >= 50 && maxDepth <= 60) {
                            // A separate Paint for the marker leaves the colour of the shared
                            // paint field unchanged.
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            // The marker top uses the same divisor as the fill, so it lines up
                            // with the depth level it reports.
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            // If the 3 dp marker would run past the bottom, it is moved up to end
                            // exactly at the bottom edge. With height 700 at 320 dpi, maxDepth 70
                            // gives 700, and 700 plus 6 px exceeds 700, so the marker starts at
                            // 694.
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            // Same marker in hs_100 when the peak falls outside 50 to 60.
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        // ARC_2016 marks any peak of 50 or more green, with no upper limit.
                        if (maxDepth >= 50) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 adult peaks are green from 40 to 60 inclusive.
                        if (maxDepth >= 40 && maxDepth <= 60) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            if (cubeState) {
                                maxDepthpoint = getHeight() * (maxDepth / 62f);
                            }
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    }
                }

            } else if (manikinAge.equals(HSManikinAge.Child)) {

                // Child drawing always uses the 70 scale and ignores cubeState; these five
                // guidelines share a band from depth 50 to the bottom edge.
                if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)
                        || cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)
                        || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {

                    float startY = getHeight() - getHeight() * (50f / 175f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            getHeight()), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    canvas.drawText("5cm", 0 + widthDp + (textPaint.measureText("5cm") / 4), startY + (textPaint.measureText("5cm") / 4), textPaint);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    // KACPR_2015 child band starts 75/175 above the bottom, depth 40 on the 70
                    // scale, and runs to the bottom, labelled 4cm.
                    float startY = getHeight() - getHeight() * (75f / 175f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            getHeight()), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);

                    canvas.drawText("4cm", 0 + widthDp + (textPaint.measureText("4cm") / 4), startY + (textPaint.measureText("4cm") / 4), textPaint);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    // SRFAAC_2018 child band is bounded on both sides, depth 40 to 50; with height
                    // 700 that is y 400 to 500, labelled 4cm and 5cm.
                    float startY = getHeight() - getHeight() * (75f / 175f);
                    float endY = getHeight() - getHeight() * (50f / 175f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            endY), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);

                    canvas.drawText("4cm", 0 + widthDp + (textPaint.measureText("4cm") / 4), startY + (textPaint.measureText("4cm") / 4), textPaint);

                    float bottomStartY = getHeight() - getHeight() * (50f / 175f);
                    canvas.drawText("5cm", 0 + widthDp + (textPaint.measureText("5cm") / 4), bottomStartY + (textPaint.measureText("5cm") / 4), textPaint);
                }

                // Same cap, fill and marker drawing as the adult path, but always on the 70 scale.
                if (maxDepthInitState) {
                    if (depth > 2) {
                        float startscore = getHeight() / 10;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                startscore), 5, 5, paint);

                        // No cube divisor here, so a child fill for depth 50 reaches 50/70 of the
                        // height in either layout.
                        float depthcount = getHeight() * (depth / 70f);
                        if (depthcount < startscore - convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            depthcount = startscore;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                depthcount), 0, 0, paint);
                    } else {
                        float startscore = getHeight() / 12;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                startscore), 5, 5, paint);

                        float depthcount = getHeight() * (depth / 70f);
                        if (depthcount < startscore - convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            depthcount = startscore;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                depthcount), 0, 0, paint);
                    }

                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)
                            || cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)
                            || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        // Under these five guidelines a child peak of 50 or more is green.
                        if (maxDepth >= 50) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        // KACPR_2015 child peaks are green at 40 or more.
                        if (maxDepth >= 40) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 child peaks are green only from 40 to 50 inclusive.
                        if (maxDepth >= 40 && maxDepth <= 50) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 70f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    }
                }
            } else if (manikinAge.equals(HSManikinAge.Infant)) {
                // Infant depth uses a 55 scale. With SRFAAC_2018 the band runs 5/11 to 3/11 above
                // the bottom; 5/11 equals 25/55, so startY is depth 30 and endY depth 40. With
                // height 550 that is y 300 and 400.
                if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    float startY = getHeight() - getHeight() * (5f / 11f);
                    float endY = getHeight() - getHeight() * (3f / 11f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            endY), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);

                    canvas.drawText("3cm", 0 + widthDp + (textPaint.measureText("3cm") / 4), startY + (textPaint.measureText("3cm") / 4), textPaint);

                    // bottomStartY equals endY, so the 4cm label marks the band's lower edge.
                    float bottomStartY = getHeight() - getHeight() * (3f / 11f);
                    canvas.drawText("4cm", 0 + widthDp + (textPaint.measureText("4cm") / 4), bottomStartY + (textPaint.measureText("4cm") / 4), textPaint);

                    // Unlike the adult and child paths, the infant cap, fill and marker are drawn
                    // inside each guideline branch.
                    if (maxDepthInitState) {
                        if (depth > 2) {
                            float startscore = getHeight() / 10;

                            if (recoil) {
                                paint.setColor(context.getResources().getColor(R.color.green_100));
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.hs_100));
                            }
                            canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                    startscore), 5, 5, paint);

                            // Fill on the 55 scale: with height 550, depth 30 reaches y 300, the
                            // top of the band.
                            float depthcount = getHeight() * (depth / 55f);
                            if (depthcount < startscore - convertDpToPixel(10, context)) {
                                paint.setColor(context.getResources().getColor(R.color.black_5));
                                depthcount = startscore;
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.cigrey));
                            }
                            canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                    depthcount), 0, 0, paint);
                        } else {
                            float startscore = getHeight() / 12;

                            if (recoil) {
                                paint.setColor(context.getResources().getColor(R.color.green_100));
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.hs_100));
                            }
                            canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                    startscore), 5, 5, paint);

                            float depthcount = getHeight() * (depth / 55f);
                            if (depthcount < startscore - convertDpToPixel(10, context)) {
                                paint.setColor(context.getResources().getColor(R.color.black_5));
                                depthcount = startscore;
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.cigrey));
                            }
                            canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                    depthcount), 0, 0, paint);
                        }

                        // Infant SRFAAC_2018 peaks are green from 30 to 40 inclusive.
                        if (maxDepth >= 30 && maxDepth <= 40) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 55f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 55f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    }
                } else {
                    // Any other guideline gives a band from 3/11 above the bottom, which is depth
                    // 40 on the 55 scale, down to the bottom edge, labelled 4cm.
                    float startY = getHeight() - getHeight() * (3f / 11f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, startY, widthDp,
                            getHeight()), paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    canvas.drawText("4cm", 0 + widthDp + (textPaint.measureText("4cm") / 4), startY + (textPaint.measureText("4cm") / 4), textPaint);

                    // Same cap and fill steps as the SRFAAC_2018 infant branch, on the 55 scale.
                    if (maxDepthInitState) {
                        if (depth > 2) {
                            float startscore = getHeight() / 10;

                            if (recoil) {
                                paint.setColor(context.getResources().getColor(R.color.green_100));
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.hs_100));
                            }
                            canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                    startscore), 5, 5, paint);

                            float depthcount = getHeight() * (depth / 55f);
                            if (depthcount < startscore - convertDpToPixel(10, context)) {
                                paint.setColor(context.getResources().getColor(R.color.black_5));
                                depthcount = startscore;
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.cigrey));
                            }
                            canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                    depthcount), 0, 0, paint);
                        } else {
                            float startscore = getHeight() / 12;

                            if (recoil) {
                                paint.setColor(context.getResources().getColor(R.color.green_100));
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.hs_100));
                            }
                            canvas.drawRoundRect(new RectF(0, 0, widthDp,
                                    startscore), 5, 5, paint);

                            float depthcount = getHeight() * (depth / 55f);
                            if (depthcount < startscore - convertDpToPixel(10, context)) {
                                paint.setColor(context.getResources().getColor(R.color.black_5));
                                depthcount = startscore;
                            } else {
                                paint.setColor(context.getResources().getColor(R.color.cigrey));
                            }
                            canvas.drawRoundRect(new RectF(0, 0 + startscore - convertDpToPixel(10, context), widthDp,
                                    depthcount), 0, 0, paint);
                        }

                        // Here any infant peak of 40 or more is green.
                        if (maxDepth >= 40) {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.green_100));
                            // A peak of 55 or more reaches the bottom edge, where the clamp below
                            // keeps the 3 dp marker inside the view.
                            float maxDepthpoint = getHeight() * (maxDepth / 55f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        } else {
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(context.getResources().getColor(R.color.hs_100));
                            float maxDepthpoint = getHeight() * (maxDepth / 55f);
                            float length = maxDepthpoint + convertDpToPixel(3, context);
                            if (length > getHeight()) {
                                maxDepthpoint = getHeight() - convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthpoint, widthDp, maxDepthpoint + convertDpToPixel(3, context)), 0, 0, paint2);
                        }
                    }
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            // Adult and child breath drawing ignores both the guideline and cubeState and uses an
            // 800 scale.
            if (manikinAge.equals(HSManikinAge.Adult) || manikinAge.equals(HSManikinAge.Child)) {

                // Band from 75% to 50% of the height above the bottom, i.e. 600 to 400 on the 800
                // scale; with height 800 the band spans y 200 to 400.
                float startY = getHeight() - getHeight() * (75f / 100f);
                float endY = getHeight() - getHeight() * (50f / 100f);

                paint.setColor(context.getResources().getColor(R.color.black_15));
                canvas.drawRoundRect(new RectF(0, startY, widthDp,
                        endY), 5, 5, paint);

                Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(typefaceText);
                textPaint.setAntiAlias(true);
                textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint.setTextSize(textSize);
                canvas.drawText("600ml", 0 + widthDp + (textPaint.measureText("600ml") / 4), startY + (textPaint.measureText("600ml") / 4), textPaint);
                // The lower label uses endY as its baseline without the quarter-width offset, so
                // its text sits just above the band's lower edge.
                canvas.drawText("400ml", 0 + widthDp + (textPaint.measureText("400ml") / 4), endY, textPaint);

                paint.setColor(context.getResources().getColor(R.color.black_60));

                // The volume fill rises from the bottom edge: with height 800, volume 500 starts
                // at y 300. It reaches the top edge at 800, and nothing limits larger values.
                float volumeStartY = getHeight() - getHeight() * (volume / 800f);
                canvas.drawRoundRect(new RectF(0, volumeStartY, widthDp,
                        getHeight()), 0, 0, paint);

                // The peak marker is drawn after the fill, so it stays visible where the current
                // volume covers it.
                if (maxVolumeInitState) {
                    if (volumeScore) {
                        paint.setColor(context.getResources().getColor(R.color.green_100));
                    } else {
                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                    }

                    // The marker's top edge is at the peak level and it extends 3 dp downward;
                    // unlike the depth marker, no clamp is applied.
                    float maxVolumePoint = getHeight() - getHeight() * (maxVolume / 800f);
                    canvas.drawRoundRect(new RectF(0, maxVolumePoint, widthDp,
                            maxVolumePoint + convertDpToPixel(3, context)), 0, 0, paint);
                }
            } else if (manikinAge.equals(HSManikinAge.Infant)) {
                // Infant breath reads cpr_guideline and uses a 100 scale; SRFAAC_2018 gives a band
                // from 50 down to 30.
                if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    float startY = getHeight() - getHeight() * (50f / 100f);
                    // With height 400, startY is 200 and endY 280.
                    float endY = getHeight() - getHeight() * (30f / 100f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRoundRect(new RectF(0, startY, widthDp,
                            endY), 5, 5, paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    canvas.drawText("50ml", 0 + widthDp + (textPaint.measureText("50ml") / 4), startY + (textPaint.measureText("50ml") / 4), textPaint);
                    canvas.drawText("30ml", 0 + widthDp + (textPaint.measureText("30ml") / 4), endY, textPaint);

                    paint.setColor(context.getResources().getColor(R.color.black_60));

                    // Volume 40 on height 400 starts the fill at y 240, inside the 200 to 280
                    // band.
                    float volumeStartY = getHeight() - getHeight() * (volume / 100f);
                    canvas.drawRoundRect(new RectF(0, volumeStartY, widthDp,
                            getHeight()), 0, 0, paint);

                    if (maxVolumeInitState) {
                        if (volumeScore) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        float maxVolumePoint = getHeight() - getHeight() * (maxVolume / 100f);
                        canvas.drawRoundRect(new RectF(0, maxVolumePoint, widthDp,
                                maxVolumePoint + convertDpToPixel(3, context)), 0, 0, paint);
                    }
                } else {
                    // Any other guideline gives a 70 to 50 band on the same 100 scale; with height
                    // 400 it spans y 120 to 200.
                    float startY = getHeight() - getHeight() * (70f / 100f);
                    float endY = getHeight() - getHeight() * (50f / 100f);

                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRoundRect(new RectF(0, startY, widthDp,
                            endY), 5, 5, paint);

                    Typeface typefaceText = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(typefaceText);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textSize);
                    canvas.drawText("70ml", 0 + widthDp + (textPaint.measureText("70ml") / 4), startY + (textPaint.measureText("70ml") / 4), textPaint);
                    canvas.drawText("50ml", 0 + widthDp + (textPaint.measureText("50ml") / 4), endY, textPaint);

                    paint.setColor(context.getResources().getColor(R.color.black_60));

                    float volumeStartY = getHeight() - getHeight() * (volume / 100f);
                    canvas.drawRoundRect(new RectF(0, volumeStartY, widthDp,
                            getHeight()), 0, 0, paint);

                    // As in the other breath branches, the marker colour comes only from the
                    // volumeScore passed in, not from any threshold checked in this view.
                    if (maxVolumeInitState) {
                        if (volumeScore) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        float maxVolumePoint = getHeight() - getHeight() * (maxVolume / 100f);
                        canvas.drawRoundRect(new RectF(0, maxVolumePoint, widthDp,
                                maxVolumePoint + convertDpToPixel(3, context)), 0, 0, paint);
                    }
                }
            }
        }
    }

}
