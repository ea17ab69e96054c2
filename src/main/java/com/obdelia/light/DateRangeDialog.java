package com.obdelia.light;

import android.content.Context;
import android.widget.Toast;

import com.obdelia.light.model.RefuelingItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the current start and end dates and the period. DateRangeClickListener writes these before
 * notifying the listener.
 */
public final class DateRangeDialog 	{
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public interface DateRangeListener	{
        /**
         * receive start and end date  range
         *
         * @param startDate filter start date
         * @param endDate filter end date
         * @param showAllData show whole dataset
         */
        public boolean onRangeSelected( final Date startDate, final Date endDate, final boolean showAllData );
    }


    boolean allData = false;
    /**
     * After a selection this is 0 for week, 1 for month, 2 for term and 3 for year. For the
     * record-count choices it keeps the item index.
     */
    int period = 1;

    Date startDate = new Date();
    Date endDate = new Date();

    /**
     * refueling data source
     */
    private ArrayList<RefuelingItem> items = null;

    /**
     * listener receiving selection change event
     */
    DateRangeListener listener = null;
    /**
     * labels for dialog choices
     */
    public String  wholeDataLabel, last10Label, last5Label, currentWeekLabel, currentMonthLabel, currentTermLabel, currentYearLabel;
    CharSequence[] labels;
    Context context = null;


    /**
     *  Dialog for selecting time range of displayed refueling log entries.
     *
     * @param parentContext application context
     * @param records list of all refuelings for finding [min max] record date
     * @param dateListener selection receiver
     */
    public DateRangeDialog(final Context parentContext, final ArrayList<RefuelingItem> records, DateRangeListener dateListener)	{
        context = parentContext;
        items = records;

        currentWeekLabel = context.getString(R.string.summary_currentWeek);				// "current week"
        currentMonthLabel = context.getString(R.string.summary_currentMonth);			// "current month"
        currentTermLabel = context.getString(R.string.summary_currentTerm);			// "current term";
        currentYearLabel = context.getString(R.string.summary_curretnYear);			// "current year";
        last5Label  = context.getString(R.string.summary_5refueling);        // "last 5 refuelings";
        last10Label = context.getString(R.string.summary_10refueling);        // "last 10 refuelings"
        wholeDataLabel = context.getString(R.string.summary_wholeData);	// "whole data set"

        this.labels = new CharSequence[]{this.wholeDataLabel, this.last10Label,  this.last5Label, this.currentWeekLabel, this.currentMonthLabel, this.currentTermLabel, this.currentYearLabel};

        listener = dateListener;
    }

    /**
     * -1 means every record. Counts above the list size are clamped, and a toast shows the
     * available count. An empty list returns 0, with endDate set to now and startDate unchanged.
     */
    final int setRecordRange(int recordNum)	{

        if ( recordNum == -1 ) {
            recordNum = items.size();
        }

        if ( recordNum > items.size() )   {
            recordNum = items.size();
            Toast.makeText(context, context.getString(R.string.summary_database_count) + recordNum, Toast.LENGTH_SHORT).show();
        }

        endDate = new Date();
        if(items.size() == 0)
            return 0;

        // get time stamp range
        endDate = new Date(items.get(0).getTimeMillis());
        startDate = items.get(recordNum - 1).getDate();


        // When start and end coincide, the range widens by one day on each side, from day D - 1 to
        // day D + 1, so it is never empty.
        if(startDate.getTime() == endDate.getTime())    {
            // add 1 day period for filter
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_YEAR,  - 1 );
            startDate = calendar.getTime();

            calendar.add(Calendar.DAY_OF_YEAR,  2 );
            endDate = calendar.getTime();
        }	else	{

            // add 1/10 visual padding in time axis
            endDate.setTime(endDate.getTime() + (endDate.getTime() - startDate.getTime()) / 10 );
        }


        return recordNum;
    }


}
