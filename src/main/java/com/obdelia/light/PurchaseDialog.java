/*
 * Shows a purchase prompt as a DialogFragment without a title bar, using the purchase_dialog
 * layout. The purchase button calls listener.onPurchase() when a listener is set and then
 * dismisses; the cancel button only dismisses.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public final class PurchaseDialog
        extends DialogFragment {

    String message = "";

    Button purchaseButton;
    Button cancelButton;
    TextView titleView;

    public static String publicKey = "YOUR_BASE64_PUBLIC_KEY_PART";
    /**
     * Package-private and never assigned by this class, so the caller sets it after construction.
     */
    PurchaseListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here, before onCreateView's content is attached to the dialog
        // window, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View rootView = inflater.inflate(R.layout.purchase_dialog, container, false);

        purchaseButton = (Button) rootView.findViewById(R.id.button_purchase);
        cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        titleView = (TextView) rootView.findViewById(R.id.purchase_title);


        // set title text
        Resources resources = getActivity().getResources();
        titleView.setText(resources.getString(R.string.purchase_title));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dismiss();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // With no listener assigned, the purchase button simply closes the dialog.
                if (listener != null)
                    listener.onPurchase();

                dismiss();
            }
        });

        return rootView;
    }

    /**
     * listener notified when the purchase is confirmed
     */
    public interface PurchaseListener {
        /**
         * Called from the purchase button's click handler, just before the dialog dismisses.
         */
        public void onPurchase();
    }
}
