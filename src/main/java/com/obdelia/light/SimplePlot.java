/*
 * Draws a simple bar chart of the values list as a custom View. onDraw splits the view's visible
 * area into a plot region (the top 90%) and an x-label strip below it. When showLabels is on,
 * drawYLabels first draws a column of y labels and returns its width, which pushes the plot and
 * the strip right. drawGrid, drawBars and drawXLabels then paint into those regions. Bar heights
 * treat each value as a fraction of 90% of the plot height, while y labels are converted back
 * through unitScale and zoomFactor. X labels are 1-based bar numbers: all of them when they fit,
 * otherwise six spread evenly.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class SimplePlot
        extends View {

    int dashColor = Color.WHITE;

    int mode = 0;

    int accentColor = Color.WHITE;
    int axisColor = Color.BLACK;
    int highlightColor = Color.WHITE;

    // do draw labels around plot?
    private boolean showLabels = false;

    /**
     * Multiplies the y labels back into display units; at the default 0, every label reads 0.
     */
    float unitScale = 0;

    Paint gridPaint;
    Paint textPaint;
    Paint barPaint;
    Paint backgroundPaint;

    NumberFormat valueFormat = NumberFormat.getInstance();

    /**
     * Extra multiplier applied to the y labels only; bar heights ignore it.
     */
    float zoomFactor = 1;

    private ArrayList<Float> values = new ArrayList<>();

    /**
     * Two-argument constructor, used when the view is inflated from an XML layout.
     */
    public SimplePlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        accentColor = getResources().getColor(R.color.material_orange_A200);
        axisColor = 0xFF000000;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        gridPaint.setColor(dashColor);
        // Dashes of 1 px drawn and 1 px gap, starting 2 px into the pattern.
        gridPaint.setPathEffect( new DashPathEffect(new float[] {1 , 1},2) );

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(100, 255, 255, 255));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.argb(100, 0, 0, 255));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(8));

        // At most one fraction digit: 40.0 prints as "40", 12.34 as "12.3".
        valueFormat.setMaximumFractionDigits(1);
    }


    /**
     * Convert dp to pixel
     */
    private int dpToPx(float dp) {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Rounds to the nearest pixel: 8 dp at density 2.0 gives 16.5, truncated to 16.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }


    /**
     * Draw the plot grid
     */
    private void drawGrid(Canvas canvas, Rect rect) {


        // With labels on, the translucent background also covers the label column to the left of
        // the plot.
        if (showLabels)
            canvas.drawRect(0, 0, rect.right, rect.height(), backgroundPaint);

        canvas.drawRect(rect.left, 0, rect.right, rect.height(), backgroundPaint);

        float xstart = rect.left;
        float ystart = 0;

        int xgridNum = 4;
        int ygridNum = 5;

        // Integer division happens before the float assignment, so a width of 402 gives 100-px
        // columns. The loops start at 1, so only interior lines are drawn: 3 vertical and 4
        // horizontal.
        float xgridWidth = rect.width() / xgridNum;
        float ygridWidth = rect.height() / ygridNum;

        // draw vertical lines
        for (int i = 1; i < xgridNum; i++) {

            float x = xstart + xgridWidth * i;

            canvas.drawLine(x, 0, x, rect.height(), gridPaint);
        }

        // draw horizontal lines
        for (int i = 1; i < ygridNum; i++) {

            float y = ystart + ygridWidth * i;

            canvas.drawLine(rect.left, y, rect.right, y, gridPaint);
        }

    }


    private int drawYLabels(Canvas canvas, Rect rect) {
        // Returns 0 here and for an empty list, so the plot keeps the full width.
        if (values == null)
            return 0;

        int ygridNum = 5;


        float ygridWidth = rect.height() / ygridNum;

        int maxLabelWidth = 0;

        Rect labelRect = new Rect();

        // The first loop only measures the labels to find the widest, so the second loop can
        // right-align them all against one edge.
        if (values.size() > 0) {
            float labelDistance = Collections.max(values) / ygridNum;
            float labelStart = Collections.max(values);

            // Calculcate biggest label width
            for (int i = 1; i < ygridNum; i++) {
                // Labels sit on the four interior grid lines, counting down from the maximum. With
                // max 0.9, unitScale 50 and zoomFactor 1, i = 1 gives 0.9 - 0.18 = 0.72, then 0.72
                // / 0.9 * 50 = 40.
                float labelValue = labelStart - i * labelDistance;

                // need to scale value to orginal value
                labelValue = labelValue / 0.9f * unitScale;
                // need to scale value according to zoom factor
                labelValue = labelValue * zoomFactor;

                String label = valueFormat.format(labelValue);

                // get text bounds
                textPaint.getTextBounds(label, 0, label.length(), labelRect);

                if (labelRect.width() > maxLabelWidth)
                    maxLabelWidth = labelRect.width();
            }

            maxLabelWidth += dpToPx(2);

            for (int i = 1; i < ygridNum; i++) {
                float labelValue = labelStart - i * labelDistance;


                // need to scale value to orginal value
                labelValue = labelValue / 0.9f * unitScale;
                // need to scale value according to zoom factor
                labelValue = labelValue * zoomFactor;

                String label = valueFormat.format(labelValue);

                // get text bounds
                textPaint.getTextBounds(label, 0, label.length(), labelRect);

                if (labelRect.width() > maxLabelWidth)
                    maxLabelWidth = labelRect.width();

                // right text alignment
                float labelX = maxLabelWidth - labelRect.width() - dpToPx(2);
                // Each label's right edge ends 2 dp left of maxLabelWidth. Adding half the text
                // height to the grid line's y centres the text vertically on that line.
                float labelY = 0 + i * ygridWidth + labelRect.height() / 2;

                canvas.drawText(label, labelX, labelY, textPaint);
            }
        }

        // onDraw shifts the plot right by this width.
        return maxLabelWidth;
    }

    private void drawXLabels(Canvas canvas, Rect rect) {


        // offset of plot
        float offset = rect.left + rect.width() / dpToPx(10);
        // offset of text
        float textOffset = rect.width() / dpToPx(10);

        // This slot arithmetic matches drawBars exactly, on a rect with the same left and right
        // edges, so each label slot lines up with its bar; change both together. Example: width
        // 400 at density 2.0 gives a margin of 400 / 20 = 20 px, and 9 values give slots of (400 -
        // 40) / 9 = 40 px.
        float xgridWidth = 20;
        if (values.size() > 0) {
            xgridWidth = (rect.width() - textOffset * 2) / values.size();
        }

        // Slots wider than 50 px are cut to 40 px; widths from 40 to 50 stay as computed.
        if (xgridWidth > 50)
            xgridWidth = 40;

        float xTextWidth = xgridWidth - 2;

        boolean shortLabels = true;

        Rect textRect = new Rect();

        // check if short labels are enough (space for all bars)
        for (int i = 0; i < values.size(); i++) {
            String label = String.valueOf(i + 1);

            Rect textBounds = new Rect();
            float textStart = offset + i * xgridWidth;

            // calculate text area for this section
            textRect.set((int) textStart, rect.top, (int) (textStart + xTextWidth), rect.bottom);

            textPaint.getTextBounds(label, 0, label.length(), textBounds);

            // One label wider than its slot is enough to switch to the sparse labelling.
            if ( textBounds.width() > textRect.width() )
                shortLabels = false;
        }

        if ( shortLabels ) {
            for (int i = 0; i < values.size(); i++) {
                String label = String.valueOf(i + 1);


                Rect textBounds = new Rect();
                float textStart = offset + i * xgridWidth;

                // calculate text area for this section
                textRect.set((int) textStart, rect.top, (int) (textStart + xTextWidth), rect.bottom);

                textPaint.getTextBounds(label, 0, label.length(), textBounds);

                // Centres each number in its slot horizontally and in the label strip vertically.
                canvas.drawText(label, textRect.centerX() - textBounds.width() / 2, textRect.centerY() + textBounds.height() / 2, textPaint);
            }
        }
        else { // draw 5 labels only

            int indexNum = values.size();

            // Six labels are spread evenly, each centred on its slot's left edge, after the start
            // moves half a slot width right.
            offset = (int) (offset + xTextWidth/2);
            xgridWidth = (int)((rect.width() - textOffset * 2 - xTextWidth)/ 5);
            xTextWidth= xgridWidth - dpToPx(2);

            for (int i=0; i<6;i++){
                // Integer division picks 1-based bar numbers. With 23 values, i = 0..5 gives 1, 5,
                // 10, 14, 19 and 24, and the last is lowered to 23 so the final label names the
                // last bar.
                int labelid = (int)(indexNum*i/5 + 1);
                if ( i == 5 )
                    labelid--;

                String label = String.valueOf(labelid);

                Rect textBounds = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                float textStart = offset + i * xgridWidth;

                // calculate text area for this section
                textRect.set((int) textStart, rect.top, (int) (textStart + xTextWidth), rect.bottom);

                canvas.drawText(label, textRect.left - textBounds.width()/2, textRect.centerY() + textBounds.height() / 2, textPaint);
            }
        }
    }


    /**
     * Draw the bar according to value
     */
    private void drawBars(Canvas canvas, Rect rect) {

        // we scale to 90% to have a padding at the top of the chart
        double scale = rect.height() * 0.9;

        // offset of plot
        float offset = rect.left + rect.width() / dpToPx(10);
        // offset of text
        float textOffset = rect.width() / dpToPx(10);

        float xgridWidth = 20;
        if (values.size() > 0) {
            xgridWidth = (rect.width() - textOffset * 2) / values.size();
        }

        if (xgridWidth > 50)
            xgridWidth = 40;

        float xBarWidth = xgridWidth - 2;

        for (int i = 0; i < values.size(); i++) {

            float x = offset + i * xgridWidth;
            // Values are fractions of 90% of the height. At height 200, a value of 0.5 tops out at
            // y = 200 - 90 = 110, and 1.0 leaves a 20-px gap above the bar.
            float y = rect.height() - (float) (scale * values.get(i));

            canvas.drawRect(x, y, x + xBarWidth, rect.height(), barPaint);

        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // get plot rectangle
        Rect rect = new Rect();
        // The local visible rect is in the view's own coordinates, so drawing starts from its
        // top-left corner.
        this.getLocalVisibleRect(rect);

        int labelWidth = 0;

        Rect plotRect = new Rect();
        // The top 90% holds the plot and the rest the x labels: at height 300 the plot spans 0-270
        // and the labels 270-300.
        plotRect.set(rect.left, rect.top, rect.right, (int) (rect.top + rect.height() * 0.9));

        // Y labels are drawn first because their width decides where the plot starts.
        if (showLabels)
            labelWidth = drawYLabels(canvas, plotRect);

        // plot rect with space for y label
        plotRect.set(rect.left + labelWidth, rect.top, rect.right, (int) (rect.top + rect.height() * 0.9));

        Rect xlabelRect = new Rect();
        xlabelRect.set(rect.left + labelWidth, (int) (rect.top + rect.height() * 0.9), rect.right, rect.bottom);

        // Grid, then bars, then x labels, so the bars paint over the grid lines.
        drawGrid(canvas, plotRect);
        drawBars(canvas, plotRect);
        drawXLabels(canvas, xlabelRect);
    }
}
