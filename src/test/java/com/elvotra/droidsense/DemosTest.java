/*
 * Drives the demos page and its demo activities under Robolectric, with sensors added through
 * DetailsTest.addSensors and events sent through PanelTest. Renderers get a GL10 proxy that logs
 * every call, so tests can check draw counts, buffer sizes and uploaded texture bytes. render
 * takes a renderer through surface creation, resize and one frame.
 */
package com.elvotra.droidsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DemosTest {

	/** The GL calls a renderer made, each as its method name and arguments. */
	private final List<Object[]> calls = new ArrayList<Object[]>();

	/** A GL10 that records each call; glGenTextures hands out names 1, 2, ... */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				// Slot 0 holds the method name and argument n sits at index n + 1, so
				// glDrawArrays(mode, first, count) has its count at index 3.
				Object[] call = new Object[(args == null ? 0 : args.length) + 1];
				call[0] = method.getName();
				if (args != null) {
					System.arraycopy(args, 0, call, 1, args.length);
				}
				calls.add(call);
				// glGenTextures(n, textures, offset) gets the log's length, counting this call,
				// written at textures[offset], so each name is non-zero and larger than the one
				// before.
				if (method.getName().equals("glGenTextures")) {
					((int[]) args[1])[(Integer) args[2]] = calls.size();
				}
				// int-returning methods must get 0, since null cannot unbox into an int; void ones
				// take null.
				return method.getReturnType() == int.class ? 0 : null;
			});

	private List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	/** Runs the renderer through a surface's life and checks that it drew the whole 50 x 50 mesh. */
	private void render(GLSurfaceView.Renderer renderer) {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		// Creation loads textures and sets state, so the log is cleared to count only the frame's
		// draws.
		calls.clear();
		renderer.onDrawFrame(gl);
		int vertices = 0;
		for (Object[] draw : calls("glDrawArrays")) {
			// Sphere.drawStrips draws (slices + 1) * 2 vertices per stack, so 50 stacks of 102 sum
			// to 5100.
			vertices += (Integer) draw[3];
		}
		assertEquals(50 * 51 * 2, vertices);
		// glVertexPointer's pointer is argument 3, at index 4, and glNormalPointer's is argument
		// 2, at index 3; at 3 floats per vertex each buffer holds 15300 floats.
		assertEquals(vertices * 3, ((Buffer) calls("glVertexPointer").get(0)[4]).capacity());
		assertEquals(vertices * 3, ((Buffer) calls("glNormalPointer").get(0)[3]).capacity());
	}

	private static String angles(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_sphere_x)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.tv_sphere_y)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.tv_sphere_z)).getText();
	}

	/** A flat device whose x axis points to magnetic north: turned 90 degrees about z. */
	private static void sendFlatFacingEast() {
		PanelTest.sendEvent(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		PanelTest.sendEvent(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
	}

	@Test
	public void demosPageStartsEachDemo() {
		DetailsTest.addSensors();
		PanelAdapter panel = Robolectric.buildActivity(PanelAdapter.class).setup().get();
		// Page 2 of the pager is the demos page holding demo_grid.
		PanelAdapter.mViewPager.setCurrentItem(2, false);
		PanelTest.idle();
		GridView grid = (GridView) panel.findViewById(R.id.demo_grid);
		String[] captions = {"Accel Orbs", "Geomagnetic Rotation Vector", "Orientation",
				"Rotation Vector", "Light", "Touch"};
		// null marks a click that must start nothing; Light shows the dialog checked below
		// instead, as the device has no light sensor yet.
		Class<?>[] started = {AccelerometerDisplay.class, SphereActivity.class,
				OrientationDisplay.class, Rotation.class, null, null};
		assertEquals(6, grid.getAdapter().getCount());
		for (int position = 0; position < 6; position++) {
			android.view.View cell = grid.getAdapter().getView(position, null, grid);
			PanelTest.idle();
			assertEquals(captions[position], ((TextView) cell.findViewById(R.id.tv_caption)).getText().toString());
			assertTrue(((ImageView) cell.findViewById(R.id.icon_sensor)).getDrawable() != null);
			grid.performItemClick(cell, position, position);
			PanelTest.idle();
			android.content.Intent intent = shadowOf(panel).getNextStartedActivity();
			assertEquals(started[position] == null ? null : started[position].getName(),
					intent == null ? null : intent.getComponent().getClassName());
		}
		assertEquals("No Light sensor detected.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The same grid, clicked after a light sensor is added, now starts LightDemo, so
		// availability is checked at click time.
		DetailsTest.addSensors(Sensor.TYPE_LIGHT);
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		assertEquals(LightDemo.class.getName(),
				shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lightDemoPicksTheBandOfEachReading() {
		DetailsTest.addSensors(Sensor.TYPE_LIGHT);
		ActivityController<LightDemo> controller = Robolectric.buildActivity(LightDemo.class).setup();
		LightDemo demo = controller.get();
		SensorManager manager = (SensorManager) demo.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(manager).hasListener(demo));
		String[] bands = demo.getResources().getStringArray(R.array.light_demo);
		// Each row is the lux reading, the expected index into light_demo, and the expected image
		// alpha: 300 lux gives band 7 and alpha 0.55.
		float[][] readings = {{0.5f, 0, 0.10f}, {300, 7, 0.55f}, {12000, 14, 1.0f}, {3, 2, 0.20f}};
		for (float[] reading : readings) {
			PanelTest.sendEvent(Sensor.TYPE_LIGHT, reading[0]);
			assertEquals(bands[(int) reading[1]], ((TextView) demo.findViewById(R.id.tv_light_demo)).getText().toString());
			// The float prints as Java formats it, so 300 gives "300.0 lux".
			assertEquals(reading[0] + " lux", ((TextView) demo.findViewById(R.id.tv_light_data)).getText().toString());
			assertEquals(reading[2], ((ImageView) demo.findViewById(R.id.iv_light_demo)).getAlpha(), 0.001f);
		}
		controller.stop();
		assertFalse(shadowOf(manager).hasListener(demo));
	}

	@Test
	public void sphereTurnsWithAccelerometerAndMagnetometer() {
		DetailsTest.addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		SphereActivity activity = Robolectric.buildActivity(SphereActivity.class).setup().get();
		sendFlatFacingEast();
		// The first angle is -pi/2, -1.5707..., shown to two decimals.
		assertEquals("-1.57 0.0 0.0", angles(activity));

		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		render(renderer);
		// glColorPointer's pointer is at index 4, and 4 floats per vertex gives 20400.
		assertEquals(50 * 51 * 2 * 4, ((Buffer) calls("glColorPointer").get(0)[4]).capacity());
	}

	@Test
	public void rotationFollowsTheRotationVector() {
		DetailsTest.addSensors(Sensor.TYPE_ROTATION_VECTOR);
		Rotation activity = Robolectric.buildActivity(Rotation.class).setup().get();
		// A 90 degree turn about z: sin 45 degrees on z and cos 45 degrees as the fourth value,
		// the pose sendFlatFacingEast also gives, so the same angles are expected.
		PanelTest.sendEvent(Sensor.TYPE_ROTATION_VECTOR, 0, 0, 0.7071f, 0.7071f, 0);
		assertEquals("-1.57 0.0 0.0", angles(activity));

		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		render(renderer);
		// Earth's textured draw makes exactly two binds and two coordinate pointer calls per
		// frame, one per unit through bindUnit.
		assertEquals(2, calls("glBindTexture").size());
		assertEquals(2, calls("glTexCoordPointer").size());
	}

	@Test
	public void rotationFallsBackToAccelerometerAndMagnetometerAndLoadsItsTextures() {
		DetailsTest.addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		Rotation activity = Robolectric.buildActivity(Rotation.class).setup().get();
		sendFlatFacingEast();
		assertEquals("-1.57 0.0 0.0", angles(activity));

		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		// Only surface creation runs here, where the textures are loaded.
		renderer.onSurfaceCreated(gl, null);
		List<Object[]> textures = calls("glTexImage2D");
		assertEquals(2, textures.size());
		// glTexImage2D's width is argument 3 and its pixels argument 8, at indexes 4 and 9;
		// loadTexture writes red at byte 0 and blue at byte 2.
		ByteBuffer earth = (ByteBuffer) textures.get(0)[9];
		assertEquals(64, textures.get(0)[4]);
		assertEquals(0x2F, earth.get(0) & 0xFF);   // earth_light's colour, red first
		assertEquals(0xB5, earth.get(2) & 0xFF);
		assertEquals(0xFF, ((ByteBuffer) textures.get(1)[9]).get(2) & 0xFF);   // the flat normal map
	}
}
