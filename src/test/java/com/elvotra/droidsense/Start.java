package com.elvotra.droidsense;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a phone would, with Robolectric as the host: Splash with a few sensors, then
 * the PanelAdapter it opens, and prints what that screen shows.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Gives the device the sensors of these types. */
	static void addSensors(int... types) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		for (int type : types) {
			shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
		}
	}

	/** Runs Splash until its sensor count has finished, and returns the intent it started. */
	static Intent runSplash(Splash splash) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void start() throws Exception {
		addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println(((TextView) splash.findViewById(R.id.tv_splash_model)).getText());
		Intent next = runSplash(splash);
		System.out.println("Sensors counted: "
				+ ((TextView) splash.findViewById(R.id.tv_splash_total)).getText());

		PanelAdapter panel = Robolectric.buildActivity(PanelAdapter.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("Page " + i + ": " + pager.getAdapter().getPageTitle(i));
		}
		GridView grid = (GridView) panel.findViewById(R.id.sensor_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView caption = (TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.tv_caption);
			System.out.println("Cell " + i + ": " + caption.getText());
		}
	}
}
