/*
 * Shows a chart of a car's refuelings and costs through a ChartController, which onCreateView
 * builds over lists taken from the host activity (cast to RefuelHost) or from the saved bundle.
 * Display settings persist in the "main_preferences" file in two parts. The selected index,
 * data-label flag and label mode go in a string keyed by the car's fuel table name. The axis
 * bounds and chart type index go under shared keys. saveState runs on pause, on stop and before
 * most refreshes. restoreState runs on view creation, resume and refresh, and pushes the stored
 * values into chartView before refreshData. Both dereference chartView and carItem, so neither may
 * run before onCreateView.
 */
package com.obdelia.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import java.util.ArrayList;
import java.util.Date;

public class ChartFragment extends Fragment implements ActionBar.TabListener {
    String tag = ChartFragment.class.getSimpleName();
    ChartController chartView;
    /**
     * Keys for the axis bounds and chart type; unlike the label state, these are stored once for
     * all cars rather than under each car's fuel table name.
     */
    static String minXKey = "a_chart_min_x", minYKey = "a_chart_min_y",
            maxXKey = "a_chart_max_x", maxYKey = "a_chart_max_y",
            viewSelectorKey = "chart_view_selector";
    /**
     * Copied from the "chart_saved_borders" preference in restoreState; saveState only ever writes
     * true to that preference, so once set it stays set.
     */
    static boolean bordersSaved;
    /**
     * Compared with the result code in refreshChart; a match draws with drawChart(true, false) and
     * clears the host's carChanged flag.
     */
    public static int chartResultCode = 0x10;
    private ArrayList<RefuelingItem> refuelItems;
    private ArrayList<CostItem> costItems;
    public static String landscapeKey = "landscape_key";
    LinearLayout chartLayout;
    private LabelMode labelMode;
    private static String preferencesName = "main_preferences";
    private boolean dataLabelsVisible = true;
    static boolean[] seriesVisibility = {true, false, false, false, true, false, false};

    boolean isLandscape = false;
    CarItem carItem;

    Refueling.Algorithm tankState = Refueling.Algorithm.reserve;

    /**
     * Each code is the number saveState writes as the last field of the state string, and
     * restoreState maps it back through its switch.
     */
    public enum LabelMode {
        Date(0), Value(1), DateAndValue(2), NoDesctription(3);
        int code;

        LabelMode(int c) {
            code = c;
        }
    }

    /**
     * Gates chartView.enableExtras. A fresh instance takes it from the host's isModified, a
     * recreated one takes it from the bundle, and resetChart forces it to true.
     */
    private boolean isTesting = true;

    /**
     * Builds "index;;[1;]mode". For example, index 2 with labels shown and mode Value gives
     * "2;;1;1", while hidden labels give "2;;1".
     */
    private void saveState() {


        SharedPreferences prefs = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        String state = "";
        String newLine = ";";

        // chart selection index
        state += "" + chartView.getSelectedIndex();
        state += newLine;
        state += newLine;
        // datalabels visibility
        if (dataLabelsVisible)
            state += "1" + newLine;
        state += labelMode.code;

        e.putString(carItem.getFuelTableName(), state);

        e.commit();

        SharedPreferences prefs2 = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e2 = prefs2.edit();
        // Bounds are written only while the renderer exists; otherwise the bounds and flag stored
        // earlier stay as they were.
        boolean isBorders = (chartView.renderer != null);
        if (isBorders) {
            e2.putBoolean("chart_saved_borders", true);
            Double minX, minY, maxX, maxY;
            minX = chartView.renderer.getXAxisMin();
            minY = chartView.renderer.getYAxisMin();
            maxX = chartView.renderer.getXAxisMax();
            maxY = chartView.renderer.getYAxisMax();
            e2.putString(minXKey, minX.toString());
            e2.putString(minYKey, minY.toString());
            e2.putString(maxXKey, maxX.toString());
            e2.putString(maxYKey, maxY.toString());
        }
        e2.putInt(viewSelectorKey, chartView.getChartTypeIndex());

        e2.commit();
    }

