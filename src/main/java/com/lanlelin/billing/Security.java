package com.lanlelin.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.PurchaseCompleted;
import com.lanlelin.ui.vubeph.VubephDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Nonces for billing requests and the signature check of purchase data.
 */
public class Security {

	private static final String TAG = "Security";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	// Placeholder for the app's Base64 public key from the Play Console. It does not decode to an
	// RSA key, so every purchase is refused until the real key is set here.
	private static final String BASE64_PUBLIC_KEY = "0000000000000000";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static long generateNonce() {
		return RANDOM.nextLong();
	}

	/**
	 * Creating the object is enough to check the purchase. Only a purchase whose signature
	 * verifies against the public key is consumed and reported to the user; any other is logged
	 * and dropped.
	 */
	public static class verify {

		public verify(String purchaseData, String signature, String[] notifyIds) {
			if (!verifyPurchase(purchaseData, signature)) {
				Log.w(TAG, "Purchase refused: signature not verified");
				return;
			}

			String purchaseToken;
			try {
				purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
			} catch (JSONException e) {
				Log.w(TAG, "Purchase refused: malformed purchase data");
				return;
			}

			GooglePlayBillingV3.consume(purchaseToken);
			Root.setScreen(new PurchaseCompleted(VubephDrawable.res(R.string.Hecho)), true);
		}
	}

	private static boolean verifyPurchase(String purchaseData, String signature) {
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature))
			return false;

		try {
			byte[] decodedKey = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
					.generatePublic(new X509EncodedKeySpec(decodedKey));

			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			// Covers the placeholder key, which is not a valid X.509 RSA key.
			Log.e(TAG, "Signature verification failed: " + e);
		} catch (IllegalArgumentException e) {
			// Base64.decode throws this for bad Base64 in the key or the signature.
			Log.e(TAG, "Base64 decoding failed: " + e);
		}
		return false;
	}
}
