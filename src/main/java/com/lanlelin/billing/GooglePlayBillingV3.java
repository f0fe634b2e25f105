/*
 * Wraps the version 3 in-app billing AIDL service through static state shared by all callers.
 * createServiceConn binds once to the Play Store package. When the connection arrives, it stores
 * the service proxy and starts a checkPurchases thread, which pages through owned items and feeds
 * each one to buyResponse. buy and consume call the stored proxy directly, so they work only after
 * the connection has completed and before it drops, when mService is null again.
 */
package com.lanlelin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.lanlelin.net.ServerLink;

import java.util.ArrayList;

public class GooglePlayBillingV3 {
	
	public static int BILLING_INTENT_CODE=600;

	static IInAppBillingService mService;
	static ServiceConnection mServiceConn;
	private static String activityName;

	public static void createServiceConn(Activity activity)
	{	
		activityName=activity.getPackageName();
		
		// Only the first call binds; later calls just refresh activityName, which holds the
		// package name sent as each call's package argument.
		if (mServiceConn==null)
		{

			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
					// The constructor starts its own thread, so creating the object runs the
					// owned-purchase scan off the main thread.
					new checkPurchases();
				}
			};
			Intent serviceIntent =
					new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	public static void onDestroy(Activity activity)
	{
	    if (mServiceConn != null) {
	        activity.unbindService(mServiceConn);
	    }
	}
    
	public static void consume(String purchaseToken)
	{
		try {
			mService.consumePurchase(3, activityName, purchaseToken);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void buy(String item,Activity activity){
		Bundle buyIntentBundle=null;
		
		  try {
		   // ServerLink.id goes out as the developer payload; a null bundle or any other failure
		   // is swallowed by the catch below.
		   buyIntentBundle = mService.getBuyIntent(3, activityName, item, 
		                     "inapp", ServerLink.id);
		   
		   int response = buyIntentBundle.getInt("RESPONSE_CODE");
		   // Zero is the API's OK code; the buy page result returns to the activity's
		   // onActivityResult under BILLING_INTENT_CODE.
		   if (response == 0) {
		                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_INTENT_CODE, new Intent(), 
		               Integer.valueOf(0), Integer.valueOf(0), 
		               Integer.valueOf(0));
		   }

		  } catch (Exception e) {
		   
		  }
		  

	}
	
	  public static void buyResponse(int resultCode, String purchaseData, String purchaseSignature){
				
				if (resultCode == 0)
			        new Security.verify(purchaseData, purchaseSignature, null);   
				
	  }

	  public static class checkPurchases implements Runnable{
		
		  public checkPurchases() {
			    (new Thread(this)).start();
			  }

			  public void run() {
	    	String continuationToken = null;

			try {
				do {
					Bundle ownedItems;
					ownedItems = mService.getPurchases(3, activityName, "inapp", continuationToken);
					int response = ownedItems.getInt("RESPONSE_CODE");
					// Any non-zero code ends the whole scan, including pages not yet fetched.
					if (response != 0) {
						return;
					}
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// A null token marks the last page; otherwise the next loop pass sends it to
					// fetch the following page.
					continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);

						buyResponse(0, purchaseData, signature);
					
					}
				} while (continuationToken != null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
			  }
	  }
	  
	

}
