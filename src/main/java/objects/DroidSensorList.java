/*
 * Fills its list once, in the constructor, by asking the SensorManager for every sensor of each
 * type in TYPES in turn. Entries are therefore grouped by type in TYPES order, and a type with
 * several sensors gives several entries sharing title, description and icon. TITLES and the
 * sensor_descripts array are read at the same index as TYPES, while ICONS covers only a prefix.
 * getTitles and getIcons return arrays aligned with getList.
 */
package objects;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elvotra.droidsense.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's sensors of the 20 types that the details screens know, in their order. Each title
 * is the display string that DetailActivity.setSensorInfo compares against.
 */
public class DroidSensorList {

	/** The first 13 are also the sensor grid's, in its order. */
	public static final int[] TYPES = {
			Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_TEMPERATURE,
			Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_RELATIVE_HUMIDITY,
			Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
			Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE_UNCALIBRATED,
			Sensor.TYPE_SIGNIFICANT_MOTION, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_STEP_COUNTER,
			Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR};

	/**
	 * Must match TYPES in length and order, since TITLES[i] titles TYPES[i].
	 */
	private static final int[] TITLES = {
			R.string.accel, R.string.magnet, R.string.orient, R.string.gyro, R.string.light,
			R.string.press, R.string.devtemp, R.string.prox, R.string.grav, R.string.line,
			R.string.rotate, R.string.humid, R.string.temp, R.string.uncal_magnet,
			R.string.game_rotate, R.string.uncal_gyro, R.string.sig_motion, R.string.step_detect,
			R.string.step_count, R.string.geo_magnet_rotate};

	/** The first 13 types have icons of their own; the rest take the help icon. */
	private static final int[] ICONS = {
			R.drawable.accel, R.drawable.magnet, R.drawable.orient, R.drawable.gyro,
			R.drawable.light, R.drawable.pressure, R.drawable.devicetemp, R.drawable.prox,
			R.drawable.gravity, R.drawable.lineaccel, R.drawable.rotation, R.drawable.humid,
			R.drawable.ambtemp};

	/**
	 * getList hands out this list itself, so a caller's changes show in getCount, getTitles and
	 * getIcons.
	 */
	private final List<DroidSensor> mList = new ArrayList<DroidSensor>();

	public DroidSensorList(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Read at index i for each type, so it needs at least 20 items in TYPES order.
		String[] descripts = context.getResources().getStringArray(R.array.sensor_descripts);
		for (int i = 0; i < TYPES.length; i++) {
			// For example, i = 12, ambient temperature, takes ICONS[12], and i = 13 onward takes
			// the help icon.
			int icon = i < ICONS.length ? ICONS[i] : R.drawable.ic_action_action_help;
			// A type the device lacks gives an empty list and adds nothing.
			for (Sensor sensor : manager.getSensorList(TYPES[i])) {
				mList.add(new DroidSensor(sensor, context.getString(TITLES[i]), descripts[i], icon));
			}
		}
	}

	public int getCount() {
		return mList.size();
	}

	public List<DroidSensor> getList() {
		return mList;
	}

	public String[] getTitles() {
		String[] titles = new String[mList.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mList.get(i).getTitle();
		}
		return titles;
	}

	public Integer[] getIcons() {
		Integer[] icons = new Integer[mList.size()];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = mList.get(i).getIcon();
		}
		return icons;
	}
}
