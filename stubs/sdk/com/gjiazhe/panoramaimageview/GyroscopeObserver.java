// Stand-in for PanoramaImageView's gyroscope observer (not served): sums the device's rotation around
// its vertical (y) axis, bounded by the max angle, and tells the registered panorama views.
package com.gjiazhe.panoramaimageview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class GyroscopeObserver implements SensorEventListener {

    private static final float NS_TO_S = 1.0f / 1_000_000_000.0f;

    private final List<PanoramaImageView> mViews = new ArrayList<>();
    private SensorManager mSensorManager;
    private long mLastTimestamp;
    private double mRotateRadian;
    private double mMaxRotateRadian = Math.PI / 9;

    public void setMaxRotateRadian(double maxRotateRadian) {
        mMaxRotateRadian = maxRotateRadian;
    }

    public void register(Context context) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor gyroscope = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        if (gyroscope != null) {
            mSensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        }
        mLastTimestamp = 0;
        mRotateRadian = 0;
    }

    public void unregister() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    void addView(PanoramaImageView view) {
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mLastTimestamp != 0) {
            mRotateRadian += event.values[1] * (event.timestamp - mLastTimestamp) * NS_TO_S;
            mRotateRadian = Math.max(-mMaxRotateRadian, Math.min(mMaxRotateRadian, mRotateRadian));
            // -1 at one end of the allowed turn, 1 at the other.
            float progress = (float) (mRotateRadian / mMaxRotateRadian);
            for (PanoramaImageView view : mViews) {
                view.updateProgress(progress);
            }
        }
        mLastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
