/*
 * Runs the in-app purchase of the pro upgrade and stores its result in the "EasyScanPro"
 * preferences. showProIapBuyDialog offers two choices: open the store page of a separate pro app,
 * or buy in place. Buying in place connects the shared billing client, queries the product's
 * details, saves its price and launches the purchase flow. Google Play then calls
 * onPurchasesUpdated, which sends each purchase token to the app's server and sets "isPro" once a
 * request reports success. Because the billing singleton keeps its first listener, only the first
 * IAPBuy created in the process receives purchase results.
 */
package com.cymero.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cymero.R;
import com.cymero.utils.WebService;

import java.util.ArrayList;
import java.util.List;

public class IAPBuy implements PurchasesUpdatedListener {
	private GoogleBilling mGoogleBilling;
	private static String TAG = "IAPBuy";
	/**
	 * The same id is used for the detail query, for the match before the flow is launched and in
	 * the server check URL.
	 */
	public static String productId = "easy_scanner_pro";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Suffix added to this app's package name to form the pro app's store id.
	 */
	private String pro = "pro";
	Activity activity;
	BillingClientStateListener setupListener;

	/**
	 * 构造函数，初始化
	 * 
	 * @param activity
	 */
	public IAPBuy(Activity activity) {
		this.activity = activity;
		mGoogleBilling = GoogleBilling.getInstance(activity, this);
		// 保存Pro版本状态和价格
		sharedPreferences = activity.getSharedPreferences("EasyScanPro",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

	}

	/**
	 * 连接GooglePlay并开始购买Pro版本
	 */
	private void IAP_Buy() {
		// The listener must exist before buyPro, which only logs when it is given null.
		initInterface();
		mGoogleBilling.buyPro(setupListener);
	}

	private void initInterface() {
		 // A new listener is built on every purchase attempt and replaces the previous one.
		 setupListener = new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// 已经连接
				if (responseCode == BillingClient.BillingResponse.OK) {
					// 初始化购买商品信息
					List<String> skuList = new ArrayList<String>();
					skuList.add(productId);

					SkuDetailsParams.Builder params = SkuDetailsParams
							.newBuilder();
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
					// This runs only after a successful setup; a failed setup makes no query and
					// shows nothing.
					mGoogleBilling.getmBillingClient().querySkuDetailsAsync(params.build(),
							new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(int responseCode,
																 List<SkuDetails> skuDetailsList) {

									if (responseCode == BillingClient.BillingResponse.OK
											&& skuDetailsList != null) {
										// The price is saved for every returned detail before the
										// id check, so with several results the last one's price
										// remains.
										for (SkuDetails skuDetails : skuDetailsList) {
											editor.putString("price",
													skuDetails.getPrice());
											// commit writes to disk synchronously on each pass of
											// the loop.
											editor.commit();
											String sku = skuDetails.getSku();
											if (productId.equals(sku)) {

												BillingFlowParams purchaseParams = BillingFlowParams
														.newBuilder()
														.setSku(sku)
														.setType(BillingClient.SkuType.INAPP)
														.build();
												// Play's purchase screen opens over the activity,
												// and its outcome arrives later in
												// onPurchasesUpdated.
												mGoogleBilling.getmBillingClient()
														.launchBillingFlow(activity,
																purchaseParams);
											}
										}
									}
								}
							});

				}
			}

			// Nothing is done on disconnect; the next purchase attempt calls startConnection
			// again.
			@Override
			public void onBillingServiceDisconnected() {

			}
		};
	}

	/**
	 * 购买成功进行处理
	 */
	@Override
	public void onPurchasesUpdated(int responseCode,
                                   @Nullable List<Purchase> purchases) {
		// All server requests of this update share this one listener, so any single success marks
		// the user pro.
		WebService.PurchaseRequestListner purchaseRequestListner = new WebService.PurchaseRequestListner() {

			@Override
			public void onSucess() {
				editor.putBoolean("isPro", true);
				editor.commit();
			}
		};
		// 向服务器验证购买凭证
		if (responseCode == BillingClient.BillingResponse.OK
				&& purchases != null) {
			// Cancelled or failed updates, and a null list, send nothing to the server.
			for(Purchase purchase:purchases){
				
				String PACKAGE_NAME = activity.getPackageName();   
             
				// The fixed productId is sent for every purchase, not the purchase's own SKU.
				String product_id = productId; 
				String token_purchase = purchase.getPurchaseToken();
				// Example: package "com.cymero" and token "abc" give WebService.url +
				// "/check_iap/check_token?package_name=com.cymero&product_id=easy_scanner_pro&token_purchase=abc&restore=1".
				String requrl =WebService.url+"/check_iap/check_token?"+"package_name="+PACKAGE_NAME+"&product_id="+product_id+
						"&token_purchase="+token_purchase+"&restore=1";
				Log.d(TAG, requrl);
	             new WebService(requrl, purchaseRequestListner).execute();
	            
			}
	        
			
		}

	}

	public void showProIapBuyDialog() {

		LayoutInflater li = LayoutInflater.from(activity);

		View promptsView = li.inflate(R.layout.googlepronew, null);
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.howwouldyoulike))
				.setView(promptsView).create();
		alertDialog.show();

		ImageView google_pro_imageview = (ImageView) promptsView
				.findViewById(R.id.newgooglepro_app_image);
		View newgoogle_pro_iap_imageview = promptsView
				.findViewById(R.id.newgooglepro_iap_image);
		newgoogle_pro_iap_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 应用内购买
				alertDialog.dismiss();
				IAP_Buy();

			}
		});
		google_pro_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开Pro版本应用的商店页面
				alertDialog.dismiss();
				String PACKAGE_NAME = activity.getPackageName();
				List<ApplicationInfo> pinfo = activity.getPackageManager()
						.getInstalledApplications(0);
				ApplicationInfo the_res = null;
				// Searches the installed apps for the Play Store package so the intent can be sent
				// straight to it.
				for (ApplicationInfo aPinfo : pinfo) {
					String pname = aPinfo.packageName;
					if (pname.equals("com.android.vending")) {
						the_res = aPinfo;
					}
				}
				if (the_res != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ PACKAGE_NAME + pro + "&hl=en"));
					intent.setPackage(the_res.packageName);
					activity.startActivity(intent);
				} else {

					// Without the Play Store app, the same page opens in whatever app handles the
					// web link.
					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ PACKAGE_NAME + pro + "&hl=en")));
				}

			}
		});
	}

}
