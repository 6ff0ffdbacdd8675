package com.elvotra.droidsense;

import android.content.Context;
import android.hardware.SensorManager;

import objects.DroidSensorList;

/**
 * Tells which of the sensor grid's positions the device can show.
 */
public class DroidSensor {

	/** The grid's sensors are the first types of DroidSensorList.TYPES, in the same order. */
	private static final int GRID_SENSORS = 13;

	private final SensorManager mManager;

	public DroidSensor(Context context, SensorManager manager) {
		mManager = manager;
	}

	/**
	 * One flag per grid position: the 13 sensors, then info and play, which are always there.
	 */
	public boolean[] hasSensors() {
		boolean[] flags = new boolean[GRID_SENSORS + 2];
		for (int i = 0; i < GRID_SENSORS; i++) {
			flags[i] = mManager.getDefaultSensor(DroidSensorList.TYPES[i]) != null;
		}
		flags[GRID_SENSORS] = true;
		flags[GRID_SENSORS + 1] = true;
		return flags;
	}
}
