package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dialog for selecting distance filter for list view
 *
 */
public final class DistanceFilterDialog {

    /**
     * interface used for notifying
     */
    public interface DistanceSelectionListener {
        /**
         * receive selected distance filter
         *
         * @param distanceIndex selected distance index
         */
        public void onDistanceSelected(int distanceIndex);
    }

    /**
     * settings with selected units
     */
    UnitPreferences settings = null;

    /**
     * labels for dialog choices
     */
    String wholeDataLabel, distance5Label, distance4Label, distance3Label, distance2Label, distance1Label;

    Context context = null;
    /**
     * listener receiving selection change event
     */
    DistanceSelectionListener listener = null;

    /**
     * current filter selection
     */
    int selectedIndex = 0;

    AlertDialog.Builder dialogBuilder;

    /**
     * dialog choices
     */
    String[] choices;


    /**
     * Dialog for selecting distance filter of displayed refueling log entries.
     *
     * @param parentContext application context
     * @param selIndex      initial selection index
     * @param settings      unit settings
     * @param listener      selection receiver
     */
    DistanceFilterDialog(final Context parentContext, final int selIndex, UnitPreferences settings, final DistanceSelectionListener listener) {
        this.context = parentContext;
        this.listener = listener;
        this.settings = settings;
        selectedIndex = selIndex;

        // Labels are fixed at construction; a unit change needs loadLabels again.
        this.loadLabels();
    }


    /**
     * select dialog entry labels
     */
    final void loadLabels() {
        wholeDataLabel = context.getString(R.string.filter_whole_data);

        // Only an exact "km" gets kilometre labels; every other unit gets the mile labels.
        if (this.settings.distanceUnit.compareTo("km") == 0) {
            this.distance5Label = context.getString(R.string.filter_5_distance);
            this.distance4Label = context.getString(R.string.filter_4_distance);
            this.distance3Label = context.getString(R.string.filter_3_distance);
            this.distance2Label = context.getString(R.string.filter_2_distance);
            this.distance1Label = context.getString(R.string.filter_1_distance);
        } else {
            this.distance5Label = context.getString(R.string.filter_5_distance_mi);
            this.distance4Label = context.getString(R.string.filter_4_distance_mi);
            this.distance3Label = context.getString(R.string.filter_3_distance_mi);
            this.distance2Label = context.getString(R.string.filter_2_distance_mi);
            this.distance1Label = context.getString(R.string.filter_1_distance_mi);
        }

        // This order defines the index the listener receives: 0 is whole data, and 1 to 5 are
        // distance1 to distance5.
        choices = new String[]{this.wholeDataLabel, this.distance1Label, this.distance2Label, this.distance3Label, this.distance4Label, this.distance5Label};
    }


    /**
     * Shows dialog window with radio items for distance selection
     *
     */
    final void showDialog(final int selIndex) {
        // selIndex becomes the preselected radio item.
        selectedIndex = selIndex;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.filter_distance_dialog_title));

        // There is no OK button. Tapping an item reports its index and closes the dialog at once.
        dialogBuilder.setSingleChoiceItems(choices, selectedIndex, new DialogInterface.OnClickListener() {
            public final void onClick(final DialogInterface dialog, final int id) {
                listener.onDistanceSelected(id);
                dialog.cancel();
            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }
}
