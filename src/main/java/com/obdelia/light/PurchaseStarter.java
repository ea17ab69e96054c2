/*
 * Starts the in-app purchase of the pro SKU when PurchaseDialog reports a purchase request. It
 * reuses the manager's helper, request code and purchaseListener, so the result reaches
 * ProUpgradeManager.
 */
package com.obdelia.light;

import android.widget.Toast;

final class PurchaseStarter implements PurchaseDialog.PurchaseListener {
final ProUpgradeManager upgradeManager;

      PurchaseStarter(ProUpgradeManager manager) {
        upgradeManager = manager;
      }

  @Override
  public void onPurchase() {
                            // startSetup must already have created mHelper. Only BillingException
                            // is caught, and it is reported with a toast.
                            try {
                                    upgradeManager.mHelper.launchPurchaseFlow(upgradeManager.activity, upgradeManager.proSku, "inapp", upgradeManager.purchaseRequestCode,
                                    		upgradeManager.purchaseListener, "YOUR_DEVELOPER_PAYLOAD");
                            }       catch (com.obdelia.light.util.BillingHelper.BillingException e) {
                                    e.printStackTrace();
                                    Toast.makeText(upgradeManager.activity,
                                          "Cannot start new purchesa flow", Toast.LENGTH_LONG).show();
                            }

  }
}
