package com.obdelia.light;

import android.content.DialogInterface;

import java.util.Calendar;

/**
 * The index follows the label order in DateRangeDialog: whole data, last 10, last 5, week, month,
 * term, year.
 */
final class DateRangeClickListener implements DialogInterface.OnClickListener {
    final DateRangeDialog dialog;

    DateRangeClickListener(DateRangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(final DialogInterface dialogInterfaces, final int index) {
        // This is overwritten below for week, month, term and year.
        this.dialog.period = index;

        switch (index) {

            // whole data set
            case 0: {
                this.dialog.allData = true;
                // allData is true only for this notification and is reset after the listener call.
                this.dialog.setRecordRange(-1);
                break;
            }

            // set start date to the 10th most recent item in the database
            case 1: {
                this.dialog.setRecordRange(10);
                break;
            }

            // set start date to the 5th most recent item in the database
            case 2: {
                this.dialog.setRecordRange(5);
                break;
            }

            // set start date to the first day of current week
            case 3: {
                Calendar calendar = Calendar.getInstance();
                // The week is taken from endDate, while month, term and year use the current time.
                calendar.setTime(this.dialog.endDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);

                // Steps back one day until the week number changes. startDate therefore ends at
                // midnight on the first day of the current week. The first day of the week follows
                // the default locale.
                while (calendar.get(Calendar.WEEK_OF_YEAR) == currentWeek) {
                    this.dialog.startDate = calendar.getTime();
                    calendar.add(Calendar.DATE, -1);
                }

                this.dialog.period = 0;
                break;
            }

            // set start date to the first day of current month
            case 4: {
                Calendar calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.DATE, 1);

                this.dialog.startDate = calendar.getTime();
                this.dialog.period = 1;
                break;
            }

            // set start date to the first day of current term
            case 5: {

                Calendar calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The month is 0-based and taken from endDate, while the year comes from the
                // current time. For example, month 7 starts the term at month 6, day 1.
                int monthNum = this.dialog.endDate.getMonth();

                if (monthNum == 0 || monthNum == 1 || monthNum == 2) {
                    // getYear() counts from 1900. set keeps the time fields zeroed above.
                    calendar.set(calendar.getTime().getYear() + 1900, 0, 1);

                } else if (monthNum == 3 || monthNum == 4 || monthNum == 5) {
                    calendar.set(calendar.getTime().getYear() + 1900, 3, 1);

                } else if (monthNum == 6 || monthNum == 7 || monthNum == 8) {
                    calendar.set(calendar.getTime().getYear() + 1900, 6, 1);

                } else {
                    calendar.set(calendar.getTime().getYear() + 1900, 9, 1);

                }


                this.dialog.startDate = calendar.getTime();
                this.dialog.period = 2;
                break;
            }

            // set start date to the first day of current year
            case 6: {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                calendar.set(calendar.getTime().getYear() + 1900, 0, 1);

                this.dialog.startDate = calendar.getTime();
                this.dialog.period = 3;
                break;
            }
        }

        // The listener's boolean result is not used.
        this.dialog.listener.onRangeSelected(this.dialog.startDate, this.dialog.endDate, this.dialog.allData);

        this.dialog.allData = false;

        dialogInterfaces.cancel();
    }

}
