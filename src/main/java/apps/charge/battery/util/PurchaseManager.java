/*
 * Manages the purchase of a single in-app product and remembers, in the app's private
 * SharedPreferences under "show_inapp", whether the purchase offer should still be shown. The
 * constructor reads that flag and, only while it is true, creates the billing helper, starts setup
 * and, when setup succeeds, queries the inventory for the product; queryListener clears the flag
 * if the product is already owned. startPurchase then either launches the purchase flow, whose
 * result reaches purchaseListener once the activity result is forwarded through
 * handleActivityResult, or reports success at once when the flag is already false. The static
 * shouldShowInapp reads the same stored flag.
 */
package apps.charge.battery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import apps.charge.battery.billing.BillingResult;
import apps.charge.battery.billing.IabHelper;
import apps.charge.battery.billing.Inventory;
import apps.charge.battery.billing.PurchaseInfo;

import java.util.ArrayList;

public class PurchaseManager {
	private Activity activity;
	/**
	 * Passed to launchPurchaseFlow so that the purchase's activity result can be told apart from
	 * other results.
	 */
	private final int requestCode = 10111;
	private final String productId = "battery_doctor_pro";
	private final String developerPayload = "";
	private IabHelper billingHelper;
	/**
	 * Mirrors the stored flag; true means the product is not known to be owned.
	 */
	public boolean showInapp;
	private final String publicKey = "YOUR_BASE64_PUBLIC_KEY";
	private IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {

		@Override
		public void onPurchaseFinished(BillingResult result,
				PurchaseInfo info) {
			if(billingHelper == null ||result.isFailure()) {
				
				callback.onFailure();
				showFailureToast();
				return;
			} else {
				if(result.isSuccess()) {
					// A successful result that carries no info or another SKU calls neither
					// callback method and leaves the flag set.
					if(info != null && info.getSku().equals(productId)) {
						showInapp = false;
						SharedPreferences newPref = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE);
						// commit writes synchronously, so a later shouldShowInapp call or a new
						// PurchaseManager reads false at once.
						newPref.edit().putBoolean("show_inapp", false).commit();
						if(callback != null) {
							callback.onSuccess();
						}
					}
				}
			}
			
		}
		
	};
	
	private IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {

		@Override
		public void onQueryInventoryFinished(BillingResult result,
				Inventory inv) {
			// On a failed query the flag keeps its stored value, so the offer stays shown until a
			// later query or purchase clears it.
			if(result.isFailure()) {
				return;
			}
			try{
				if(inv.hasPurchase(productId)) {
					showInapp = false;
					SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
					pref.edit().putBoolean("show_inapp", false).commit();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};
	
	public static boolean shouldShowInapp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been written, that is, before any ownership has
		// been recorded.
		return pref.getBoolean("show_inapp", true);
	}
	
	private PurchaseCallback callback;
	
	public interface PurchaseCallback {
		public void onSuccess();
		public void onFailure();
	}
	
	public PurchaseManager(Activity activity, PurchaseCallback callback) {
		super();
		SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		showInapp = pref.getBoolean("show_inapp", true);
		this.callback = callback;
		this.activity = activity;
		// When the flag is already false no helper is created, so billingHelper stays null and
		// handleActivityResult does nothing.
		if(showInapp) {
			try {
				billingHelper = new IabHelper(activity, publicKey);
				billingHelper.startSetup(new IabHelper.SetupFinishedListener() {

					@Override
					public void onSetupFinished(BillingResult result) {
						try {
							if(result.isSuccess()) {
								ArrayList<String> additionalSkuList = new ArrayList<String>();
								additionalSkuList.add(productId);
								billingHelper.queryInventoryAsync(true, additionalSkuList, queryListener);
							}

						} catch (Exception e) {
							
						
						}
						
					}
					
				});
			} catch(SecurityException e) {
				
			} catch(Exception e) {
				
			}
		}	
	}
	private void showFailureToast() {
		if(activity != null) {
			Toast.makeText(activity, "Purchase failed , please try again a later", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void startPurchase() {
		if(showInapp) {
			try {
				billingHelper.launchPurchaseFlow(activity, productId, requestCode,
						purchaseListener, developerPayload);
			} catch(Exception e) {
				if(callback != null) {
					callback.onFailure();
				}
				showFailureToast();
			}
		} else {
			// The product is already recorded as owned, so success is reported without contacting
			// billing.
			callback.onSuccess();
		}
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(billingHelper != null) {
				billingHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} catch(Exception e) {
	
			
		}
	}

}
