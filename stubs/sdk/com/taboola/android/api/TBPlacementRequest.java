// Stand-in for the Taboola placement request (not served): a placement name, an item count and thumbnail settings.
package com.taboola.android.api;

public class TBPlacementRequest {

    private final String mName;
    private final int mRecCount;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private String mTargetType;

    public TBPlacementRequest(String name, int recCount) {
        mName = name;
        mRecCount = recCount;
    }

    public TBPlacementRequest setThumbnailSize(int width, int height) {
        mThumbnailWidth = width;
        mThumbnailHeight = height;
        return this;
    }

    public TBPlacementRequest setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }
}
