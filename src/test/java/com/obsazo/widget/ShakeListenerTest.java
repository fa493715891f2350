/*
 * Feeds two accelerometer readings through Robolectric's shadow SensorManager to a ShakeListener
 * and counts its onShake calls. A reading near gravity alone must not count, and a strong jolt
 * must count once.
 */
package com.obsazo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeListenerTest {

	private int shakes;

	@Test
	public void aJoltIsAShakeWhileGravityAloneIsNot() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the ShakeListener is built, so it is already there
		// when the listener is made.
		shadowOf(manager).addSensor(accelerometer);
		new ShakeListener(context).setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				shakes++;
			}
		});

		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, 0.3f, 9.8f }).build());
		assertEquals(0, shakes);
		// This reading's vector is about 21.4 long, against about 9.8 for the first one.
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 18f, 6f, 9.8f }).build());
		assertEquals(1, shakes);
	}
}
