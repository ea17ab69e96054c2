/*
 * Shows a help screen for the full-tank algorithm under a title chosen by the caller, with one
 * button that closes it. The title is kept from the constructor until onCreate builds the window.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Fast Dialog which describe full tank algorithm. 
 * 
 */
final public class FullHelpDialog extends Dialog {
	
	String title = "";

	public FullHelpDialog(Context context, String title) {
		super(context);
		this.title = title;
	}

	private Button cancelButton = null;

	/**
	 * Called when the dialog is first created.
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON); // Windows with icon
		this.setContentView(R.layout.helptypes_full);
		this.setTitle(title);
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_laucherstacjeb);

		cancelButton = (Button) findViewById(R.id.helptypes_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling closes the dialog and triggers any cancel listener the caller set.
				FullHelpDialog.this.cancel();
			}
		});
	}
}
