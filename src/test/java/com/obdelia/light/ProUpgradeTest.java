/*
 * Robolectric tests of the pro upgrade in the main activity. One test goes through the upgrade
 * menu and the purchase dialog and finds the app still unpaid. The other two hand a paid purchase,
 * or an inventory that holds it, straight to a ProUpgradeManager's listeners and find the pro
 * features on. Each test starts the activity on the chart page and judges the lock by picking the
 * costs distribution chart, then watching the toast and the chart view's selected index.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import com.obdelia.light.util.BillingResult;
import com.obdelia.light.util.Inventory;
import com.obdelia.light.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {
    private ActivityMain main;

    /**
     * Runs the tasks queued on the main looper, so posted work has finished before the next step
     * or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app (billing setup and inventory answers included) and opens the chart tab. */
    private void startOnChart() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
    }

    /** Opens the chart selector and clicks the "Costs distribution" entry, a pro one. */
    private void pickCostsDistribution() {
        shadowOf(main).clickMenuItem(R.id.chart_data_set);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = main.getString(R.string.chart_costs_distribution_title);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by title prefix because an entry's text can go on past the
            // title. If no entry matches, the loop ends in an AssertionError.
            if (list.getItemAtPosition(i).toString().startsWith(title)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private int chartIndex() {
        return main.getChartFragment().chartView.getSelectedIndex();
    }

    @Test
    public void upgradeMenuEndsUnpaidAndProChartsStayLocked() {
        startOnChart();
        shadowOf(main).clickMenuItem(R.id.menu_upgrade);
        idle();
        // The dialog is found through the tag it was shown under.
        PurchaseDialog dialog = (PurchaseDialog) main.getSupportFragmentManager()
                .findFragmentByTag("purchase_dialog");
        assertEquals(main.getString(R.string.purchase_title), dialog.titleView.getText().toString());
        ((Button) dialog.getView().findViewById(R.id.button_purchase)).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("purchase_dialog"));

        assertFalse(main.isModified());
        assertFalse(main.isPercentageEnabled());
        int before = chartIndex();
        pickCostsDistribution();
        // A locked choice only shows the only_for_licensed toast and keeps the current chart.
        assertEquals(main.getString(R.string.only_for_licensed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, chartIndex());
    }

    @Test
    public void finishedPurchaseUnlocksProCharts() {
        startOnChart();
        // Tests only: the store's answer to a paid purchase, handed to the manager's listener.
        ProUpgradeManager manager = new ProUpgradeManager(main, main);
        // A result code of 0 with a purchase of the manager's proSku turns on both the modified
        // flag and percentages.
        manager.purchaseListener.onPurchaseFinished(new BillingResult(0, "paid"),
                new Purchase(manager.proSku));
        assertTrue(main.isModified());
        assertTrue(main.isPercentageEnabled());
        int before = chartIndex();
        pickCostsDistribution();
        // Unlocked, the pick shows no toast and switches to another chart.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(chartIndex() != before);
    }

    @Test
    public void ownedPurchaseInInventoryUnlocksOnStart() {
        startOnChart();
        // Tests only: an inventory that holds the pro purchase, as the store would report it.
        ProUpgradeManager manager = new ProUpgradeManager(main, main);
        // The same code 0 from an inventory query that holds the pro purchase turns the chart
        // view's extras on.
        manager.queryListener.onQueryInventoryFinished(new BillingResult(0, "owned"),
                new Inventory(new Purchase(manager.proSku)));
        assertTrue(main.isModified());
        assertTrue(main.getChartFragment().chartView.showExtras);
    }
}
