/*
 * Draws a TextView's text with an outline. When the stroke attribute is set, onDraw first draws
 * the text as a stroke in the outline colour and width, then restores fill style and the original
 * text colours and draws the text again on top. The settings come from the OutlineTextView
 * styleable attributes. The constructor that takes only a context reads none, so such a view has
 * no outline.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class OutlineTextView extends AppCompatTextView {

    private int strokeColor;
    private float strokeWidth = 0;
    private boolean stroke = false;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Missing attributes give no stroke, width 0 and a white outline colour.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        // styleable indices: 0 = stroke, 1 = stroke color, 2 = stroke width
        stroke = ta.getBoolean(0, false);
        strokeWidth = ta.getFloat(2, 0.0f);
        strokeColor = ta.getColor(1, Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke pass comes first and the normal fill pass below draws over it, so only the
        // part of the stroke outside the glyphs stays visible.
        if (stroke) {
            // The colour list is saved before setTextColor replaces it, so the fill pass gets the
            // original colours back, including those that depend on state.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);

            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);

        }
        super.onDraw(canvas);
    }
}
