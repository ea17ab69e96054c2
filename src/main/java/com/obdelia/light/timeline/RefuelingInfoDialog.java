/*
 * Shows one refuelling in a full-screen dialog: its date, distance, price, volume, total cost,
 * station rating, position state, and consumption with unit cost. onCreateDialog reads the item,
 * the chosen consumption algorithm and the maps flag from the arguments and picks the highlight
 * colour. onCreateView runs after it, converts most figures to the user's units through
 * UnitPreferences and fills the layout. The styling of consumption and unit cost depends on the
 * item's status under the chosen algorithm and on whether it was a partial refuelling.
 */
package com.obdelia.light.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdelia.light.R;
import com.obdelia.light.Refueling;
import com.obdelia.light.UnitPreferences;
import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;

public final class RefuelingInfoDialog extends AppCompatDialogFragment {

    /**
     * Looks up every view of the refuelling layout once, so onCreateView fills them by field.
     */
    public static final class RefuelingViews {

        final Activity activity;
        final View root;

        final TextView volume;

        final TextView date;

        final TextView petrolPriceRow;

        final TextView fuelCostRow;

        final TextView prizeUnit;

        final TextView costUnit;

        final TextView volumeUnit;

        final TextView petrolPriceRowLabel;

        final TextView fuelConsumption;

        final TextView unitCost;

        final TextView gpsPosition;

        final TextView fuelDistance;

        final TextView distanceUnit;

        final CardView card;

        final RatingBar rating;

        final AppCompatImageButton editButton;

        public RefuelingViews(Activity activity, View root) {
            this.activity = activity;
            this.root = root;

            this.volume = root.findViewById(R.id.refueling_volume);
            this.date = root.findViewById(R.id.refueling_date);
            this.petrolPriceRow = root.findViewById(R.id.petrol_prize_row);
            this.fuelCostRow = root.findViewById(R.id.fuel_cost_row);
            this.prizeUnit = root.findViewById(R.id.prize_unit);
            this.costUnit = root.findViewById(R.id.cost_unit);
            this.volumeUnit = root.findViewById(R.id.volume_unit);
            this.petrolPriceRowLabel = root.findViewById(R.id.refueling_row_petrol_prize);
            this.fuelConsumption = root.findViewById(R.id.fuel_consumption);
            this.unitCost = root.findViewById(R.id.unit_cost);
            this.gpsPosition = root.findViewById(R.id.gps_position);
            this.fuelDistance = root.findViewById(R.id.fuel_distance);
            this.distanceUnit = root.findViewById(R.id.distance_unit);
            this.card = root.findViewById(R.id.card_view);
            this.rating = root.findViewById(R.id.petrol_station_rating);
            this.editButton = root.findViewById(R.id.edit_button);
        }
    }

    private RefuelingItem refuelingItem;
    RefuelingViews holder;
    private UnitPreferences preferences;

    /**
     * Both defaults are replaced from the arguments in onCreateDialog, where a missing mapsEnabled
     * key reads as false.
     */
    private boolean mapsEnabled = true;
    private Refueling.Algorithm algorithm = Refueling.Algorithm.full;

    NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Highlight colour for consumption and unit cost. It stays plain green unless the algorithm is
     * reserve or full, and both of those load the same green resource.
     */
    int greenColor = Color.GREEN;

    public interface EditListener {

        void onEdit();
    }

    /**
     * The caller must set this before the edit button is tapped; nothing in this class assigns it.
     */
    EditListener listener;

