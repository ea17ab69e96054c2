package com.obdelia.light;

import java.util.Date;

/**
 * Stores the chosen range, converts it into the controller's x window and redraws.
 */
final class ChartController$2 implements DateRangeDialog.DateRangeListener
{
    final ChartController controller;

    ChartController$2(ChartController controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean onRangeSelected(Date d0, Date d1, boolean fitToData)
    {
        controller.lastStartMillis = d0.getTime();
        controller.lastEndMillis = d1.getTime();

        ChartController _subj = controller;

        // On the index axis, x values are derived as size-1-i.
        if(!_subj.useDateAxis){

            // without a date axis the dates are mapped to refueling indices
            _subj.minX=0.0;
            _subj.maxX=0.0;

            int start = 0;
            boolean startEmpty = true;

            int end = 0;
            boolean endEmpty = true;

            // Each bound keeps the first index, scanning down from size-1, whose date is on or
            // after it. If no date qualifies, the bound stays 0.
            for(int i = _subj.refuelings.size() - 1;i>=0;i--){

                Date refueling = _subj.refuelings.get(i).getDate();
                if(startEmpty) {
                    if (refueling.after(d0) || refueling.equals(d0)) {
                        start = i;
                        startEmpty = false;
                    }
                }

                if(endEmpty) {
                    if (refueling.after(d1) || refueling.equals(d1)) {
                        end = i;
                        endEmpty = false;
                    }
                }
            }

            _subj.minX= (double) (_subj.refuelings.size()-1 - start);
            _subj.maxX= (double) (_subj.refuelings.size()-1 - end);

            // Widens a single-point window so it is not zero width.
            if(start==end) {
                _subj.maxX+=1;

            }
            // Adds 5% padding on the right, e.g. 0..20 becomes 0..21.
            _subj.maxX=_subj.maxX + (_subj.maxX-_subj.minX)/20;

        } else {

            _subj.minX=(double)d0.getTime();
            _subj.maxX=(double)d1.getTime();
        }

        // Without fit-to-data, the chosen window is kept even if it misses the data.
        if (!fitToData) {

            _subj.drawChart(false, true);

        } else {
            _subj.drawChart(true, false);
        }

        return false;
    }
}
