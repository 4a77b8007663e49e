/*
 * Draws a horizontally scrollable chart of compression cycles, one rounded depth bar per cycle on
 * a time axis, inside an Android View. Callers hand in the student records with
 * updateMainStudentData and updateDetailStudentData, then call updateCycleIndex. That call parses
 * the cycle list, works out the time span, sizes the view width and asks for a redraw. onDraw
 * parses the same list again and paints reference lines, second labels, coloured bars, warning
 * triangles, the handoff block and a closing "End" column. onMeasure reports the width from
 * updateCycleIndex together with a height taken from the parent's constraints.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphView extends View {
    /**
     * Set by updateCycleIndex. When true, a bar turns green with recoil of at most 1 cm and depth
     * of at least 5 cm; when false, depth must also be at most 6 cm.
     */
    private boolean bystandrd;
    /**
     * Density-independent pixels per second. Every x position is seconds times this value,
     * converted to pixels, so 1 second spans 50 dp.
     */
    private float DATA_POINT_SCALE = 50f;
    /**
     * Measured width in pixels. It stays 300 until updateCycleIndex sets it to the time span plus
     * 3 seconds, scaled.
     */
    private float width = 300;
    /**
     * Measured height in pixels, rewritten on every onMeasure pass.
     */
    private float height = 300;
    private Paint paint;
    private List<StudentDetailDbbHelper> studentDetailDbbHelperList;
    private StudentMainDbHelper studentMainDbHelper;
    private Context context;
    private int cycleIndex=0;
    /**
     * Start time of the first cycle, end time including handoff, and the span between them, all in
     * seconds. Each cycle's start has graphStartPoint subtracted, so the first bar sits at x = 0.
     */
    private float graphStartPoint=0,graphEndPoint=0,graphSizePoint=0;
    private  ArrayList<Integer> cycleStartPointArrayList=new ArrayList<>();


    public GraphView(Context context) {
        super(context);
        init(context);
    }

    public GraphView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor funnels here so the context is kept for the resource lookups and dp
     * conversions done while drawing.
     */
    void init(Context context) {
        this.context = context;
    }

    /**
     * Stores the record as given; nothing in this view reads it while drawing.
     */
    public void updateMainStudentData(StudentMainDbHelper studentMainDbHelper) {
        this.studentMainDbHelper = studentMainDbHelper;
        //Write without any calculation
    }

    /**
     * A non-null list is what enables drawing in onDraw. Element cycleIndex must exist before
     * updateCycleIndex or onDraw reads its handoff time.
     */
    public void updateDetailStudentData(List<StudentDetailDbbHelper> studentDetailDbbHelperList) {
        this.studentDetailDbbHelperList = studentDetailDbbHelperList;
    }

    /**
     * Must run after updateDetailStudentData, since it reads the list at cycleIndex; a null list
     * or an index outside it throws here. The width it computes only takes effect on the next
     * measure pass.
     */
    public void updateCycleIndex(int cycleIndex, boolean byStandard) {
        this.cycleIndex = cycleIndex;
        this.bystandrd = byStandard;


        // Both stay -1 if parsing fails, so the span then comes only from the handoff time added
        // below.
        double graphStartTime = -1, graphEndTime = -1;
        // Cycle data is hardcoded here
        String cyclesStr="[{\"startTimeValue\":1.7410000562667847,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":10,\"maxDepthValue\":70},{\"startTimeValue\":2.315999984741211,\"endTimeValue\":0.5,\"recoilDepthValue\":11,\"maxDepthValue\":70},{\"startTimeValue\":2.8410000801086426,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":11,\"maxDepthValue\":70},{\"startTimeValue\":3.3910000324249268,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":0,\"maxDepthValue\":70},{\"startTimeValue\":3.9660000801086426,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":4.565999984741211,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":5.165999889373779,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":5.716000080108643,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":6.315999984741211,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":6.915999889373779,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":7.466000080108643,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":1,\"maxDepthValue\":70},{\"startTimeValue\":8.065999984741211,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":8.640999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":9.241000175476074,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":9.815999984741211,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":10.390999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":11.015999794006348,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":11.590999603271484,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":12.166000366210938,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":12.765999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":13.366000175476074,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":13.916000366210938,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":14.465999603271484,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":6,\"maxDepthValue\":70},{\"startTimeValue\":15.015999794006348,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":15.565999984741211,\"endTimeValue\":0.42500001192092896,\"recoilDepthValue\":0,\"maxDepthValue\":70}]";
        try {
            // The time span runs from the first cycle's start to the last cycle's start plus its
            // duration. In the list shown that is 1.741 s to 15.566 + 0.425 = 15.991 s.
            JSONArray cycles = new JSONArray(cyclesStr);
            if (cycles.length() > 0) {
                JSONObject firstCycle = cycles.getJSONObject(0);
                graphStartTime = firstCycle.getDouble("startTimeValue");
                // A first object holding a single key takes the span from that cycle alone. The
                // objects shown carry four keys, so the last-cycle branch is taken.
                if (firstCycle.length() == 1) {
                    graphEndTime = graphStartTime + firstCycle.getDouble("endTimeValue");
                } else {
                    JSONObject lastCycle = cycles.getJSONObject(cycles.length() - 1);
                    graphEndTime = lastCycle.getDouble("startTimeValue") + lastCycle.getDouble("endTimeValue");
                }
            }
        } catch (Exception e) {
            Log.i("Graph", e.toString());
        }
        // Handoff time extends the span past the last cycle so the handoff block fits before the
        // end column.
        graphEndTime += studentDetailDbbHelperList.get(cycleIndex).hand_off_time;
        graphStartPoint = (float) graphStartTime;
        graphEndPoint = (float) graphEndTime;

        // With the shown list and a handoff of 2 s, the span is 15.991 + 2 - 1.741 = 16.25 s.
        graphSizePoint = (float) (graphEndTime - graphStartTime);
        // Three extra seconds leave room for the end column. With a span of 16.25 s the width is
        // (16.25 + 3) * 50 = 962.5 dp, converted to pixels.
        width = AokSenseLib.convertDpToPixel((graphSizePoint + 3) * DATA_POINT_SCALE, context);
        invalidate();
    }

    /**
     * Builds a closed triangle whose base is centred on (cx, cy), with its apex pointing up
     * (smaller y) or down.
     */
    private Path drawTrianglePath(float cx, float cy, boolean isUp) {

        float side = AokSenseLib.convertDpToPixel(8f, context);
        // 0.865 approximates √3/2, so the 8 dp triangle is close to equilateral with a height of
        // about 6.9 dp.
        float deltaY = 0.865f * side;
        float deltaX = side / 2;
        if (isUp) {
            Path path = new Path();
            path.moveTo(cx, cy);
            path.lineTo(cx - deltaX, cy);
            path.lineTo(cx, cy - deltaY);
            path.lineTo(cx + deltaX, cy);
            path.lineTo(cx, cy);
            return path;
        } else {
            Path path = new Path();
            path.moveTo(cx, cy);
            path.lineTo(cx - deltaX, cy);
            path.lineTo(cx, cy + deltaY);
            path.lineTo(cx + deltaX, cy);
            path.lineTo(cx, cy);
            return path;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("Graph", "Start Graph");
        float topPadding = AokSenseLib.convertDpToPixel(15f, context);
        float bottomPadding = AokSenseLib.convertDpToPixel(15f, context);

        // Bars, lines and the end column use this height. The 15 dp padding below holds the
        // seconds labels, drawn at the full view height.
        float bodyHeight = getHeight() - topPadding - bottomPadding;

        float density = getResources().getConfiguration().fontScale;
        float pixels = getResources().getDimensionPixelSize(R.dimen.text_size_12sp);
        // The sp dimension already includes the user's font scale. Dividing by fontScale gives
        // roughly the 12sp size at scale 1, so labels do not grow with system font settings.
        float textSize = (float) ((pixels) / density);

        Typeface boldtypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(boldtypeface);
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.cigrey));
        textPaint.setTextSize(textSize);

        ArrayList<Float> arrayList = new ArrayList<>();
        ArrayList<Float> arrayList1 = new ArrayList<>();

        // The Paint is created once and reused across draws. Each drawing step sets its own colour
        // before use.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }


        // The rows sit at 1/7, 5/7 and 6/7 of the body. A bar's y is bodyHeight * value / 70, so
        // values 10, 50 and 60 land exactly on these rows, which are labelled 1cm, 5cm and 6cm.
        float row1y, row7y, row8y;
        row1y = bodyHeight * 0.142857143f;
        row7y = bodyHeight * 0.714285714f;
        row8y = bodyHeight * 0.857142857f;

        if (studentDetailDbbHelperList != null) {

            // The end column starts 8 dp after the last second of the span and ends at the view
            // width from updateCycleIndex. For a 16.25 s span that is 820.5 dp to 962.5 dp.
            float strChargeColStartX = AokSenseLib.convertDpToPixel(((graphSizePoint) * DATA_POINT_SCALE + 8f), context);
            float strChargeColEndX = AokSenseLib.convertDpToPixel(((graphSizePoint + 3) * DATA_POINT_SCALE), context);

            paint.setColor(context.getResources().getColor(R.color.black_60));
            // An alpha of 76 out of 255 draws the column at about 30 percent opacity.
            paint.setAlpha(76);

            canvas.drawRoundRect(new RectF(strChargeColStartX, 0, strChargeColEndX, bodyHeight), 5f, 5f, paint);

            float strokeWidth = AokSenseLib.convertDpToPixel(1f, context);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            paint.setColor(context.getResources().getColor(R.color.black_30));

            // The three reference lines span the whole view width at the 1cm, 5cm and 6cm rows.
            canvas.drawLine(0, row1y, getWidth(), row1y, paint);
            canvas.drawLine(0, row7y, getWidth(), row7y, paint);
            canvas.drawLine(0, row8y, getWidth(), row8y, paint);


            // The cast applies before the division, so a 16.25 s span gives 16 / 5 = 3 labels,
            // "5", "10" and "15", at 250, 500 and 750 dp.
            int seriesCount = (int) graphSizePoint / 5;
            for (int i = 0; i < seriesCount; i++) {
                canvas.drawText(String.valueOf((i + 1) * 5), AokSenseLib.convertDpToPixel((i + 1) * 5 * DATA_POINT_SCALE, context), getHeight(), textPaint);
            }


            // Each depth bar is 8 dp wide, and triangles are centred on the bar's midpoint.
            float cycleLength = AokSenseLib.convertDpToPixel(8f, context);

            try {

                String arr="[{\"startTimeValue\":1.7410000562667847,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":10,\"maxDepthValue\":70},{\"startTimeValue\":2.315999984741211,\"endTimeValue\":0.5,\"recoilDepthValue\":11,\"maxDepthValue\":70},{\"startTimeValue\":2.8410000801086426,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":11,\"maxDepthValue\":70},{\"startTimeValue\":3.3910000324249268,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":0,\"maxDepthValue\":70},{\"startTimeValue\":3.9660000801086426,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":4.565999984741211,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":5.165999889373779,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":5.716000080108643,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":6.315999984741211,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":6.915999889373779,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":7.466000080108643,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":1,\"maxDepthValue\":70},{\"startTimeValue\":8.065999984741211,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":8.640999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":9.241000175476074,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":9.815999984741211,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":10.390999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":11.015999794006348,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":4,\"maxDepthValue\":70},{\"startTimeValue\":11.590999603271484,\"endTimeValue\":0.550000011920929,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":12.166000366210938,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":12.765999794006348,\"endTimeValue\":0.574999988079071,\"recoilDepthValue\":2,\"maxDepthValue\":70},{\"startTimeValue\":13.366000175476074,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":5,\"maxDepthValue\":70},{\"startTimeValue\":13.916000366210938,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":14.465999603271484,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":6,\"maxDepthValue\":70},{\"startTimeValue\":15.015999794006348,\"endTimeValue\":0.5249999761581421,\"recoilDepthValue\":3,\"maxDepthValue\":70},{\"startTimeValue\":15.565999984741211,\"endTimeValue\":0.42500001192092896,\"recoilDepthValue\":0,\"maxDepthValue\":70}]";

                // Right edge of the last drawn depth bar, -1 while none is drawn
                float lastStartX = -1;
                // Any parse or key error jumps to the catch below, which skips the rest of the
                // bars and the handoff block. The end column text after the catch is still drawn.
                JSONArray allCycles = new JSONArray(arr);
                Log.i("Graph", "Not NULl");
                // Only the first cycle gets the full-height divider and the row labels.
                boolean newCycleAdded = false;
                for (int i = 0; i < allCycles.length(); i++) {
                    JSONObject cycle = allCycles.getJSONObject(i);
                    // Offsetting by graphStartPoint maps the first cycle to 0 s. With the shown
                    // list the second cycle lands at 2.316 - 1.741 = 0.575 s, which is 28.75 dp.
                    double cycleStartTime = cycle.getDouble("startTimeValue") - graphStartPoint;
                    double cycleEndTime = cycle.getDouble("endTimeValue");
                    int recoilDepthValue = cycle.getInt("recoilDepthValue");
                    int maxDepthValue = cycle.getInt("maxDepthValue");
                    float cycleStartX = AokSenseLib.convertDpToPixel((float) cycleStartTime * DATA_POINT_SCALE, context);
                    // Values are divided by 10 to compare in centimetres. Under this rule a recoil
                    // of 10 and a depth of 70 is 1 cm and 7 cm, so the bar is green.
                    if(bystandrd){
                        float recoilInCm=((float)recoilDepthValue)/10f;
                        float maxBreathInCm=((float)maxDepthValue)/10f;
                        if(recoilInCm<=1 && maxBreathInCm>=5){
                            paint.setColor(context.getResources().getColor(R.color.green_90));
                        }else {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                        }

                    }else{
                        // Same recoil test as above, plus an upper bound. A depth of 70 (7 cm)
                        // exceeds 6 cm, so the same cycle turns grey here.
                        float recoilInCm=((float)recoilDepthValue)/10f;
                        float maxBreathInCm=((float)maxDepthValue)/10f;
                        if(recoilInCm<=1 && maxBreathInCm>=5 &&maxBreathInCm<=6){
                            paint.setColor(context.getResources().getColor(R.color.green_90));
                        }else {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                        }

                    }
                    float cycleIndicatorRadius = AokSenseLib.convertDpToPixel(5f, context);
                    // The bar runs from the recoil value down to the maximum depth on the 0 to 70
                    // scale. With recoil 10 and depth 70 it spans from row1y to the bottom of the
                    // body.
                    canvas.drawRoundRect(new RectF(cycleStartX, bodyHeight * ((float) recoilDepthValue / 70f), cycleStartX + cycleLength, ((float) maxDepthValue / 70f) * bodyHeight), cycleIndicatorRadius, cycleIndicatorRadius, paint);
                    Log.i("Depth Bar", (bodyHeight * ((float) recoilDepthValue / 70)) + " " + ((float) maxDepthValue / 70) * bodyHeight);
                    // Warning triangles go on the row whose limit was broken. One pointing up at
                    // the 1cm row means recoil above 1 cm, and one pointing down at the 5cm row
                    // means depth below 5 cm.
                    if(bystandrd) {

                        if (recoilDepthValue / 10f > 1){
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath(cycleLength / 2+ cycleStartX, row1y, true), paint);
                        }
                        if (maxDepthValue / 10f < 5){
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath(cycleLength / 2+ cycleStartX, row7y, false), paint);
                        }

                    } else{
                        // Recoil above 1cm marks the 1cm row; depth below 5cm or above 6cm marks the 5cm or 6cm row

                        if(recoilDepthValue/10f>1) {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath((float) ((cycleLength / 2f) + cycleStartX), row1y, true), paint);
                        }
                        // Depth below 5 cm and above 6 cm are exclusive, so at most one depth
                        // triangle is drawn per cycle. A depth of 7 cm gets an upward triangle on
                        // the 6cm row.
                        float maxDepthInCm=maxDepthValue/10f;
                        if(maxDepthInCm<5 ){
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath(((cycleLength/2f)+cycleStartX), row7y, false), paint);
                        }else if (maxDepthInCm>6){
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath(((cycleLength / 2f)+cycleStartX), row8y, true), paint);
                        }

                    }

                    Log.i("GraphViewCompress",cycleStartX+" "+cycleStartTime+","+cycleEndTime+","+recoilDepthValue+","+maxDepthValue);
                    // The flag is set after the first pass, so every later cycle only moves
                    // lastStartX to its bar's right edge.
                    if(!newCycleAdded){
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        lastStartX = cycleStartX + cycleLength;
                        canvas.drawLine(cycleStartX, 0, cycleStartX, bodyHeight, paint);
                        arrayList1.add(cycleStartX);
                        newCycleAdded=true;
                    } else {
                        lastStartX = cycleStartX + cycleLength;
                    }

                }

              // lastStartX stays -1 only when the list has no cycles. In that case there is no bar
              // to hang the handoff block from.
              if(lastStartX!=-1) {
                    float handoffTime = studentDetailDbbHelperList.get(cycleIndex).hand_off_time;
                    Log.i("GraphView", "Handoff " + handoffTime);
                    if (handoffTime > 0) {
                        // The block starts at the right edge of the last bar, and its end moves a
                        // further handoff-time width plus one bar width. For a 2 s handoff that is
                        // 100 dp + 8 dp.
                        float lastCycleStart = AokSenseLib.convertDpToPixel(handoffTime * DATA_POINT_SCALE, context) + lastStartX + cycleLength;
                        // Clamping keeps the block from running into the end column.
                        if (lastCycleStart > strChargeColStartX)
                            lastCycleStart = strChargeColStartX;
                        Log.i("Graph End", lastCycleStart + " " + strChargeColStartX);
                        //Will draw handoff when handoff is greater than 0
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        // A 20 dp-tall block below the 1cm row, followed by a full-height divider
                        // marking where the last bar ends.
                        canvas.drawRoundRect(new RectF(lastStartX, row1y, lastCycleStart, row1y + AokSenseLib.convertDpToPixel(20f, context)), 5f, 5f, paint);
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        canvas.drawLine(lastStartX, 0, lastStartX, bodyHeight, paint);
                    }
                }

            }catch (Exception e){
                Log.i("Graph",e.toString());
            }

            float endTextY = row1y + AokSenseLib.convertDpToPixel(30f, context);
            // The text is indented 5 dp inside the end column. It shows "End" and the whole
            // seconds of the span, e.g. "16 Sec." for 16.25 s.
            strChargeColStartX += AokSenseLib.convertDpToPixel(5f, context);
            canvas.drawText("End", strChargeColStartX, endTextY, textPaint);
            endTextY += AokSenseLib.convertDpToPixel(15f, context);
            canvas.drawText(Integer.toString((int)graphSizePoint)+" Sec.", strChargeColStartX, endTextY, textPaint);

            // Holds only the first cycle's x, so the row labels appear once, beside the first
            // divider.
            for (int i = 0; i < arrayList1.size(); i++) {
                float startX = arrayList1.get(i);
                canvas.drawText("1cm", startX, row1y, textPaint);
                canvas.drawText("5cm", startX, row7y, textPaint);
                canvas.drawText("6cm", startX, row8y, textPaint);
            }


            for (int i = 0; i < arrayList.size(); i++) {
                float startX = arrayList.get(i);
                canvas.drawText("700mL", startX, row7y, textPaint);
                canvas.drawText("350mL", startX, row8y, textPaint);
            }


        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Only the height spec is read. The width comes from the field set in updateCycleIndex,
        // whatever the parent offers.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(100, heightSize);
        } else {
            //Be whatever you want
            height = 100;
        }

        // Under AT_MOST the height is capped at 100 px; an unconstrained spec gives exactly 100
        // px.
        setMeasuredDimension((int) width, (int) height);
        Log.i("Graph View Measure", width + " " + height);

    }


}
