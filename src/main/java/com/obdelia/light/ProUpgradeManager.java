/*
 * Checks through in-app billing whether the pro upgrade has been bought, and reports the outcome
 * to a ProUpgradeCallback. startSetup creates the BillingHelper; once setup succeeds,
 * queryListener checks the owned purchases. An owned proSku leads to onProChecked. Otherwise a
 * second query, given ownedSkus and availableSkus, reports to inventoryListener, which calls
 * onProRequired. A purchase ends in purchaseListener, and unlockPro records success and calls
 * onProUnlocked. All of this work shares mHelper, which release disposes and clears. The
 * constructor and inventoryListener raise setupPending, and a failed owned-items query lowers it.
 */
package com.obdelia.light;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.obdelia.light.util.BillingHelper;
import com.obdelia.light.util.BillingResult;
import com.obdelia.light.util.Inventory;
import com.obdelia.light.util.Purchase;

import java.util.ArrayList;

public class ProUpgradeManager {


    public interface ProUpgradeCallback {
        public void onProRequired();
        public void onProUnlocked();
        public void onProChecked();
    }
	
	private static final String TAG = "d";

    /**
     * PurchaseStarter passes this code to launchPurchaseFlow to tag the purchase request.
     */
    public static int purchaseRequestCode = 10001;

    BillingHelper mHelper;

    /**
     * startSetup appends proSku here on each call, and the list goes to the second inventory
     * query.
     */
    ArrayList<String> ownedSkus = new ArrayList<String>();

    ArrayList<String> availableSkus = new ArrayList<String>();
    
    
		
	String payload = "";
	
	String proSku = "update_to_pro_version";
	
	boolean proPurchased = false;

	AppCompatActivity activity;

	boolean setupPending = false;
	
	ProUpgradeCallback callback;

	boolean purchaseFailed = false;

	String unusedText = "";
    
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
    	 // Called when the inventory query with item details has finished
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                // A failed query returns without calling any callback method.
                if (result.isFailure()) {
                        return;
                }
                
                setupPending = true;

                inventory.getPurchase(proSku);
			
				// queryListener passes this listener only to the query it starts when proSku is
				// not among the owned purchases.
				callback.onProRequired();

        }
    };

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    // The checks run in order. A null purchase stops here even if the response
                    // code would count as success, and a matching SKU unlocks before the response
                    // code is looked at.
                    if (purchase == null) {
                    	 Log.d(TAG, "Error purchasing: " + result);
                    	 return;
                    }
                    
                    if (purchase.getSku().equals(proSku) )  {   	
						unlockPro();
                    	return;
                    } 
                    
                    // response code 7 is treated as a completed purchase
                    if ( (result.getResponse() == 7))   {   	
                    	unlockPro();
                    	return;
                    } 
                    
                    // Reached only for a non-null purchase of another SKU whose response is not 7.
                    if (result.isFailure()) {
                            Log.d(TAG, "Error purchasing: " + result);
                            purchaseFailed = true;
                            return;
                    }
            }
    };
    
	BillingHelper.QueryInventoryListener queryListener = new BillingHelper.QueryInventoryListener() {
   	 // Called when the query for owned items has finished
       @Override
       public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
               // Within this class, this is the only place that lowers setupPending.
               if (result.isFailure()) {
               	setupPending = false;
                       return;
               }
               
               // Only proSku is checked, so any other owned item does not affect the result.
               proPurchased = inventory.hasPurchase(proSku);

				   if (proPurchased) {
						
						callback.onProChecked();

					   
				   } else {
	                   try {
	                	   // A helper released in the meantime is rebuilt by startSetup instead of
	                	   // being queried.
	                	   if (mHelper != null) {
	                		   Log.i(TAG, "Dawniej tu by\u0142 jaki\u015b b\u0142\u0105d .....................");
	                		   mHelper.queryInventoryAsync(true, ownedSkus, availableSkus, inventoryListener);
	                	   } else
	                		   startSetup();
	                   } catch (BillingHelper.BillingException e) {
	                           e.printStackTrace();
	                   }
				   }
       }
   };
   
   ProUpgradeManager(AppCompatActivity activity, ProUpgradeCallback callback) {
	   this.activity = activity;
	   this.callback = callback;
	   
	   // The flag is raised before any billing call is made.
	   this.setupPending = true;
   }
   
   
   
   /**
    * Runs asynchronously: it returns before setup finishes, and results reach the callback only
    * through the listeners. It must run before a purchase is launched, because PurchaseStarter
    * uses mHelper directly.
    */
   public void startSetup() {
		   	
        // the public key is split between this class and PurchaseDialog
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PREFIX"+PurchaseDialog.publicKey;   	

        ownedSkus.add(proSku);

        mHelper = new BillingHelper(activity, base64EncodedPublicKey);

        mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                	
                	
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        return;
                    }
                    
                    // billing is set up, query the items already owned
                    try {               	
                    	// This first query is called with false and no SKU lists, and it reports
                    	// to queryListener.
                    	mHelper.queryInventoryAsync(false, null, null, queryListener);
                    	
                    } catch (BillingHelper.BillingException e) {
                            e.printStackTrace();
                    }
                }
        });
   }
   
   /**
    * Only updates the local flag and calls the callback; nothing is sent to billing.
    */
   public void unlockPro() {
	   
	   proPurchased = true;
	   
	   callback.onProUnlocked();
   }
    
    
    
    public void release() {
    	Log.i(TAG, "mHelper zosta\u0142 wyzerowany .....................");
    	
    	if (mHelper != null)
			try {
				mHelper.dispose();
			} catch (BillingHelper.BillingException e) {
				e.printStackTrace();
			}
    	// Cleared even when dispose throws, so queryListener later sees null and starts a new
    	// setup.
    	mHelper = null;
	}
    
    
    
}