    /**
     * Reverses saveState. Splitting "2;;1;1" gives four parts, so parts[2] = "1" and the labels
     * are shown. Splitting "2;;1" gives three parts, so the labels are hidden and the mode is
     * still read from the last part.
     */
    private void restoreState() {
        boolean usingDefaultParameters = false;

        SharedPreferences prefs = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String fullState = prefs.getString(carItem.getFuelTableName(), "");
        if (fullState.length() > 0) {
            String[] parts = fullState.split(";");
            // Fewer than three parts leaves the selection, label flag and label mode untouched.
            if (parts.length > 2) {
                String state = parts[0];
                // saveState writes the visibility flag only when labels are shown, so the mode
                // is always the last field.
                String labelsState = parts.length > 3 ? parts[2] : "";
                String labelMode = parts[parts.length - 1];

                // An unparseable index falls back to 0.
                int idx = 0;
                try {
                    idx = Integer.parseInt(state);
                } catch (Exception e) {
                }
                chartView.setSelectedIndex(idx);
                if (labelsState.contains("1"))
                    dataLabelsVisible = true;
                else
                    dataLabelsVisible = false;
                // Starts at 1 so that an unparseable mode, like any code outside 0–3 through the
                // default branch, ends up as Value.
                int intLabelMode = 1;
                try {
                    intLabelMode = Integer.parseInt(labelMode);
                } catch (NumberFormatException e) {
                }
                switch (intLabelMode) {
                    case 0:
                        this.labelMode = LabelMode.Date;
                        break;
                    case 1:
                        this.labelMode = LabelMode.Value;
                        break;
                    case 2:
                        this.labelMode = LabelMode.DateAndValue;
                        break;
                    case 3:
                        this.labelMode = LabelMode.NoDesctription;
                        break;
                    default:
                        this.labelMode = LabelMode.Value;
                }
            }
        }

        SharedPreferences prefs2 = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        double minX, maxX, minY, maxY;
        String minXS = "", minYS = "", maxXS = "", maxYS = "";
        bordersSaved = prefs2.getBoolean("chart_saved_borders", false);

        if (bordersSaved) {
            minXS = prefs2.getString(minXKey, "");
            minYS = prefs2.getString(minYKey, "");
            maxXS = prefs2.getString(maxXKey, "");
            maxYS = prefs2.getString(maxYKey, "");
        } else {
            usingDefaultParameters = true;
        }
        // Without saved borders the strings are empty, so parseDouble throws. The catch then sets
        // x to the last 10000 ms up to now and y to -1..1, and the flag makes the chart auto-range
        // instead.
        try {
            minX = Double.parseDouble(minXS);
            maxX = Double.parseDouble(maxXS);
            minY = Double.parseDouble(minYS);
            maxY = Double.parseDouble(maxYS);

        } catch (Exception e) {
            minX = new Date().getTime() - 10000L;
            minY = -1.0;
            maxX = new Date().getTime();
            maxY = 1.0;
            usingDefaultParameters = true;

        }

        chartView.minX = minX;
        chartView.maxX = maxX;
        chartView.minY = minY;
        chartView.maxY = maxY;


        int chartIdx = 0;
        chartIdx = prefs2.getInt(viewSelectorKey, 0);
        chartView.setChartType(chartIdx);

        if (usingDefaultParameters)
            chartView.forceAutoRange = true;

        // Applies the selection, bounds and chart type set above.
        chartView.refreshData();
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChartFragment() {
    }

    /**
     * Enables the extras once; after that the flag stays true and later calls return at once.
     */
    public final void resetChart() {
        if (isTesting)
            return;
        isTesting = true;
        chartView.enableExtras();
        if (!isAdded())
            return;
    }

    /**
     * Reloads the formatter, then re-reads the host's data and the stored settings and redraws. It
     * does nothing further while the fragment is not added.
     */
    public final void refreshChart(int callMode, int resultcode) {
        if (chartView != null)
            chartView.formatter.reload();
        if (!isAdded())
            return;
        // In all other cases the current on-screen settings are saved first, so the restoreState
        // below reads them back rather than older stored values.
        if (callMode != 110) {// 110- request from fullscreen
            saveState();
        }
        // carItem must be refreshed before restoreState, which looks up the label state under its
        // fuel table name.
        refuelItems = ((RefuelHost) getActivity()).getRefuelings();
        costItems = ((RefuelHost) getActivity()).getCosts();
        carItem = ((RefuelHost) getActivity()).getCar();
        tankState = carItem.getAlgorithm();
        restoreState();
        // This branch casts the host to ActivityMain, not just RefuelHost.
        if (resultcode == ChartFragment.chartResultCode) {
            chartView.drawChart(true,false);
            ((ActivityMain) getActivity()).carChanged = false;
        } else
            chartView.drawChart(false,false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // These keys match onSaveInstanceState and the extras of the fullscreen intent.
        if (savedInstanceState != null) {
            refuelItems = savedInstanceState.getParcelableArrayList("refuel_items");
            costItems = savedInstanceState.getParcelableArrayList("cost_items");
            carItem = savedInstanceState.getParcelable("car_item_key");
            isTesting = savedInstanceState.getBoolean("testing_key");
            if (savedInstanceState.containsKey(landscapeKey))
                isLandscape = savedInstanceState.getBoolean(landscapeKey);
        } else {
            refuelItems = ((RefuelHost) getActivity()).getRefuelings();
            costItems = ((RefuelHost) getActivity()).getCosts();
            carItem = ((RefuelHost) getActivity()).getCar();
            isTesting = ((RefuelHost) getActivity()).isModified();
        }
        // A starting value only; restoreState replaces it whenever a valid stored state exists for
        // the car.
        labelMode = LabelMode.Value;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chart_fragment, menu);
        // Item 0x133 has no resource id; onOptionsItemSelected toggles the data-label flag when it
        // is chosen.
        menu.add(Menu.NONE, 0x133, Menu.NONE, R.string.chart_data_labels);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.chart_data_set),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.chart_time_period),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.chart_autoscale),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // In landscape the chart type item is always shown and the fullscreen item is removed.
        if (isLandscape) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.chart_type),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                            | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.removeItem(menu.findItem(R.id.chart_fullscreen).getItemId());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View chart = inflater.inflate(R.layout.chart_fragment, container,
                false);

        chartLayout = (LinearLayout) chart.findViewById(R.id.chart_linear_layout);

        // The chart layout stacks vertically in portrait and horizontally otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            chartLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            chartLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // From here on, saveState and restoreState can dereference chartView.
        chartView = new ChartController(getActivity(), chartLayout,refuelItems,costItems);

        restoreState();
        // When the host has no data, the chart is drawn with drawChart(true, false) and the host
        // is asked to refresh.
        if (((RefuelHost) getActivity()).isEmpty()) {
            chartView.drawChart(true,false);
            ((RefuelHost) getActivity()).refresh();
        } else {
            chartView.drawChart(false,false);
        }

        if (isTesting) {
            chartView.enableExtras();
        }


        return chart;
    }

    @Override
    public void onDestroyView() {
        // Detaches the chart views from chartLayout before the fragment's view is destroyed.
        chartLayout.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.chart_autoscale:
                chartView.redraw();
                break;
            case R.id.chart_data_set:
                chartView.showChartSelector();
                break;
            case R.id.chart_fullscreen:
                FragmentActivity activity = getActivity();
                // Passes the same keys that onCreate reads from a bundle; starting it through the
                // activity with request code 110 lets the activity receive the result.
                Intent intent = new Intent(activity, ChartActivity.class);
                intent.putExtra(landscapeKey, true);
                intent.putParcelableArrayListExtra("refuel_items", refuelItems);
                intent.putParcelableArrayListExtra("cost_items", costItems);
                intent.putExtra("car_item_key", carItem);
                intent.putExtra("testing_key", isTesting);
                getActivity().startActivityForResult(intent, 110);
                break;

            case R.id.chart_type:
                chartView.showChartTypeDialog();
                break;
            case 0x133:
                // Only the field changes here; the next saveState writes it into the stored state.
                dataLabelsVisible = !dataLabelsVisible;
                break;
            case R.id.chart_time_period:
                // period selection dialog for the chart's refuelings
                DateRangeDialog periodSelector = new DateRangeDialog(chartView.context,
                        chartView.refuelings, new ChartController.RangeListener(chartView));
                // The dialog lists periodSelector's labels, and DateRangeClickListener handles the
                // choice.
                AlertDialog.Builder builder = new AlertDialog.Builder(periodSelector.context);
                builder.setTitle(periodSelector.context.getString(R.string.summary_period_selcetor_title));
                builder.setItems(periodSelector.labels, new DateRangeClickListener(periodSelector));
                builder.create();
                builder.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Saving on both pause and stop keeps the stored settings current whichever callback comes
        // last.
        saveState();
        super.onPause();
    }

    @Override
    public void onResume() {
        restoreState();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("refuel_items", refuelItems);
        outState.putParcelableArrayList("cost_items", costItems);
        outState.putParcelable("car_item_key", carItem);
        outState.putBoolean(landscapeKey, isLandscape);
        outState.putBoolean("testing_key", isTesting);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        saveState();
        super.onStop();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The fragment is added to the activity's content area under the tag "info" and attached;
        // onTabUnselected detaches it again.
        ft.add(android.R.id.content, this, "info");
        ft.attach(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.detach(this);
    }


}
