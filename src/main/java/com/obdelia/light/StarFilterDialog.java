package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dialog for selecting star rating filter for list view
 *
 */
public final class StarFilterDialog 	{

    /**
     * interface used for notifying
     */
    public interface StarSelectionListener	{
        /**
         * receive selected star rating filter
         *
         * @param pStarRank selected star raning
         */
        public void onStarSelected( final int pStarRank );
    }

	
	/**
	 * labels for dialog choices
	 */
	String wholeDataLabel, star5Label, star4Label, star3Label, star2Label, star1Label;
	
	Context context = null;
	/**
	 * listener receiving selection change event
	*/
	StarSelectionListener listener = null;
	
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
	 *  Dialog for selecting star rating filter of displayed refueling log entries.
	 *  
	 * @param p_context application context
	 * @param p_index initial selection index
	 * @param p_listener selection receiver
	 */
	StarFilterDialog(final Context p_context, final int p_index, final StarSelectionListener p_listener)	{
		this.context = p_context;
		this.listener = p_listener;
		this.selectedIndex = p_index;


		// Labels are read once, here.
		wholeDataLabel = this.context.getString(R.string.filter_whole_data);

		this.star5Label = context.getString(R.string.filter_5_star);
		this.star4Label = context.getString(R.string.filter_4_star);
		this.star3Label = context.getString(R.string.filter_3_star);
		this.star2Label = context.getString(R.string.filter_2_star);
		this.star1Label = context.getString(R.string.filter_1_star);

		// Stars run in descending order: index 1 is five stars and index 5 is one star. The
		// listener gets the index, not the star count.
		choices = new String[]{this.wholeDataLabel, this.star5Label, this.star4Label, this.star3Label, this.star2Label, this.star1Label};
	}
	

	
	/**
	 * Shows dialog window with radio items for star rating selection
	 * 
	 */
	  final void showDialog(final int p_index)	{
		  this.selectedIndex = p_index;
		  
		  dialogBuilder = new AlertDialog.Builder(this.context);
		  dialogBuilder.setTitle( this.context.getString(R.string.filter_star_dialog_title) );
		  dialogBuilder.setSingleChoiceItems(choices, this.selectedIndex, new DialogInterface.OnClickListener() 
		  {
			  // Tapping an item reports it and closes the dialog; there is no confirm step.
			  public final void onClick( final DialogInterface dialogInterfaces, final int index ) 
			  {
				  listener.onStarSelected( index );
				  dialogInterfaces.cancel();
			  }
		  });
		  
		  dialogBuilder.create();
		  dialogBuilder.show();
	  }
}
