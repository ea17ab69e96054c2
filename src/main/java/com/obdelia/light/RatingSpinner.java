/*
 * A Spinner that always shows a RatingSpinnerAdapter and, when clicked, tells its OpenListener
 * instead of opening its own dropdown.
 */
package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class RatingSpinner extends Spinner 
{
    public interface OpenListener 
    {
    	void onOpen();
    }
	
	OpenListener openListener;
	RatingSpinnerAdapter adapter = null;
	Context context;
	
	public RatingSpinner(Context context) 
	{
		super(context);
		this.context = context;
		adapter = new RatingSpinnerAdapter(context);
		setAdapter(adapter);
	}
	
	public RatingSpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		adapter = new RatingSpinnerAdapter(context);
		setAdapter(adapter);
	}
	
	/**
	 * Reassigning the same adapter redraws the spinner with the new rating.
	 */
	public final void setRatingValue(Float rating)
	{
		adapter.rating = rating;
		setAdapter(adapter);//force adapter refresh
	}
	
	/**
	 * super.performClick is skipped, so no dropdown opens; openListener must be set before the
	 * first click or this throws NullPointerException.
	 */
	@Override
	public boolean performClick() 
	{
		openListener.onOpen();
		return false;
	}
}
