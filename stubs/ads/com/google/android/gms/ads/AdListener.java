/*
 * Stand-in for the ads SDK's ad listener (the SDK is not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
