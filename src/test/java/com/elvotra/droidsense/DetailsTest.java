/*
 * Tests the sensor list, the details screen in both orientations, TestActivity, and the list's
 * titles and icons under Robolectric. addSensors, which the other test classes also use, gives the
 * device fake sensors with fixed properties, runs AsyncTasks inline and stores the application
 * context in ContextSingleton. The list, row, text, click and details helpers reach the list and
 * detail views from there.
 */
package com.elvotra.droidsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import objects.DroidSensorList;
import util.ContextSingleton;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Built from the values addSensors gives type 1: vendor Acme, name Accel-1 with version 2,
	 * 0.25 mA, resolution 0.01, range 19.6 and min delay 10000, followed by the accelerometer's
	 * description.
	 */
	private static final String ACCEL_DETAILS = "Vendor: Acme\nMake: Accel-1 2.1\nPower: 0.25mA \n"
			+ "Resolution: 0.01\nMaximum range: 19.6\nMinimum delay: 10000 \u00b5s\n"
			+ "Measures the acceleration applied to the device on each axis, gravity included, in m/s\u00b2.";

	/** Gives the device sensors of these types, each with all its fixed properties. */
	static void addSensors(int... types) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		for (int type : types) {
			Sensor sensor = ShadowSensor.newInstance(type);
			// Type 1 is the accelerometer, named Accel-1 to match ACCEL_DETAILS; any other type
			// gets a name such as "Sensor-5".
			shadowOf(sensor).setName(type == 1 ? "Accel-1" : "Sensor-" + type);
			shadowOf(sensor).setMaximumRange(19.6f);
			shadowOf(sensor).setMinDelay(10000);
			ReflectionHelpers.setField(sensor, "mVendor", "Acme");
			ReflectionHelpers.setField(sensor, "mVersion", 2);
			ReflectionHelpers.setField(sensor, "mPower", 0.25f);
			ReflectionHelpers.setField(sensor, "mResolution", 0.01f);
			// Each call adds to the sensors already there.
			shadowOf(manager).addSensor(sensor);
		}
		// Background work such as BitmapResourceTask's then runs on the calling thread, so no task
		// waits on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The tests start activities directly, so the context is stored here.
		ContextSingleton.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Both the pager's details page and SensorList hold the list as the ListFragment with id
	 * master_fragment.
	 */
	private static ListView list(FragmentActivity activity) {
		ListFragment master = (ListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.master_fragment);
		return master.getListView();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, View view, int id) {
		return ((TextView) (view == null ? activity.findViewById(id) : view.findViewById(id))).getText().toString();
	}

	/**
	 * Returns the next started activity, or null when the click starts none, as in landscape where
	 * the detail pane updates in place.
	 */
	private static Intent click(FragmentActivity activity, int position) {
		ListView list = list(activity);
		list.performItemClick(row(list, position), position, position);
		PanelTest.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static DetailActivity details(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra(MasterFragment.SENSOR, title);
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailsPageListsSensorsAndOpensTheirDetails() {
		addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		PanelAdapter panel = Robolectric.buildActivity(PanelAdapter.class).setup().get();
		PanelAdapter.mViewPager.setCurrentItem(1, false);
		PanelTest.idle();
		ListView list = list(panel);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow DroidSensorList.TYPES order, so the accelerometer is row 0 and the magnetic
		// field row 1.
		assertEquals("Magnetic Field", text(panel, row(list, 1), R.id.tv_list_row));

		Intent intent = click(panel, 0);
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Accelerometer", intent.getStringExtra(MasterFragment.SENSOR));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("Accelerometer", text(detail, null, R.id.tv_sensor_title));
		assertEquals(ACCEL_DETAILS, text(detail, null, R.id.tv_sensor_details));

		// A title with no sensor on the device still opens a details screen, which says so.
		assertEquals("No Pressure sensor detected.", text(details("Pressure"), null, R.id.tv_sensor_details));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsDetailsBesideTheListAndTurnsBack() {
		// In landscape DetailActivity finishes at once, even before any sensor is added.
		assertTrue(details("Accelerometer").isFinishing());
		addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		assertNull(shadowOf(Robolectric.buildActivity(SensorList.class).setup().get())
				.getOptionsMenu().findItem(R.id.action_rotate));

		ActivityController<PanelAdapter> controller = Robolectric.buildActivity(PanelAdapter.class).setup();
		PanelAdapter.mViewPager.setCurrentItem(1, false);
		PanelTest.idle();
		PanelAdapter panel = controller.get();
		// The first sensor's details show beside the list without a click.
		assertEquals(ACCEL_DETAILS, text(panel, null, R.id.tv_sensor_details));
		// In landscape a click starts nothing and swaps the pane's content.
		assertNull(click(panel, 1));
		assertEquals("Magnetic Field", text(panel, null, R.id.tv_sensor_title));

		// Back in portrait, the same click starts DetailActivity with the row's title.
		RuntimeEnvironment.setQualifiers("port");
		controller.recreate();
		PanelTest.idle();
		Intent intent = click(controller.get(), 1);
		assertEquals("Magnetic Field", intent.getStringExtra(MasterFragment.SENSOR));
	}

	@Test
	public void sensorListInPortraitExplainsRotation() {
		addSensors(Sensor.TYPE_LIGHT);
		SensorList activity = Robolectric.buildActivity(SensorList.class).setup().get();
		assertEquals("Light", text(activity, row(list(activity), 0), R.id.tv_list_row));
		shadowOf(activity).clickMenuItem(R.id.action_rotate);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Sensor details", dialog.getTitle().toString());
		assertEquals("\n" + activity.getString(R.string.rotate_device) + "\n", dialog.getMessage().toString());
	}

	@Test
	public void testActivityPrintsEverySensor() {
		addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT);
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		DroidSensorList sensors = new DroidSensorList(activity);
		// Each sensor's toString, a newline and its description, with nothing between one sensor's
		// description and the next sensor; the light description is spelled out to check the
		// resource text.
		assertEquals(sensors.getList().get(0) + "\n" + sensors.getList().get(0).getDescription()
				+ sensors.getList().get(1) + "\n" + "Measures the ambient light level, in lux.",
				text(activity, null, R.id.tv_sensor_details));
		assertEquals("Accelerometer: name Accel-1, vendor Acme, type 1, version 2, power 0.25 mA, "
				+ "resolution 0.01, range 19.6, min delay 10000 \u00b5s", sensors.getList().get(0).toString());
	}

	@Test
	public void listTitlesEveryKnownTypeWithItsIconAndLeavesOthersOut() {
		int[] types = new int[21];
		for (int i = 0; i < 21; i++) {
			types[i] = i + 1;   // Sensor types 1 to 21: 21 is heart rate, which the list leaves out
		}
		// TYPES is exactly types 1 to 20 in numeric order, so row p holds type p + 1 and only type
		// 21 is dropped.
		addSensors(types);
		SensorList activity = Robolectric.buildActivity(SensorList.class).setup().get();
		ListView list = list(activity);
		assertEquals(20, list.getAdapter().getCount());
		int[] icons = {R.drawable.accel, R.drawable.magnet, R.drawable.orient, R.drawable.gyro,
				R.drawable.light, R.drawable.pressure, R.drawable.devicetemp, R.drawable.prox,
				R.drawable.gravity, R.drawable.lineaccel, R.drawable.rotation, R.drawable.humid,
				R.drawable.ambtemp};
		for (int position = 0; position < 20; position++) {
			View row = row(list, position);
			PanelTest.idle();
			String title = text(activity, row, R.id.tv_list_row);
			// Each title must open details that begin with the vendor line, so DetailActivity
			// recognises every one of the 20 titles.
			assertTrue(title, text(details(title), null, R.id.tv_sensor_details).startsWith("Vendor: Acme"));
			// This mirrors DroidSensorList's icon rule: own icons for the first 13 rows, the help
			// icon after.
			int icon = position < icons.length ? icons[position] : R.drawable.ic_action_action_help;
			// Bitmaps are compared pixel by pixel with sameAs, since separately decoded bitmaps
			// are distinct objects.
			assertTrue(title, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_icon)).getDrawable())
					.getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), icon)));
		}
	}
}
