/*
 * Shows a dialog summarising one refueling: distance, fuel price, date and an estimated cost,
 * followed by the station's street address. The caller builds it with a RefuelingItem and a
 * Geocoder, then calls the setters, which only format strings into fields. onCreate later copies
 * those strings into the inflated views, so the setters must run before the dialog is first shown.
 * onCreate also starts AddressLookupTask, which geocodes the item's coordinates off the UI thread
 * and appends one table row per address line through addRow. The OK button cancels that lookup and
 * closes the dialog.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public final class PetrolStationCostsDialog
        extends Dialog	{
    private Context context ;

    private String infoMessage = "";
    /**
     * Cleared only by setEstimatedCosts(-1); onCreate then hides the costs info text, so that
     * setter has to run before the dialog is shown.
     */
    private boolean hasCostData = true;

    private TextView distanceView;
    private TextView estimatedCostsView;
    private TextView costsInfoView;
    private TextView prizeView;
    private TextView prizeTextView;
    private TextView dateView;
    private TextView infoView;
    private Button okButton;

    private TableLayout addressTable;

    private Geocoder geoCoder;
    private Address address;
    private AddressLookupTask lookupTask;

    private String distanceText;
    private String prizeText;
    private String estimatedCostsText;
    private String dateText;

    private RefuelingItem refuelingItem = null;
    // settings with selected units
    private UnitPreferences settings = null;

    /**
     * Shared by every instance; "MMM" prints the abbreviated month name of the default locale.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd");

    /**
     * Only stores its arguments. No view exists until onCreate runs, so addRow and the view fields
     * can't be used before then.
     */
    public PetrolStationCostsDialog(final Context p_context, final RefuelingItem p_item,
                                    final Geocoder p_geoCoder,
                                    UnitPreferences settings) {
        super(p_context);

        this.refuelingItem = p_item;
        this.geoCoder =  p_geoCoder;
        this.context = p_context;
        this.settings = settings;
    }


    /**
     * Always prints exactly two fraction digits with the default locale's grouping and decimal
     * marks, e.g. 1234.5 becomes "1,234.50" in an English locale.
     */
    private static String formatMoney( final Double money)   {

        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        return format.format(money);
    }

    /**
     * set & store distance text
     * @param distance distance to be converted to the selected unit
     */
    public final void setDistance(double distance) {
        // Zero or negative distances print as "-". A positive one is converted to the selected
        // unit and gets the unit text appended with no space.
        if ( distance > 0 ) {
            distanceText = PetrolStationCostsDialog.formatMoney( settings.convertDistance(distance) ) + settings.distanceUnit;
        }
        else {
            distanceText = "-";
        }
    }

    public final void setDate(long numDate)    {
        // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the long needs
        // no Date wrapper.
        dateText = dateFormat.format(numDate);
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and writes the shared address field,
     * which onPostExecute then reads on the UI thread.
     */
    final class AddressLookupTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground( final Object...pObject)
        {
            try
            {
                // Asks for at most one result. An empty list makes get(0) throw, and the catch
                // below absorbs it, so address keeps its previous value (null at first); geocoder
                // I/O failures end the same way.
                List<Address> addressList = geoCoder.getFromLocation(refuelingItem.getLatitude(),refuelingItem.getLongitude(), 1);
                if(addressList != null) {
                    address = addressList.get(0);
                } else
                    address = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute( final Object pResult)
        {
            final Void result = (Void)pResult;
            if ( address != null )	{
                // getMaxAddressLineIndex() is the last valid index
                for ( int i = 0; i <= address.getMaxAddressLineIndex(); i++ )	{
                    // The first line gets the address caption; later lines get a blank caption so
                    // they read as a continuation.
                    if ( i == 0 )
                    {
                        addRow(context.getString(R.string.psc_adress_text), address.getAddressLine(i) );
                    }	else	{
                        addRow("  ", address.getAddressLine(i));
                    }
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * The caption cell copies gravity, padding and typeface from the price caption view, and the
     * value cell copies them from the price value view, so address rows match the price row.
     * Depends on onCreate having run, since those views and addressTable are assigned there.
     */
    public final void addRow(String caption, String value)	{
        TextView captionView = new TextView(context);
        captionView.setText(caption);
        captionView.setGravity(prizeTextView.getGravity());
        captionView.setPadding(prizeTextView.getPaddingLeft(), prizeTextView.getPaddingTop(), prizeTextView.getPaddingRight(), prizeTextView.getPaddingBottom());
        captionView.setTypeface(prizeTextView.getTypeface());

        TextView valueView = new TextView(context);
        valueView.setText(value);
        valueView.setGravity(prizeView.getGravity());
        valueView.setPadding(prizeView.getPaddingLeft(), prizeView.getPaddingTop(), prizeView.getPaddingRight(), prizeView.getPaddingBottom());
        valueView.setTypeface(prizeView.getTypeface());

        TableRow row = new TableRow(context);
        row.addView(captionView);
        row.addView(valueView);
        addressTable.addView(row);
    }

    public final void setPrize(final double pPrize)    {
        // The per-unit price goes through settings.toLitres before formatting, then gets the
        // currency symbol, a slash and the volume unit appended.
        prizeText = PetrolStationCostsDialog.formatMoney( settings.toLitres(pPrize) )  + settings.currencySymbol + "/" + settings.volumeUnit;
    }

    public final void setEstimatedCosts(double pCosts)	{

        // Positive costs are doubled before formatting: 12.5 shows as "25.00" plus the currency
        // symbol. -1 and -2 select the no-data and no-position messages. Any other value (0 or
        // other negatives) leaves the previous text, which is null on a first call.
        if(pCosts > 0 ) {
            estimatedCostsText = PetrolStationCostsDialog.formatMoney(pCosts * 2) + settings.currencySymbol;
        } else if (pCosts == -1 ) { // no data
            estimatedCostsText  = context.getString( R.string.psc_estimated_costs__no_data_text );
            hasCostData = false;
        }
        else if (pCosts == -2 ) { // no gps position
            estimatedCostsText =  context.getString(R.string.psc_estimated_costs_no_position);
        }
    }


    @Override
    protected final void onCreate(final Bundle pBundle) {
        super.onCreate(pBundle);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_LEFT_ICON );

        setContentView(R.layout.petrol_station_costs);

        setTitle( context.getString(R.string.psc_title) );
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_laucherstacjeb);
        costsInfoView = (TextView)findViewById(R.id.petrolStationCostsInfo);
        infoView = (TextView)findViewById(R.id.psc_costs_info_text);

        distanceView = (TextView)findViewById(R.id.psc_distance);
        prizeView = (TextView)findViewById(R.id.psc_prize);
        prizeTextView = (TextView)findViewById(R.id.psc_prize_text);
        dateView = (TextView)findViewById(R.id.psc_date);
        estimatedCostsView = (TextView)findViewById(R.id.psc_estimated_costs);
        addressTable = (TableLayout)findViewById(R.id.psc_table);

        if( infoMessage.length() == 0 ) {// remove info view if place for info is not needed
            final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.petrolStationCostsLayout);
            linearLayout.removeView(costsInfoView);
        } else { // show info if info text is filled
            costsInfoView.setTypeface(null, Typeface.BOLD);
            costsInfoView.setText(infoMessage);
            // Converts 10 dp to pixels with rounding, e.g. density 2.0 gives 20; setTextSize then
            // takes that number in sp.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dp = (int) (10 * metrics.density + 0.5f);
            costsInfoView.setTextSize(dp);
        }

        if (hasCostData == false) {
            infoView.setVisibility(View.GONE);
        }


        okButton = (Button) findViewById(R.id.petrolStationCostOkButton);
        okButton.setOnClickListener( new View.OnClickListener() {
            public final void onClick(final View view) {
                // lookupTask is assigned at the end of onCreate, before the button can be clicked;
                // cancel(true) lets the geocoding thread be interrupted.
                lookupTask.cancel(true);
                cancel();
            }
        });

        distanceView.setText(distanceText);
        prizeView.setText(prizeText);
        dateView.setText(dateText);
        estimatedCostsView.setText(estimatedCostsText);
        // Started last, so every view, including addressTable, exists before onPostExecute can add
        // rows.
        lookupTask = new AddressLookupTask();
        lookupTask.execute();

    }

}
