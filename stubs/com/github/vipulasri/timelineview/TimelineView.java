// Stand-in for the timeline library's TimelineView (com.github.vipulasri.timelineview.TimelineView as the app calls
// it): a stand-in written from the app's calls, not the library's code. A column that draws a marker in its middle,
// a line above it (start line) and a line below it (end line); colour 0 draws no line.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** Line types: a middle row draws both lines, the first row no start line, the last row no end line. */
    private static final int FIRST = 1;
    private static final int LAST = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startLineColor;
    private int endLineColor;
    private int lineType;
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the colour of the line above the marker. */
    public void setStartLineColor(int color) {
        startLineColor = color;
        invalidate();
    }

    /** Sets the colour of the line below the marker. */
    public void setEndLineColor(int color) {
        endLineColor = color;
        invalidate();
    }

    /** Sets the line type: 0 middle, 1 first, 2 last. */
    public void initLine(int type) {
        lineType = type;
        invalidate();
    }

    /** Sets the marker. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        float x = width / 2f;
        if (lineType != FIRST && startLineColor != 0) {
            paint.setColor(startLineColor);
            canvas.drawLine(x, 0, x, top, paint);
        }
        if (lineType != LAST && endLineColor != 0) {
            paint.setColor(endLineColor);
            canvas.drawLine(x, top + size, x, height, paint);
        }
        if (marker != null) {
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        }
    }
}
