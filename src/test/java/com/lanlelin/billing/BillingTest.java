/*
 * Hands the game purchase results that must not verify through onActivityResult: one signed with a
 * freshly made RSA key, a signature that is not Base64, data that is not JSON, missing data, a
 * missing signature and a result with no extras. The game must stay on Initial, and billing must
 * record no consumePurchase.
 */
package com.lanlelin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.Device;

/** Purchase results as the Play store hands them back through lanlelin.onActivityResult. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class BillingTest {
    /**
     * Well-formed purchase data; only the signatures paired with it vary.
     */
    private static final String PURCHASE = "{\"productId\":\"premium_1m\",\"purchaseToken\":\"tok-1\"}";
    private Device device;

    @Test
    @Config(instrumentedPackages = "fresh.billing") // a sandbox of its own: the billing binding is static
    public void purchasesThatDoNotVerifyGrantAndConsumeNothingAndDoNotCrash() throws Exception {
        device = Device.start();
        // The first start can be slow, hence the 60 s wait.
        assertTrue(device.waitForScreen("Initial", 60_000));
        // Bound to this device's billing stand-in, which records every consume.
        assertTrue(device.waitFor(() -> device.billing().calls.contains("getPurchases inapp"), 10_000));

        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate()); // not the game's key
        rsa.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        // Valid only for the new key pair, so the game's check must fail on it.
        String signed = Base64.getEncoder().encodeToString(rsa.sign());

        deliver(PURCHASE, signed); // well formed, signed by someone else
        deliver(PURCHASE, "%%% not Base64 %%%");
        deliver("not json", signed);
        deliver(null, signed);
        deliver(PURCHASE, null);
        // An intent with no extras at all.
        device.activity().onActivityResult(GooglePlayBillingV3.BILLING_INTENT_CODE, Activity.RESULT_OK, new Intent());

        // Lets any work posted by the results run before the checks.
        device.advance(1_000);
        assertEquals("Initial", device.screenName()); // no PurchaseCompleted
        // The list of calls is the message, so a failure shows everything billing recorded.
        assertFalse(device.billing().calls.toString(), device.billing().calls.contains("consumePurchase"));
    }

    private void deliver(String data, String signature) {
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        // Each result arrives with RESULT_OK and the billing request code, as a real purchase
        // result would.
        device.activity().onActivityResult(GooglePlayBillingV3.BILLING_INTENT_CODE, Activity.RESULT_OK, result);
    }
}
