package com.obdelia.light;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Stores chart rendering configuration for a single data series
 */
public final class ChartSeriesConfig
{
    Context context;

    /**
     * One colour per series, in renderer order. Series past the fourth are drawn gray.
     */
    int[] colors;


    CategorySeries dataSource;


    /**
     * label
     */
    private String title;

    /**
     * unit (e.g km, dollar) for tooltip and legend
     */
    private String unit = "";

    /**
     * is series visible
     */
    private boolean visible = false;



    /**
     * Check if series is visible on chart
     *
     * @return bool status
     */
    public final boolean isVisible()
    {
        return visible;
    }


    /**
     * @param p_context      Rendering Context
     * @param p_dataSource   Plot data storage
     * @param p_seriesTitle  Series label, e.g cost, consumption...
     * @param p_seriesUnit   Series unit, e.g $/gal, km/l
     * @param p_seriesActive Visibility flag for on chart rendering
     */
    ChartSeriesConfig(Context p_context, CategorySeries p_dataSource, String p_seriesTitle, String p_seriesUnit, boolean p_seriesActive) 	{
        this.context = p_context;
        this.title = p_seriesTitle;
        this.unit = p_seriesUnit;
        this.visible = p_seriesActive;
        this.dataSource = p_dataSource;


        Resources res = this.context.getResources();
        this.colors = new int[4];
        this.colors[0] = res.getColor(R.color.indicated_text_color_blue);
        this.colors[1] = res.getColor(R.color.indicated_text_color_green);
        this.colors[2] = res.getColor(R.color.material_orange_500);
        this.colors[3] = res.getColor(R.color.material_lime_500);

    }


    /**
     * Returns series label with unit, e,g "yearly cost [$]
     *
     * @return string label
     */
    final String getLabel()
    {
        // A title of "cost" and a unit of "$" give "cost [$]". A null unit shows as "null" through
        // string concatenation.
        return title + " [" + unit + "]";
    }



    /**
     * Build renderer for plot
     *
     * @return Renderer with data colors
     */
    public final DefaultRenderer buildRenderer() {

        DefaultRenderer pointsChartRenderer = new DefaultRenderer();

        // rendering for all series
        for (int i = 0; i < this.dataSource.getItemCount(); i++) {
            SimpleSeriesRenderer pointsRenderer = new SimpleSeriesRenderer();

            if (i < this.colors.length) {
                pointsRenderer.setColor(this.colors[i]);
            } else {
                pointsRenderer.setColor(Color.GRAY);
            }

            pointsChartRenderer.addSeriesRenderer(pointsRenderer);
        }

        return pointsChartRenderer;
    }

}
