/*
 * Starts each per-sensor screen on a device with one fake sensor, feeds it events, and reads back
 * the three readout rows and their labels. This checks each screen's arithmetic: low-pass filters,
 * highs and lows, sums, percentages and rounding to two decimals. It also checks that every
 * screen's readout thread ends on destroy, finding the thread by comparing live threads before and
 * after the screen starts.
 */
package com.elvotra.droidsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {

	private Activity screen;

	/**
	 * Starts a screen on a device with a sensor of the given type (range 19.6), sends it the
	 * events and lets its readout timer run. Returns the three readouts, "-" for a hidden one.
	 */
	private String show(Class<? extends Activity> type, int sensor, float[]... events) throws Exception {
		DetailsTest.addSensors(sensor);
		screen = Robolectric.buildActivity(type).setup().get();
		for (float[] values : events) {
			PanelTest.send(sensor, values);
		}
		return text(R.id.tv_sensor_x) + " " + text(R.id.tv_sensor_y) + " " + text(R.id.tv_sensor_z);
	}

	private String text(int id) {
		TextView view = (TextView) screen.findViewById(id);
		// A GONE view reads as "-", so hidden rows still appear in the expected strings, as in
		// Gravity's third readout.
		return view.getVisibility() == View.GONE ? "-" : view.getText().toString();
	}

	/** The labels and units of the three rows, portrait form. */
	private String labels() {
		return text(R.id.tv_label_x) + " " + text(R.id.tv_unit_x) + ", " + text(R.id.tv_label_y) + " "
				+ text(R.id.tv_unit_y) + ", " + text(R.id.tv_label_z) + " " + text(R.id.tv_unit_z);
	}

	/**
	 * Varargs turn v(10, -5, 0) into one event's values.
	 */
	private static float[] v(float... values) {
		return values;
	}

	/** The readout timer's thread ("...Update") that was started since these threads were live. */
	static Thread readoutTimer(Set<Thread> before) {
		// Matches case-insensitively on the name's ending and returns the first such new thread,
		// or null if there is none.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().toLowerCase().endsWith("update")) {
				return thread;
			}
		}
		return null;
	}

	static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	@Test
	public void accelerometerLowPassFilters() throws Exception {
		// Each event moves the value a tenth of the way from its current value to the reading,
		// starting from 0: x goes 1.0 then 1.9, and y goes -0.5 then -0.95.
		assertEquals("1.9 -0.95 0.0", show(AccelerometerDisplay.class, Sensor.TYPE_ACCELEROMETER,
				v(10, -5, 0), v(10, -5, 0)));
	}

	@Test
	public void ambientTemperatureKeepsHighAndLow() throws Exception {
		// Current is the latest reading, 20, while the high of 21.5 and the low of 18 persist past
		// it.
		assertEquals("20.0 21.5 18.0", show(AmbientTemp.class, Sensor.TYPE_AMBIENT_TEMPERATURE,
				v(21.5f), v(18), v(20)));
		assertEquals("Current °C, High °C, Low °C", labels());
	}

	@Test
	public void deviceTemperatureKeepsALowOfZero() throws Exception {
		// The first reading is 0, and the low stays there as 8 and 12 arrive.
		assertEquals("12.0 12.0 0.0", show(DeviceTemp.class, Sensor.TYPE_TEMPERATURE, v(0), v(8), v(12)));
	}

	@Test
	public void deviceTemperatureOpensOnADeviceWithoutTheSensor() throws Exception {
		DetailsTest.addSensors();
		screen = Robolectric.buildActivity(DeviceTemp.class).setup().get();
		// No events ever arrive; the wait lets the timer thread tick before the readout is read.
		Thread.sleep(150);
		PanelTest.idle();
		assertEquals("0.0", text(R.id.tv_sensor_x));
	}

	@Test
	public void screensStopTheirReadoutTimerWhenDestroyed() throws Exception {
		Object[][] screens = {{AccelerometerDisplay.class, Sensor.TYPE_ACCELEROMETER},
				{AmbientTemp.class, Sensor.TYPE_AMBIENT_TEMPERATURE}, {DeviceTemp.class, Sensor.TYPE_TEMPERATURE},
				{Gravity.class, Sensor.TYPE_ACCELEROMETER}, {Gyroscope.class, Sensor.TYPE_GYROSCOPE},
				{HumidityDisplay.class, Sensor.TYPE_RELATIVE_HUMIDITY}, {LightDisplay.class, Sensor.TYPE_LIGHT},
				{LinearDisplay.class, Sensor.TYPE_LINEAR_ACCELERATION},
				{MagnometerDisplay.class, Sensor.TYPE_MAGNETIC_FIELD},
				{OrientationDisplay.class, Sensor.TYPE_ORIENTATION}, {PressureDisplay.class, Sensor.TYPE_PRESSURE},
				{RotationDisplay.class, Sensor.TYPE_ROTATION_VECTOR}};
		for (Object[] type : screens) {
			// Taken before the sensor and screen exist, so readoutTimer finds only this screen's
			// thread.
			Set<Thread> before = threads();
			DetailsTest.addSensors((Integer) type[1]);
			@SuppressWarnings("unchecked")
			ActivityController<?> controller = Robolectric.buildActivity((Class<? extends Activity>) type[0]).setup();
			Thread timer = readoutTimer(before);
			assertNotNull(type[0].toString(), timer);
			controller.pause().stop().destroy();
			// Waits up to 1 s for the thread to end before requiring it dead.
			timer.join(1000);
			assertFalse(type[0].toString(), timer.isAlive());
		}
	}

	@Test
	public void gravityShowsGForceAndItsMaximum() throws Exception {
		assertEquals("0.02 1.04 -", show(Gravity.class, Sensor.TYPE_ACCELEROMETER,
				v(0, 0, 20), v(0, 0, 9.81f)));
		// Only two rows show; the third label and unit are hidden.
		assertEquals("Current g, Max g, - -", labels());
	}

	@Test
	@Config(qualifiers = "land")
	public void gravityInLandscapeShowsOneUnitsLine() throws Exception {
		assertEquals("1.04 1.04 -", show(Gravity.class, Sensor.TYPE_ACCELEROMETER, v(0, 20, 0)));
		// Landscape shows the unit once, in tv_units, as "* g".
		assertEquals("* g", text(R.id.tv_units));
	}

	@Test
	public void gyroscopeShowsRatesAsGiven() throws Exception {
		assertEquals("1.23 -0.5 0.0", show(Gyroscope.class, Sensor.TYPE_GYROSCOPE, v(1.234f, -0.5f, 0)));
		assertEquals("X rad/s, Y rad/s, Z rad/s", labels());
	}

	@Test
	public void humidityIsAPercentOfTheSensorsRange() throws Exception {
		// Readings are a percent of the 19.6 range that addSensors sets: 9.8 gives 50.0 and 4.9
		// gives 25.0, so current and low are 25.0 and high is 50.0.
		assertEquals("25.0 50.0 25.0", show(HumidityDisplay.class, Sensor.TYPE_RELATIVE_HUMIDITY,
				v(9.8f), v(4.9f)));
		assertEquals("Current %, High %, Low %", labels());
	}

	@Test
	public void lightShowsCurrentAndMaximum() throws Exception {
		// The max of 120 stays while the current falls to 45.5.
		assertEquals("45.5 120.0 -", show(LightDisplay.class, Sensor.TYPE_LIGHT, v(120), v(45.5f)));
		assertEquals("Current lux, Max lux, - -", labels());
	}

	@Test
	public void linearAccelerationSumsTheAxes() throws Exception {
		// The first event's sum of absolute values, 3 + 4 + 0 = 7, stays in the second row, while
		// the first row shows the latest, 1 + 1 + 1 = 3.
		assertEquals("3.0 7.0 -", show(LinearDisplay.class, Sensor.TYPE_LINEAR_ACCELERATION,
				v(3, -4, 0), v(1, 1, -1)));
	}

	@Test
	public void magnetometerShowsAbsoluteValues() throws Exception {
		// Signs are dropped and two decimals kept, so -20.123 shows as 20.12.
		assertEquals("20.12 5.0 40.0", show(MagnometerDisplay.class, Sensor.TYPE_MAGNETIC_FIELD,
				v(-20.123f, 5, -40)));
		assertEquals("X µT, Y µT, Z µT", labels());
	}

	@Test
	public void orientationShowsAzimuthPitchAndRoll() throws Exception {
		assertEquals("90.12 -10.0 5.0", show(OrientationDisplay.class, Sensor.TYPE_ORIENTATION,
				v(90.123f, -10, 5)));
		assertEquals("Azimuth °, Pitch °, Roll °", labels());
	}

	@Test
	public void pressureKeepsHighAndLow() throws Exception {
		assertEquals("1005.0 1013.25 1000.0", show(PressureDisplay.class, Sensor.TYPE_PRESSURE,
				v(1013.25f), v(1000), v(1005)));
		assertEquals("Current mbar, High mbar, Low mbar", labels());
	}

	@Test
	public void proximityShowsEachDistance() throws Exception {
		show(Proximity.class, Sensor.TYPE_PROXIMITY, v(5));
		assertEquals("5.0", text(R.id.tv_sensor_x));
		// A reading of 0 replaces the previous distance too.
		PanelTest.send(Sensor.TYPE_PROXIMITY, 0);
		assertEquals("0.0", text(R.id.tv_sensor_x));
		assertEquals("cm", text(R.id.tv_unit_x));
	}

	@Test
	public void rotationVectorLowPassFilters() throws Exception {
		// The same tenth-per-event filter applies: 1 gives 0.1 then 0.19, and 0.2 gives 0.02 then
		// 0.038, shown as 0.04; the fourth value is not shown.
		assertEquals("0.19 -0.19 0.04", show(RotationDisplay.class, Sensor.TYPE_ROTATION_VECTOR,
				v(1, -1, 0.2f, 0.5f), v(1, -1, 0.2f, 0.5f)));
		assertEquals("X -, Y -, Z -", labels());
	}
}
