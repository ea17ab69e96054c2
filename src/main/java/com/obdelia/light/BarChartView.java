package com.obdelia.light;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Renders a bar chart into an owned bitmap and hit-tests touches against the geometry of the last
 * render(). The paints and colors are static, so all instances share them.
 */
final public class BarChartView implements View.OnTouchListener {

    Context context;

    static int axisColor = 0xFFFFFFFF;
    static int textColor = 0xFFFFFFFF;
    static int labelColor = 0xFFFFFFFF;
    static int selectedColor = Color.argb(150, 0, 0, 255);
    static int barColor = Color.argb(150, 51, 181, 229);

    static Paint gridPaint;
    private static Paint fillPaint;
    static Paint barPaint;
    static Paint textPaint;
    private static Paint backgroundPaint;

    // Abstraction for "select bar" event listeners
    public static interface OnBarSelectedListener {
    }

    int legendWidth = 0;

    Rect scratchRect = new Rect();

    /**
     * A basic bar chart entry class. It takes a float for the height of the
     * bar, a float for its weight, and an integer for the color the bar will
     * have on render.
     */
    public static final class BarEntry implements Comparable {
        public float value = 0;
        public float weight = 0;
        public int color;

        BarEntry(float value, float weight, int color) {
            this.value = value;
            this.weight = weight;
            this.color = color;
        }

        @Override
        public int compareTo(Object o) {
            // Orders entries by value only. Collections.max relies on this, and equal values
            // compare as 0.
            BarEntry other = (BarEntry) o;
            if (this.value > other.value)
                return 1;
            else if (this.value < other.value)
                return -1;
            else return 0;
        }
    }

    // Entries for the bar chart
    private ArrayList<BarEntry> entries;

    // Default size for the rendered chart
    int width = 100;
    int height = 100;

    // Use custom colors if set to "true," else all bars are just barColor
    boolean useEntryColors = false;

    // For non-weighted charts, allow bars wider than 50 px.
    boolean allowWideBars = false;

    /**
     * Local bitmap to which the bar chart is rendered by the render() method.
     */
    Bitmap bitmap = null;

    /**
     * Local canvas to which the bar chart is rendered. This is allocated
     * when the view is first initialized.
     */
    Canvas canvas = null;

    // Part of chart actially occupied by bars
    private Rect plotRect = new Rect();

    // Rectangle for touch detection after chart has been rendered
    private RectF touchRect = new RectF();

    // Preference flags
    private boolean showLegend = false;
    private boolean showAxisLine = true;

    // Largest entry value, used to normalize entries and to label the legend.
    float maxValue = 0;

    /**
     * Never read in this class.
     */
    float spareValue = 0;

    // For weighted bar charts, the inverse of the sum of the weights
    float weightScale = 0;
    boolean weighted = false;

    // Used for generating chart axis
    NumberFormat numberFormat = NumberFormat.getInstance();
    float valueMultiplier = 1;

    // Which bar is selected, if any?
    private int selectedIndex = -1;
    private boolean showBackground = false;

