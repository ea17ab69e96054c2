/*
 * Dialog for editing a rating and a text note. The constructor keeps the starting values and the
 * listener, and onCreate builds the view and fills it. OK passes the current values to the
 * listener and closes the dialog, while Cancel closes it without calling the listener.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

public final class RatingDialog extends Dialog{
    Context context = null;
    Float rating;
    String info;
    RatingListener listener;
    RatingBar ratingBar;
    EditText infoEdit;
    Button okButton;
    Button cancelButton;
    public RatingDialog(Context context, Float rating, String info, RatingListener ratingListener)
    {
        super(context);
        this.info = info;
        this.rating = rating;
        this.context = context;
        listener = ratingListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.rating_dialog);
        setTitle(context.getString(R.string.ratingdialog_title));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_laucherstacjeb);
        ratingBar = (RatingBar)findViewById(R.id.edit_rating_dialog_rating);
        infoEdit = (EditText)findViewById(R.id.edit_rating_dialog_information);

        // setRating takes a float, so a null starting rating throws NullPointerException on
        // unboxing.
        ratingBar.setRating(rating);
        infoEdit.setText(info);

        okButton = (Button)findViewById(R.id.editrating_ok);
        cancelButton = (Button)findViewById(R.id.editrating_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read at tap time, so the listener gets any edits made in the
                // dialog; the dialog closes only after the listener returns.
                listener.onRatingChosen(ratingBar.getRating(), infoEdit.getText().toString());
                cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

  interface RatingListener{
      void onRatingChosen(Float rating, String information);
  }
}
