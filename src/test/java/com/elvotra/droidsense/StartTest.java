/*
 * Tests Splash on its own and then the PanelAdapter it opens: the first run counts the device's
 * sensors before forwarding, and a later launch in the same process forwards at once and finishes.
 * A second test holds the counting task back, leaves the activity, then runs the task, to show
 * that no panel is opened once the user has gone.
 */
package com.elvotra.droidsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCountsSensorsThenOpensThePanelAndLaterLaunchesForward() throws Exception {
		// The static field persists while the class is loaded, so it is set before Splash is
		// built; with false, Splash counts sensors before forwarding.
		ReflectionHelpers.setStaticField(Splash.class, "firstRun", false);
		Start.addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("Model: " + Build.MODEL,
				((TextView) splash.findViewById(R.id.tv_splash_model)).getText().toString());

		Intent next = Start.runSplash(splash);
		assertEquals(PanelAdapter.class.getName(), next.getComponent().getClassName());
		// The count matches the two sensors added above.
		assertEquals("2", ((TextView) splash.findViewById(R.id.tv_splash_total)).getText().toString());

		PanelAdapter panel = Robolectric.buildActivity(PanelAdapter.class, next).setup().get();
		ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("SENSORS", pager.getAdapter().getPageTitle(0));
		assertEquals("DETAILS", pager.getAdapter().getPageTitle(1));
		assertEquals("DEMOS", pager.getAdapter().getPageTitle(2));

		// The same process launches Splash again: it forwards at once and closes.
		Splash again = Robolectric.buildActivity(Splash.class).create().get();
		// Only create() is run, so the forward happens in onCreate without the count.
		assertEquals(PanelAdapter.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashLeftWhileCountingOpensNoPanel() throws Exception {
		ReflectionHelpers.setStaticField(Splash.class, "firstRun", false);
		Start.addSensors(Sensor.TYPE_ACCELEROMETER);
		List<Runnable> counts = new ArrayList<Runnable>();
		// Async task bodies are queued instead of run, so the test decides when the sensor count
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(counts::add);
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// The user leaves by back or home before the count has run.
		controller.pause().stop();
		// The queued count runs only after pause and stop, and the idle() that follows delivers
		// its result to the stopped activity.
		counts.get(0).run();
		PanelTest.idle();
		assertTrue(controller.get().isFinishing());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
