/*
 * Stand-in for the ads SDK's ad request (the SDK is not served here): it asks for no ad.
 */
package com.google.android.gms.ads;

public class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder
    {
        /**
         * The device ID is ignored here, while the SDK's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