    /**
     * Left-pads with spaces so short numbers line up: values below 10 get three spaces, below 100
     * one space, and others none. For example, 5 gives "   5.00" and 42 gives " 42.00".
     */
    private String formatValue(Float v) {
        String prefixedValue;

        if (v < 10) {
            prefixedValue = "" + "   " + numberFormat.format(v);
        } else if (v < 100) {
            prefixedValue = "" + " " + numberFormat.format(v);
        } else if (v < 1000) {
            prefixedValue = "" + numberFormat.format(v);
        } else {
            prefixedValue = numberFormat.format(v);
        }

        return prefixedValue;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        preferences = new UnitPreferences(getActivity());
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        Bundle bundle = getArguments();
        refuelingItem = bundle.getParcelable("refuelingItem");
        // The int stored under "refuelingAlgoritm" is mapped back to an algorithm, so the caller
        // must store it under this exact key.
        algorithm = Refueling.Algorithm.fromValue(bundle.getInt("refuelingAlgoritm"));
        mapsEnabled = bundle.getBoolean("mapsEnabled");

        Resources res = getActivity().getResources();
        switch (algorithm) {
            case reserve:
                greenColor = res.getColor(R.color.indicated_text_color_green);
                break;
            case full:
                greenColor = res.getColor(R.color.indicated_text_color_green);
                break;
            default:
                break;
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.refueling_dialog_info, container, false);
        holder = new RefuelingViews(getActivity(), view);

        final RefuelingViews views = holder;
        final RefuelingItem item = refuelingItem;

        if (mapsEnabled) {
            // A position counts as known only when both coordinates are non-zero, so latitude 0.0
            // with any longitude reads as unknown.
            if (item.getLatitude() != 0.0 && item.getLongitude() != 0.0) {
                views.gpsPosition.setText(R.string.position_established);
            } else {
                views.gpsPosition.setText(R.string.position_unknown);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the row's space in the layout.
            views.gpsPosition.setVisibility(View.INVISIBLE);
        }

        views.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
                    // dismiss runs first, so the dialog is already closing when onEdit is called.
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
        views.date.setText(item.getDateText());
        // Trip distance is converted to the preferred distance unit and shown with a leading plus
        // and formatValue padding.
        views.fuelDistance.setText("+" + formatValue((float) preferences.convertDistance(item.getTripDistance())));

        views.distanceUnit.setText(preferences.distanceUnit);
        views.petrolPriceRow.setText(formatValue((float)preferences.toLitres(item.getPrice())));
        views.prizeUnit.setText(preferences.currencySymbol);
        views.costUnit.setText(preferences.currencySymbol);
        views.volumeUnit.setText(preferences.volumeUnit);
        // Only a volume unit exactly equal to "l" gets the litre label; any other unit gets the
        // other label.
        if (preferences.volumeUnit.compareTo("l") == 0) {
            views.petrolPriceRowLabel.setText(getActivity().getText(R.string.petrol_prize_text_l));
        } else {
            views.petrolPriceRowLabel.setText(getActivity().getText(R.string.petrol_prize_text_g));
        }

        // Opaque dark yellow, used for partial refuellings in place of the highlight colour.
        final int subdued = Color.argb(255, 150, 150, 0);

        // Measured statuses are bold and estimated ones italic. A measured Reserve or Full status
        // is highlighted only when it matches the chosen algorithm and is grey otherwise, while
        // estimated statuses are highlighted whatever the algorithm. In each highlighted case a
        // partial refuelling gets the subdued colour instead. For example, with the full algorithm
        // a Reserve status shows bold grey, and a non-partial Full status shows bold green.
        switch (item.getStatusFor(algorithm)) {
            case Reserve:
                views.fuelConsumption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                views.unitCost.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                switch (algorithm) {
                    case reserve:
                        if (!item.isPartial()) {
                            views.fuelConsumption.setTextColor(greenColor);
                            views.unitCost.setTextColor(greenColor);
                        } else {
                            views.fuelConsumption.setTextColor(subdued);
                            views.unitCost.setTextColor(subdued);
                        }
                        break;
                    default:
                        views.fuelConsumption.setTextColor(Color.GRAY);
                        views.unitCost.setTextColor(Color.GRAY);
                        break;
                }
                break;
            case Full:
                views.fuelConsumption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                views.unitCost.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                switch (algorithm) {
                    case full:
                        if (!item.isPartial()) {
                            views.fuelConsumption.setTextColor(greenColor);
                            views.unitCost.setTextColor(greenColor);
                        } else {
                            views.fuelConsumption.setTextColor(subdued);
                            views.unitCost.setTextColor(subdued);
                        }
                        break;
                    default:
                        views.fuelConsumption.setTextColor(Color.GRAY);
                        views.unitCost.setTextColor(Color.GRAY);
                        break;
                }
                break;
            // A Part status is always bold grey, with no partial check.
            case Part:
                views.fuelConsumption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                views.fuelConsumption.setTextColor(Color.GRAY);
                views.unitCost.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                views.unitCost.setTextColor(Color.GRAY);
                break;
            case EstimatedReserve:
                views.fuelConsumption.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                views.unitCost.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                if (!item.isPartial()) {
                    views.fuelConsumption.setTextColor(greenColor);
                    views.unitCost.setTextColor(greenColor);
                } else {
                    views.fuelConsumption.setTextColor(subdued);
                    views.unitCost.setTextColor(subdued);
                }
                break;
            case EstimatedFull:
                views.fuelConsumption.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                views.unitCost.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                if (!item.isPartial()) {
                    views.fuelConsumption.setTextColor(greenColor);
                    views.unitCost.setTextColor(greenColor);
                } else {
                    views.fuelConsumption.setTextColor(subdued);
                    views.unitCost.setTextColor(subdued);
                }
                break;
            // Any other status keeps the layout's default typeface and colour.
            default:
                break;
        }

        // At 0.1 or below, the consumption shows as unspecified and the unit cost is left empty.
        if (item.getConsumption() > 0.1) {
            views.fuelConsumption.setText(numberFormat.format(
                    preferences.toDisplayConsumption(item.getConsumption()))
                     + preferences.consumptionUnit);
            // Unit cost goes through toKilometres and is wrapped in parentheses, with the
            // price-per-distance unit after it.
            views.unitCost.setText("(" +
                    numberFormat.format(preferences.toKilometres(item.getUnitCost()))
                            + preferences.pricePerDistance + ")");
        } else {
            views.fuelConsumption.setText(R.string.info_unspecified);
            views.unitCost.setText("");
        }

        // Volume is converted to the preferred unit before padding.
        views.volume.setText(formatValue((float) preferences.toVolumeUnit(item.getVolume())));

        // Computed from the stored price and volume, without the unit conversions used above.
        // Price 6.5 and volume 40 give 260, shown as "260.00" with no padding since it is at least
        // 100.
        Float totalCost =  item.getPrice() * item.getVolume();
        views.fuelCostRow.setText(formatValue(totalCost));

        // The rating is the same field StationMarker uses for its stars.
        views.rating.setRating(item.getRating());

        return view;
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style){

        // The window fills the screen before the base setup runs.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        super.setupDialog(dialog, style);
    }
}
