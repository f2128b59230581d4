/*
 * Wraps one shared Play Billing client, built from the first activity's application context and
 * purchase listener. Callers get it through getInstance and then start a connection with a state
 * listener. Queries and purchase flows run from that listener's setup callback, and purchase
 * results go to the listener given at first construction.
 */
package com.cymero.tools;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class GoogleBilling {
	private static GoogleBilling instance;
	private final String TAG="GoogleBilling";

	private BillingClient mBillingClient;

	private GoogleBilling(Activity activity,
                            PurchasesUpdatedListener purchasesUpdatedListener) {
		mBillingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(purchasesUpdatedListener).build();
	}

	public void buyPro(BillingClientStateListener billingClientStateListener) {
		if(billingClientStateListener != null){
			mBillingClient.startConnection(billingClientStateListener);
		}else{
			Log.d(TAG, "null billingClientStateListener");
		}

	}

	public static GoogleBilling getInstance(Activity activity,
                                              PurchasesUpdatedListener purchasesUpdatedListener) {
		// Only the first call's arguments count: later calls return that instance and ignore their
		// activity and listener.
		if (instance == null) {
			instance = new GoogleBilling(activity, purchasesUpdatedListener);
		}
		return instance;
	}

	public BillingClient getmBillingClient() {
		return mBillingClient;
	}

	public void queryPurchaseHistoryAsync(
			BillingClientStateListener setupListener) {
		// This only starts a connection, so any query must be made from setupListener's setup
		// callback.
		mBillingClient.startConnection(setupListener);
	}

	public void setmBillingClient(BillingClient mBillingClient) {
		this.mBillingClient = mBillingClient;
	}
}
