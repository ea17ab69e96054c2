/*
 * Responds to a tap on a choice dialog row using the flags, licence state, context and listener
 * held by its ChoiceDialogBuilder: it either passes the tapped position to the builder's listener
 * or shows a short toast, then closes the dialog.
 */
package com.obdelia.light;

import android.content.DialogInterface;
import android.widget.Toast;

final class ChoiceClickListener implements DialogInterface.OnClickListener {

    ChoiceDialogBuilder builder;

    ChoiceClickListener(ChoiceDialogBuilder builder)
    {
        this.builder = builder;
    }

    /**
     * Select item; items reserved for the licensed version only show a toast when unlicensed.
     */
    @Override
    public void onClick(DialogInterface dialog, int position) {
        if (builder.enabled[position]) {
            if (!builder.licensed) {
                Toast.makeText(builder.context, R.string.only_for_licensed, Toast.LENGTH_SHORT).show();
            } else {
                builder.listener.onSelected(position);
            }
        } else {
            builder.listener.onSelected(position);
        }
        // Cancelling runs on every path, so a tap that only shows the toast also closes the dialog
        // with no selection.
        dialog.cancel();
    }
}
