package com.elvotra.droidsense;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells which of the sensor grid's positions the device can show.
 */
public class DroidSensor {

	/** The 13 sensor types in SensorPanel's grid order. */
	private static final int[] GRID_TYPES = {
			Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_TEMPERATURE,
			Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_RELATIVE_HUMIDITY,
			Sensor.TYPE_AMBIENT_TEMPERATURE};

	private final SensorManager mManager;

	public DroidSensor(Context context, SensorManager manager) {
		mManager = manager;
	}

	/**
	 * One flag per grid position: the 13 sensors, then info and play, which are always there.
	 */
	public boolean[] hasSensors() {
		boolean[] flags = new boolean[GRID_TYPES.length + 2];
		for (int i = 0; i < GRID_TYPES.length; i++) {
			flags[i] = mManager.getDefaultSensor(GRID_TYPES[i]) != null;
		}
		flags[GRID_TYPES.length] = true;
		flags[GRID_TYPES.length + 1] = true;
		return flags;
	}
}