    // Listener for whenever a bar is selected
    OnBarSelectedListener listener = null;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 2 dp at density
     * 1.75 is 3.5 + 0.5, which gives 4 px.
     */
    private int dpToPx(float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    private static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Constructor
     *
     * @param context
     * @param aWidth
     * @param aHeight
     */
    public BarChartView(Context context, int aWidth, int aHeight) {
        this.context = context;
        width = aWidth;
        height = aHeight;

        numberFormat.setMaximumFractionDigits(1);
        entries = new ArrayList<BarEntry>();

        Resources resources = this.context.getResources();
        // These writes to static colors affect every instance. resetPaints() later overwrites
        // textColor with black and copies it into labelColor.
        textColor = resources.getColor(R.color.indicated_text_color);
        barColor = resources.getColor(R.color.bar_color);

        // The paints are created once per process, on the first construction. Later instances
        // reuse them.
        if (gridPaint == null) {
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 2));

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(dpToPx(context, 8));
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setShadowLayer(dpToPx(context, 2), 0, 1, Color.argb(50, 0, 0, 0));

            resetPaints();
        }

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // render() replaces both bitmap and canvas, so this first bitmap only lives until the
        // first render.
        canvas = new Canvas(bitmap);
    }

    /**
     * Draws an X-Y grid and label each axis
     *
     * @param canvas
     * @param rect
     */
    private void drawGrid(Canvas canvas, Rect rect) {

        // Draw the chart background
        if (showLegend) {
            canvas.drawRect(0, 0, rect.right, rect.height(), fillPaint);
        } else {
            canvas.drawRect(rect.left, 0, rect.right, rect.height(), fillPaint);
        }

        // Draw 4x5 grid on top of that
        float x = rect.left;
        // The integer division happens before the cast, so the step is whole pixels. A width of
        // 303 gives 75, which leaves the last column 3 px wider.
        float x_step = (float) (rect.width() / 4);

        float y_step = (float) (rect.height() / 5);

        for (int a = 1; a < 4; a++) {
            canvas.drawLine(x + (x_step * a), 0, x + (x_step * a), rect.height(), gridPaint);
        }
        for (int a = 1; a < 5; a++) {
            canvas.drawLine(rect.left, 0 + (y_step * a), rect.right, 0 + (y_step * a),
                    gridPaint);
        }
    }

    private int drawLegend(Canvas canvas, Rect rect) {
        int legendWidth = 0;

        if (entries == null)
            return legendWidth;

        float y_step = (float) (rect.height() / 5);

        if (entries.size() > 0) {

            // Find the range for the graph
            float logicMax = Collections.max(entries).value / 5;

            // Find maximum value in series
            float value = Collections.max(entries).value;
            String legendLabel = null;
            Rect bounds = new Rect();

            // Measure the maximum legend size
            for (int a = 1; a < 5; a++) {
                // Each label gives the value at grid line a. Bars use 90% of the plot height, so
                // dividing by .9 maps the line back to a value. For example, with maxValue 50 and
                // a = 1: (1 - 0.2) / 0.9 * 50 = 44.4.
                value = (Collections.max(entries).value - a * logicMax) / .9f * maxValue
                        * valueMultiplier;
                legendLabel = numberFormat.format(value);
                textPaint.getTextBounds(legendLabel, 0, legendLabel.length(), bounds);
                if (bounds.width() > legendWidth) {
                    legendWidth = bounds.width();
                }
            }

            // Leave a little room between chart
            legendWidth += dpToPx(2);

            // Build and draw legend
            for (int a = 1; a < 5; a++) {
                value = (Collections.max(entries).value - a * logicMax) / .9f * maxValue
                        * valueMultiplier;
                String label = numberFormat.format(value);
                textPaint.getTextBounds(label, 0, label.length(), bounds);
                if (bounds.width() > legendWidth) {
                    legendWidth = bounds.width();
                }
                canvas.drawText(label, ((float) legendWidth - (float) bounds.width())
                        - dpToPx(2), 0 + (y_step * a) + bounds.height() / 2, textPaint);
            }
        }

        return legendWidth;
    }

    /**
     * Computes the scaling factor for weighted bar spacing.
     */
    private void computeScale() {
        float sum = 0;

        // Add up all of the weights for the bars
        for (int a = 0; a < entries.size() - 1; a++) {
            sum += entries.get(a).weight;
        }

        // Total hack for the case where all of the weights are zero
        if (sum != 0) {
            // This must run before drawWeightedBars/drawWeightedLabels and onTouch, which multiply
            // by weightScale. With a single entry the sum is 0, and the scale falls back to 1.
            weightScale = 1 / sum;
        } else {
            weightScale = 1;
        }
    }

    /**
     * Draw index labels along X axis for non-weighted charts.
     *
     * @param canvas
     * @param rect
     */
    private void drawIndexLabels(Canvas canvas, Rect rect) {
        // The side margin is one tenth of the width (integer division), offset by rect.left. For
        // example, width 300 at density 2 gives 300 / 20 = 15.
        float space = rect.left + (rect.width() / dpToPx(10));
        float deltaX = 20;
        if (entries.size() > 0) {
            deltaX = (float) ((rect.width() - (2 * space)) / entries.size());
        }
        float barWidth = deltaX;

        // Limit bar width unless wide bars are allowed
        if (!allowWideBars && barWidth > 50) {
            barWidth = 40;
            deltaX = barWidth;
        }
        barWidth = barWidth - 2;

        // Check whether each bar index fits inside its bar
        boolean innerFit = true;
        Rect testRect = new Rect();
        Rect bounds = new Rect();
        for (int a = 0; a < entries.size(); a++) {
            String number = String.valueOf(a + 1);
            testRect.set((int) (space + (a * deltaX)), rect.top,
                    (int) (space + (a * deltaX) + barWidth), rect.bottom);
            textPaint.getTextBounds(number, 0, number.length(), bounds);
            if (bounds.width() > testRect.width()) {
                innerFit = false;
            }
        }

        // If the numbers fit inside the bar, draw them inside
        if (innerFit) {
            for (int a = 0; a < entries.size(); a++) {
                String number = String.valueOf(a + 1);
                testRect.set((int) (space + (a * deltaX)), rect.top,
                        (int) (space + (a * deltaX) + barWidth), rect.bottom);
                textPaint.getTextBounds(number, 0, number.length(), bounds);
                canvas.drawText(number, testRect.centerX() - bounds.width() / 2,
                        testRect.centerY() + bounds.height() / 2, textPaint);
            }
        } else {
            // When the indices don't fit, six labels are spaced evenly across the bar range. With
            // 20 entries they read 1, 5, 9, 13, 17, 20; the last is decremented from 21 so it
            // never passes the entry count.
            int max = entries.size();
            int trueStart = (int) (space + (barWidth / 2));
            int trueWidth = (int) (rect.width() - 2 * space - barWidth);
            int trueGrid = trueWidth / 5;
            int gridSize = trueGrid - dpToPx(2);
            for (int a = 0; a < 6; a++) {
                int integer = (int) (1 + ((float) (a * max) / 5));
                if (a == 5)
                    integer--;
                String number = String.valueOf(integer);
                textPaint.getTextBounds(number, 0, number.length(), bounds);
                testRect.set(trueStart + (a * trueGrid),
                        rect.top, trueStart + (a * trueGrid) + gridSize, rect.bottom);
                canvas.drawText(number, testRect.left - bounds.width() / 2, testRect.centerY()
                        + bounds.height() / 2, textPaint);
            }
        }
    }

    /**
     * Reset all paints to the preset colors
     */
    private static void resetPaints() {
        axisColor = 0xFF000000;
        textColor = 0xFF000000;
        labelColor = 0xFF000000;
        selectedColor = Color.argb(150, 0, 0, 255);

        gridPaint.setColor(axisColor);
        fillPaint.setColor(Color.argb(0, 50, 50, 50));
        barPaint.setColor(barColor);
        backgroundPaint.setColor(Color.argb(150, 255, 255, 255));

        barPaint.setColor(barColor);

        labelColor = textColor;

        textPaint.setColor(labelColor);
    }

    private void drawBars(Canvas canvas, Rect rect) {
        // A normalized value of 1 reaches 90% of the plot height, which leaves headroom above the
        // tallest bar.
        double heightFudge = ((double) rect.height()) * .9;
        float space = rect.left + (rect.width() / dpToPx(10));
        float deltaX = 20;

        if (entries.size() > 0) {
            deltaX = (float) ((rect.width() - (2 * space)) / entries.size());
        }

        // Limit bar width unless wide bars are allowed
        float barWidth = deltaX;
        if (!allowWideBars && barWidth > 50) {
            barWidth = 40;
            deltaX = barWidth;
        }

        // This leaves a 2 px gap between adjacent bars.
        barWidth = barWidth - 2;

        // Draw each bar individually
        for (int a = 0; a < entries.size(); a++) {
            if (a == selectedIndex) {
                barPaint.setColor(selectedColor);
            } else {
                barPaint.setColor(barColor);
            }
            // Entry colors are set last, as in drawWeightedBars.
            if (useEntryColors) {
                barPaint.setColor(entries.get(a).color);
            }
            canvas.drawRect(space + (a * deltaX),
                    rect.height() - (float) (entries.get(a).value * heightFudge),
                    space + (a * deltaX) + barWidth, rect.height(), barPaint);
        }
    }

    /**
     * Draws a set of rectangles whose starting positions are spread according
     * to the weights of the previous entries.
     *
     * @param canvas
     * @param rect
     */
    private void drawWeightedBars(Canvas canvas, Rect rect) {
        double heightFudge = ((double) rect.height()) * .9;
        float space = rect.left + (rect.width() / dpToPx(10));
        float deltaX = 20;
        double extra = 0;

        if (entries.size() > 0) {
            if (weighted) {
                // Base bar spacing on two thirds of the width
                deltaX = (rect.width() / 1.5f - (2 * space)) / entries.size();

                // Remaining width, distributed according to the weights
                extra = rect.width() - (2 * space) - (entries.size() * deltaX);
            } else {
                deltaX = (float) ((rect.width() - (2 * space)) / entries.size());
            }
        }

        float barWidth = deltaX;
        barWidth = barWidth - 2;

        float where = space;

        for (int a = 0; a < entries.size(); a++) {
            if (a == selectedIndex) {
                barPaint.setColor(selectedColor);
            } else {
                barPaint.setColor(barColor);
            }
            // Entry colors are set last, so they override the selection color.
            if (useEntryColors) {
                barPaint.setColor(entries.get(a).color);
            }
            canvas.drawRect(where,
                    rect.height() - (float) (entries.get(a).value * heightFudge),
                    where + barWidth, rect.height(), barPaint);
            where += deltaX + weightScale * extra * entries.get(a).weight;
        }
    }

    private void drawWeightedLabels(Canvas canvas, Rect rect) {
        float space = rect.left + (rect.width() / dpToPx(10));
        float deltaX = 20;
        double extra = 0;

        if (entries.size() > 0) {
            deltaX = (rect.width() / 1.5f - (2 * space)) / entries.size();
            extra = rect.width() - (2 * space) - (entries.size() * deltaX);
        }
        float barWidth = deltaX;
        barWidth = barWidth - 2;

        // Check whether each bar index fits inside its bar
        boolean innerFit = true;
        // With 12 or more entries, the range-label layout is always used.
        if (entries.size() >= 12) {
            innerFit = false;
        }
        Rect testRect = new Rect();
        Rect bounds = new Rect();
        float where = space;
        for (int a = 0; a < entries.size(); a++) {
            String number = String.valueOf(a + 1);
            testRect.set((int) (where), rect.top, (int) (where + barWidth),
                    rect.bottom);
            textPaint.getTextBounds(number, 0, number.length(), bounds);
            if (bounds.width() > testRect.width()) {
                innerFit = false;
            }
            where += deltaX + weightScale * extra * entries.get(a).weight;
        }

        // If the numbers fit inside the bar, draw them inside
        if (innerFit) {
            for (int a = 0; a < entries.size(); a++) {
                String number = String.valueOf(a + 1);
                testRect.set((int) (space), rect.top, (int) (space + barWidth), rect.bottom);
                textPaint.getTextBounds(number, 0, number.length(), bounds);
                canvas.drawText(number, testRect.centerX() - bounds.width() / 2,
                        testRect.centerY() + bounds.height() / 2, textPaint);
                // space serves as the running x position here. It advances exactly as the bars do
                // in drawWeightedBars.
                space += deltaX + weightScale * extra * entries.get(a).weight;
            }
        } else {
            int max = entries.size();
            int trueStart = (int) (space + (barWidth / 2));
            int trueWidth = (int) (rect.width() - 2 * space - barWidth);
            int trueGrid = trueWidth / 5;
            int gridSize = trueGrid - dpToPx(2);
            for (int a = 0; a < 6; a++) {
                int integer = (int) (1 + ((float) (a * max) / 5));
                if (a == 5)
                    integer--;
                String number = String.valueOf(integer);
                textPaint.getTextBounds(number, 0, number.length(), bounds);
                testRect.set(trueStart + (a * trueGrid),
                        rect.top, trueStart + (a * trueGrid) + gridSize, rect.bottom);
                canvas.drawText(number, testRect.left - bounds.width() / 2, testRect.centerY()
                        + bounds.height() / 2, textPaint);
            }
        }
    }

    /**
     * Renders the bar chart into the local bitmap.
     */
    public void render() {

        // Any bitmap handed out by an earlier render() is recycled here and must not be drawn
        // afterwards.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Reset paint strokes
        computeScale();
        resetPaints();
        Rect outerRect = new Rect();
        outerRect.set(0, 0, width, height);
        if (showBackground) {
            canvas.drawRect(outerRect, backgroundPaint);
        }

        // Draw the grid and axes first so they lie in the background.
        Rect canvasRect = new Rect();
        // The top 90% holds the plot and the bottom 10% the index labels. For example, height 200
        // gives a plot from 0 to 180 and labels from 180 to 200.
        canvasRect.set(outerRect.left, outerRect.top, outerRect.right,
                (int) (outerRect.top + outerRect.height() * .9));
        int legendWidth = 0;
        if (showLegend) {
            // The legend is drawn first because its width shifts the plot and label areas to the
            // right.
            legendWidth = drawLegend(canvas, canvasRect);
        }
        canvasRect.set(outerRect.left + legendWidth, outerRect.top, outerRect.right,
                (int) (outerRect.top + outerRect.height() * .9));
        Rect labelRect = new Rect();
        labelRect.set(outerRect.left + legendWidth,
                (int) (outerRect.top + outerRect.height() * .9),
                outerRect.right, outerRect.bottom);
        drawGrid(canvas, canvasRect);

        // If specified, draw axis lines
        if (showAxisLine) {
            canvas.drawLine(showLegend ? 0 : canvasRect.left, canvasRect.height(),
                    canvasRect.right, canvasRect.height(), gridPaint);
        }

        // onTouch hit-tests against this rectangle. Before the first render() it is empty.
        plotRect = canvasRect;

        // Draw bars and indices

        if (weighted) {
            drawWeightedBars(canvas, canvasRect);
            drawWeightedLabels(canvas, labelRect);
        } else {
            drawBars(canvas, canvasRect);
            drawIndexLabels(canvas, labelRect);
        }
    }

    /**
     * Allows chart entries to be added. It is not safe to change entries while
     * the view is trying to draw itself, so do it before calling render().
     *
     * @param e
     */
    public void setEntries(ArrayList<BarEntry> e) {
        // The caller's list is copied into new entries, so later changes to it do not affect the
        // chart.
        entries.clear();
        if (e.size() > 0)
            maxValue = e.get(0).value;
        else
            maxValue = 0;

        // Determine the largest value and normalize using that
        for (int a = 0; a < e.size(); a++) {
            if (e.get(a).value > maxValue)
                maxValue = e.get(a).value;
        }

        // Do NOT divide by zero.
        if (maxValue == 0)
            maxValue = 1;

        for (int a = 0; a < e.size(); a++) {
            // Values are normalized to the maximum. For example, 10, 40, 20 become 0.25, 1, 0.5.
            entries.add(new BarEntry(e.get(a).value / (float) maxValue, e.get(a).weight, e
                    .get(a).color));
        }
    }

    /**
     * Enables or disables legend
     *
     * @param useLegend
     */
    public void setShowLegend(boolean useLegend) {
        showLegend = useLegend;
    }

    /**
     * Required for Android Java memory management
     */
    public void recycle() {
        canvas = null;
        // bitmap must be non-null here, so render() or the constructor must have run.
        bitmap.recycle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer index, so multi-touch variants of DOWN/UP map to the base
        // actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_UP:

                // No action on "lift" events

                break;

            case MotionEvent.ACTION_DOWN:

                float x = event.getX();
                float y = event.getY();
                // The weighted/unweighted geometry is rebuilt the same way as in drawWeightedBars.
                // x and y are compared directly with bitmap coordinates.
                Rect rect = plotRect;
                double heightFudge = ((double) rect.height()) * .9;
                float space = rect.left + (rect.width() / dpToPx(10));
                float deltaX = 20;
                double extra = 0;

                if (entries.size() > 0) {
                    if (weighted) {
                        deltaX = (rect.width() / 1.5f - (2 * space)) / entries.size();
                        extra = rect.width() - (2 * space) - (entries.size() * deltaX);
                    } else {
                        deltaX = (float) ((rect.width() - (2 * space)) / entries.size());
                    }
                }

                float barWidth = deltaX;
                barWidth = barWidth - 2;

                selectedIndex = -1;
                for (int a = 0; a < entries.size(); a++) {
                    touchRect.set(space,
                            (float) rect.height() - (float) (entries.get(a).value * heightFudge),
                            space + barWidth, rect.height());
                    if (touchRect.contains(x, y)) {
                        selectedIndex = a;
                        break;
                    }
                    space += deltaX + weightScale * extra * entries.get(a).weight;
                }

                // The event is consumed only when a DOWN lands on a bar. The selectedIndex field
                // keeps the bar hit, or -1, for the next render.
                if (selectedIndex >= 0) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // No kinetic scrolling

                break;
        }
        return false;
    }
}
