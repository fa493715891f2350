/*
 * Turns accelerometer readings into shake callbacks. The constructor registers this object with
 * the sensor service, each reading's length is compared with a fixed threshold, and stop removes
 * the registration.
 */
package com.obsazo.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：创建时即开始监听加速度传感器，加速度超过重力的两倍时回调 onShake；stop 停止监听。
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Readings include gravity, so a device at rest reads about 9.81 and stays below this 19.6.
	 */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	private OnShakeListener mOnShakeListener;

	private SensorManager mSensorManager;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, no readings arrive and the callback never fires.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: (15, 10, 9.81) has length about 20.5, above 19.6, so it fires. Readings taken
		// while no listener is set are dropped.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 精度变化不影响判断
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
