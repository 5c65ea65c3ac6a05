/*
 * Builds a ready-to-add achartengine view of a two-slice pie from a round's right and wrong
 * counts.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;

/**
 * The right/wrong pie of a Memorize round.
 */
public class PieChartView {

    public static GraphicalView getNewInstance(Context context, int numRight, int numWrong) {
        // Values and colors pair by index: numRight takes the first color and numWrong the second.
        return new GraphicalView(context, new PieChart(new double[]{numRight, numWrong},
                new int[]{Color.parseColor("#82bd3f"), Color.parseColor("#c0392b")}));
    }
}
