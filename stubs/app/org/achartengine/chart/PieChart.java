/*
 * Replacement for AChartEngine's pie chart: one slice a value, in proportion, in its colour.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PieChart extends AbstractChart {

    private final double[] values;
    private final int[] colors;

    public PieChart(double[] values, int[] colors) {
        this.values = values;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        // Draws only the slices; AChartEngine's pie chart also draws labels, a legend and a title.
        double total = 0;
        for (double value : values) {
            total += value;
        }
        if (total <= 0) {
            return;
        }
        int size = Math.min(width, height);
        RectF oval = new RectF(x + (width - size) / 2f, y + (height - size) / 2f,
                x + (width + size) / 2f, y + (height + size) / 2f);
        float start = -90;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.length; i++) {
            float sweep = (float) (360 * values[i] / total);
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
