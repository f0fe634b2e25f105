// Stand-in for the ad SDK's listener: the callback the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
