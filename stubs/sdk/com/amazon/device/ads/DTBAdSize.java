// Stand-in for the Amazon Publisher Services slot size (not served): a size and a slot id.
package com.amazon.device.ads;

public class DTBAdSize {

    private final int mWidth;
    private final int mHeight;
    private final String mSlotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        mWidth = width;
        mHeight = height;
        mSlotUuid = slotUuid;
    }

    /** A full-screen slot: no fixed size. */
    public static class DTBInterstitialAdSize extends DTBAdSize {

        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
