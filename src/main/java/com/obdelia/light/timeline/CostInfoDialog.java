/*
 * Shows one cost item, passed in the fragment arguments under "costItem", as a full-screen dialog
 * with its date, amount with currency, title in the green indicator colour and category name.
 * onCreateDialog reads the arguments and prepares the formatter, preferences and category names.
 * onCreateView runs after it and uses them to fill the layout. Tapping the edit button dismisses
 * the dialog and calls the listener; tapping elsewhere on the layout only dismisses it.
 */
package com.obdelia.light.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.light.R;
import com.obdelia.light.UnitPreferences;
import com.obdelia.light.model.CostItem;

import java.text.NumberFormat;

public final class CostInfoDialog extends AppCompatDialogFragment {

    /**
     * Looks up the layout's views once, so onCreateView can fill them by field.
     */
    private static final class CostViews {

        final Activity activity;
        final View root;

        final TextView date;

        final TextView value;

        final TextView title;

        final TextView category;

        final AppCompatImageButton editButton;

        public CostViews(Activity activity, View root) {
            this.activity = activity;
            this.root = root;

            this.date = root.findViewById(R.id.cost_date);
            this.value = root.findViewById(R.id.cost_value);
            this.title = root.findViewById(R.id.cost_title);
            this.category = root.findViewById(R.id.cost_category);
            this.editButton = root.findViewById(R.id.edit_button);
        }
    }

    private CostItem costItem;
    CostViews holder;
    UnitPreferences preferences;

    String[] categories;

    NumberFormat numberFormat = NumberFormat.getInstance();

    public interface EditListener {

        void onEdit();
    }

    /**
     * The caller must assign this before the edit button is tapped; nothing in this class sets it.
     */
    EditListener listener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        costItem = getArguments().getParcelable("costItem");

        preferences = new UnitPreferences(getActivity());
        // Exactly two decimals, so an amount of 3 shows as 3.00 in the device locale's format,
        // before the currency symbol.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        categories = getActivity().getResources().getStringArray(R.array.costs_array);

        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cost_dialog_info, container, false);
        holder = new CostViews(getActivity(), view);

        final CostViews views = holder;
        final CostItem item = costItem;

        views.date.setText(costItem.getDateText());
        views.value.setText(numberFormat.format(item.getAmount()) + preferences.currencySymbol);
        views.title.setTextColor(getActivity().getResources().getColor(R.color.indicated_text_color_green));
        views.title.setText(item.getTitle());
        // A cost type past the end of the names falls back to the last one, as in
        // CostStatistics.sumByCategory.
        if (item.getCostType() < categories.length) {
            views.category.setText(categories[item.getCostType()]);
        } else {
            views.category.setText(categories[categories.length-1]);
        }

        views.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onEdit();
            }
        });

        views.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style){

        // The window is stretched to fill the screen before the base setup runs.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        super.setupDialog(dialog, style);
    }
}
