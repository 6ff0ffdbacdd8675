/*
 * Drives the PanelAdapter activity under Robolectric after giving the device chosen sensors, then
 * checks its menu dialogs and started intents, its sensor grid's captions and icons, the graph
 * fragments' readouts, and the pager turns made by cells that open no graph. openPanel must run
 * first in each test, because it sets the shared panel field that the tap, shown, text and
 * clickPositive helpers read. Sensor events go through the shadow SensorManager, and the main
 * looper is drained by hand after each step so that work posted to it shows on screen.
 */
package com.elvotra.droidsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Set;

import util.ContextSingleton;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/**
	 * Null until openPanel builds the activity; each helper below reads the activity through this
	 * field.
	 */
	private PanelAdapter panel;

	/** Opens the panel as Splash leaves it, on a device with sensors of the given types. */
	private void openPanel(int... types) {
		Start.addSensors(types);
		// Icons are decoded at once, so that the cells show them when the looper has run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Initialised before the activity is built, because setup() at once runs the activity
		// through create, start and resume.
		ContextSingleton.getInstance().init(RuntimeEnvironment.getApplication());
		panel = Robolectric.buildActivity(PanelAdapter.class).setup().get();
		// Runs whatever those lifecycle calls posted to the main looper, such as the decoded
		// icons.
		idle();
	}

	/**
	 * Static so that StartTest can reuse it; it runs every task waiting on the paused main looper,
	 * and nothing posted to it runs without such a call.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View tap(int position) {
		GridView grid = (GridView) panel.findViewById(R.id.sensor_grid);
		// The cell is built afresh by the adapter, with no view to recycle, and is returned so
		// that tests can inspect what that position shows.
		View cell = grid.getAdapter().getView(position, null, grid);
		// The position is also passed as the item id, and the idle() that follows runs whatever
		// the click posted.
		grid.performItemClick(cell, position, position);
		idle();
		return cell;
	}

	private Fragment shown() {
		// Returns null while no graph fragment sits in the panel's container, as after back is
		// pressed.
		return panel.getSupportFragmentManager().findFragmentById(R.id.rl_panel_adpter);
	}

	/** Sends an event of the sensor of this type to its listeners. */
	static void sendEvent(int type, float... values) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(type)).setValues(values).build());
	}

	/** Sends an event of the sensor of this type, then lets the 100 ms readout timer run. */
	static void send(int type, float... values) throws InterruptedException {
		sendEvent(type, values);
		// Sleeps longer than the 100 ms timer period so the timer, on its own thread, has had time
		// to fire; the idle() then runs what it posted.
		Thread.sleep(150);
		idle();
	}

	private String text(int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private Intent clickPositive() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Takes the next started intent off the shadow's queue, so a later check sees only newer
		// intents; null if the button started nothing.
		return shadowOf(panel).getNextStartedActivity();
	}

	@Test
	public void menuOpensStorePagesAndAppInfo() {
		openPanel();
		shadowOf(panel).clickMenuItem(R.id.action_adfree);
		assertEquals(panel.getString(R.string.body_privacy),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Uri.parse("market://details?id=" + panel.getPackageName() + "adfree"), clickPositive().getData());

		shadowOf(panel).clickMenuItem(R.id.action_adfree);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The earlier intent was already taken off the queue, so null here means the negative
		// button started nothing.
		assertNull(shadowOf(panel).getNextStartedActivity());

		// Unlike the ad-free item, rating shows no dialog and starts the store intent at once.
		shadowOf(panel).clickMenuItem(R.id.action_rate);
		assertEquals(Uri.parse("market://details?id=" + panel.getPackageName()),
				shadowOf(panel).getNextStartedActivity().getData());

		// With no store app, only a browser: the web store page opens instead.
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + panel.getPackageName());
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(panel.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With checking on, an intent that no registered activity handles fails to start, so the
		// store intent fails and the code falls back to the web address, which the browser entry
		// resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(panel).clickMenuItem(R.id.action_rate);
		assertEquals(web, shadowOf(panel).getNextStartedActivity().getData());
		// Turned off again so the intents started below are not checked against registered
		// activities.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		shadowOf(panel).clickMenuItem(R.id.action_elvotra);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Model: " + Build.MODEL + "\nProduct: " + Build.PRODUCT
				+ "\nOS Version: " + Build.VERSION.RELEASE + "\nOS Increment: " + Build.VERSION.INCREMENTAL
				+ "\nSDK: " + Build.VERSION.SDK_INT));
		assertEquals(Uri.parse("http://sensorapps.example"), clickPositive().getData());
	}

	@Test
	public void gridMarksLackingSensorsAndSaysSoOnTap() {
		openPanel(Sensor.TYPE_ACCELEROMETER);
		GridView grid = (GridView) panel.findViewById(R.id.sensor_grid);
		assertEquals(15, grid.getAdapter().getCount());
		View cell = tap(0);
		View lacking = grid.getAdapter().getView(1, null, grid);
		idle();
		assertEquals("Accelerometer", ((TextView) cell.findViewById(R.id.tv_caption)).getText().toString());
		// A cell whose sensor is missing shows an empty caption; cell 13 has no sensor and shows
		// "Info".
		assertEquals("", ((TextView) lacking.findViewById(R.id.tv_caption)).getText().toString());
		assertEquals("Info", ((TextView) grid.getAdapter().getView(13, null, grid).findViewById(R.id.tv_caption)).getText().toString());
		Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.icon_sensor)).getDrawable()).getBitmap();
		Bitmap invert = ((BitmapDrawable) ((ImageView) lacking.findViewById(R.id.icon_sensor)).getDrawable()).getBitmap();
		// The pixel at (48, 10) tells the icon of a present sensor apart from the greyed icon of a
		// missing one.
		assertEquals(0xFF2E9E4F, icon.getPixel(48, 10));
		assertEquals(0xFF8A8A8A, invert.getPixel(48, 10));
		tap(1);
		assertEquals("No Magnetic Field sensor detected.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void threeAxisGraphsFilterTheirSensorsEvents() throws Exception {
		openPanel(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
				Sensor.TYPE_GYROSCOPE);
		String[][] expected = {
				{"Accelerometer", "3.6", "-1.8", "0.0"},        // low-pass: 2.0, then 3.6
				{"Magnetic Field", "3.6", "0.2", "0.0"},        // low-pass, absolute: 1.0, then |0.8 - 1|
				{"Orientation", "10.0", "-5.0", "0.0"},        // as given
				{"Gyroscope", "10.0", "-5.0", "0.0"}};
		// The sensor type constants for these four graphs are 1 to 4, so position + 1 sends events
		// to the sensor of the cell just tapped.
		for (int position = 0; position < 4; position++) {
			// The thread snapshot is taken before the tap, so the graph's readout timer can be
			// found among the threads that appear after it.
			Set<Thread> before = DisplaysTest.threads();
			tap(position);
			Thread timer = DisplaysTest.readoutTimer(before);
			assertTrue(shown() instanceof FragmentThree);
			assertEquals(expected[position][0], ((org.robolectric.shadows.ShadowWindow) org.robolectric.shadow.api.Shadow.extract(panel.getWindow())).getTitle().toString());
			// The same reading is sent twice so that filtered graphs differ from raw ones: the
			// accelerometer values fit each reading moving the shown value a fifth of the way, x 0
			// → 2.0 → 2.0 + 0.2 × 8 = 3.6 and y -1.0 → -1.8, while z 0.001 shows as 0.0 at one
			// decimal place.
			send(position + 1, 10, -5, 0.001f);
			send(position + 1, 10, -5, 0.001f);
			assertEquals(expected[position][1], text(R.id.tv_sensor_x));
			assertEquals(expected[position][2], text(R.id.tv_sensor_y));
			assertEquals(expected[position][3], text(R.id.tv_sensor_z));
			// Back removes the graph fragment and returns to the grid, which must also stop that
			// graph's timer thread within a second.
			panel.onBackPressed();
			idle();
			assertNull(shown());
			timer.join(1000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void lightGraphShowsCurrentAndMaximumLux() throws Exception {
		openPanel(Sensor.TYPE_LIGHT);
		Set<Thread> before = DisplaysTest.threads();
		tap(4);
		assertTrue(shown() instanceof FragmentTwo);
		send(Sensor.TYPE_LIGHT, 120);
		send(Sensor.TYPE_LIGHT, 45.5f);
		// The x field holds the latest reading and the y field the highest seen so far.
		assertEquals("45.5", text(R.id.tv_sensor_x));
		assertEquals("120.0", text(R.id.tv_sensor_y));

		// Back to the grid: the graph's readout timer stops.
		Thread timer = DisplaysTest.readoutTimer(before);
		panel.onBackPressed();
		idle();
		timer.join(1000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void positionsWithoutGraphTurnThePager() {
		openPanel(Sensor.TYPE_PROXIMITY);
		int[][] pages = {{7, 1}, {14, 2}, {13, 1}};
		for (int[] position : pages) {
			// The pager is set back to page 0 without animation before each tap, so the check
			// shows that this tap turned it.
			PanelAdapter.mViewPager.setCurrentItem(0, false);
			tap(position[0]);
			assertEquals(position[1], PanelAdapter.mViewPager.getCurrentItem());
			assertNull(shown());
		}
	}

	@Test
	public void pressureTurnsThePagerToItsDetails() {
		openPanel(Sensor.TYPE_PRESSURE);
		tap(5);
		assertEquals(1, PanelAdapter.mViewPager.getCurrentItem());
		assertNull(shown());
	}
}
