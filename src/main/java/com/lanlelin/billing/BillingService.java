/*
 * Runs as an Android service that binds to the market billing service and turns the action intents
 * delivered to onStart into request bundles built by makeRequestBundle. The constructor stores the
 * instance in a static field that makeRequestBundle reads for the package name, so an instance
 * must exist before any request method runs. setContext then attaches the base context and binds.
 * A purchase-information request stores its notification ids under a fresh nonce in mSentRequests.
 * A later purchase-state-changed intent recovers that nonce from the signed data to find those
 * ids, then hands everything to Security.verify.
 */
package com.lanlelin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanlelin.net.ServerLink;

import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

	/**
	 * Set from the bindService result; left unchanged if binding throws.
	 */
	public static boolean Available = false;
	
	private Context context;
	
	private static final String 
	GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION",
	CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS",
	REQUEST_PURCHASE = "REQUEST_PURCHASE",
	RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	/**
	 * Maps each nonce sent with a purchase-information request to its notification ids;
	 * restoreTransactions does not store its nonce, so state changes carrying that nonce find no
	 * entry here.
	 */
	public static HashMap<Long, String[]> mSentRequests = new HashMap<Long, String[]>();
	private static LinkedList<Bundle> mPendingRequests = new LinkedList<Bundle>();
	private static LinkedList<BuyRequest> mBuyRequests = new LinkedList<BuyRequest>();
	private static BillingService instance;

	public BillingService() {

		instance = this;
	}
	
	public void setContext(Context _context){
		context=_context;
		
		// ContextWrapper allows attachBaseContext only once, so a second call, or a call on a
		// service whose base context the system already set, throws IllegalStateException.
		this.attachBaseContext(context);

		bindToService();

	}
	
	private void bindToService(){

		try {
			Intent sintent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			boolean bindResult = bindService(sintent, this, Context.BIND_AUTO_CREATE);

			if (bindResult)
				Available = true;
			else
				Available = false;

		} catch (Exception e) {
			Log.e("BillingService", "Exception: " + e);
		}
		

	}


	public void onDestroy() {
		unbind();
		super.onDestroy();
	}

	protected static Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		// Reads the static instance, so this throws NullPointerException if no BillingService has
		// been constructed yet.
		request.putString("PACKAGE_NAME", instance.getPackageName());
		
		return request;
	}

	public void requestPurchase(String item_id, Activity mActivity) {
		
		Bundle request = makeRequestBundle(REQUEST_PURCHASE);
		request.putString("ITEM_ID", item_id);
		request.putString("DEVELOPER_PAYLOAD", ServerLink.id);
		
	}
	
	private void doBuyRequest(Bundle request, Activity mActivity) {

	}

	private void startBuyPageActivity(Activity mActivity, PendingIntent pendingIntent) {
		Intent intent = new Intent();

		try {
			mActivity.startIntentSender(
					pendingIntent.getIntentSender(), 
					intent, 
					0, 0, 0);
		} catch (Exception e) {}
	}

	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound; the
			// exception then also skips stopSelf.
			unbindService(this);
			stopSelf();
		} catch (IllegalArgumentException e) { }
	}

	public void onServiceConnected(ComponentName name, IBinder _service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind here; work arrives only as intents through
		// onStart.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		try {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.lanlelin.billing.CONFIRM_NOTIFICATION".equals(action)) {
					String[] notifyIds = intent.getStringArrayExtra("notification_id");
					confirmNotifications(notifyIds);
				} else if ("com.lanlelin.billing.GET_PURCHASE_INFORMATION".equals(action)) {
					String notifyId = intent.getStringExtra("notification_id");
					// Wraps the single id so it travels in the same NOTIFY_IDS array form used for
					// confirmations.
					String[] notifyIds = {notifyId};
					getPurchaseInformation(startId, notifyIds);
				} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
					String signedData = intent.getStringExtra("inapp_signed_data");
					String signature = intent.getStringExtra("inapp_signature");

					// Skips the seven characters of nonce, quote and colon: for
					// {"nonce":123,"orders":[]} this leaves 123,"orders":[]}, and the next line
					// cuts at the first comma and parses 123.
					String strnonce = signedData.substring(signedData.indexOf("nonce")+7);
					Long nonce = Long.parseLong(strnonce.substring(0, strnonce.indexOf(",")).trim());
					String[] notifyIds = mSentRequests.get(nonce);

					if (notifyIds != null)
						purchaseStateChanged(startId, signedData, signature, notifyIds);
				} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
					long requestId = intent.getLongExtra("request_id", -1L);
					// Falls back to the RESULT_ERROR ordinal when the response_code extra is
					// absent.
					int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
					Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(responseCodeIndex);

				}
			}
		}
		catch (NullPointerException ex)
		{
			// A missing signed-data extra or an unset instance reaches this point as
			// NullPointerException and is only logged.
			Log.e("ContentValues", "null pointer exception:" + ex.getMessage());
		}
	}

 	private static void doRequest(Bundle request) {

	}

	public static void confirmNotifications(String[] notifyId) {
		Bundle request = makeRequestBundle(CONFIRM_NOTIFICATIONS);
		request.putStringArray("NOTIFY_IDS", notifyId);

		doRequest(request);
	}

	public void getPurchaseInformation(int startId, String[] notifyIds) {
		Long nonce = Security.generateNonce();

		mSentRequests.put(nonce, notifyIds);

		Bundle request = makeRequestBundle(GET_PURCHASE_INFORMATION);
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);

		doRequest(request);
	}

	public void restoreTransactions() {
		Long nonce = Security.generateNonce();

		Bundle request = makeRequestBundle(RESTORE_TRANSACTIONS);
		request.putLong("NONCE", nonce);


		doRequest(request);
	}



	private static void purchaseStateChanged(int startId, String signedData,
			String signature, String[] notifyIds) {
			new Security.verify(signedData, signature, notifyIds);
	}

	
	
	private class BuyRequest {

		public Activity activity;
		public Bundle request;

	}



}
