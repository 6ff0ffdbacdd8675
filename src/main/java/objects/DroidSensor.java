package objects;

import android.hardware.Sensor;

/**
 * One of the device's sensors as the list screens show it: its display title, icon and
 * description beside the sensor itself.
 */
public class DroidSensor {

	private final Sensor mSensor;
	private final String mTitle;
	private final String mDescription;
	private final int mIcon;

	public DroidSensor(Sensor sensor, String title, String description, int icon) {
		mSensor = sensor;
		mTitle = title;
		mDescription = description;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getDescription() {
		return mDescription;
	}

	/** The title and the sensor's fixed properties on one line. */
	@Override
	public String toString() {
		return mTitle + ": name " + mSensor.getName() + ", vendor " + mSensor.getVendor()
				+ ", type " + mSensor.getType() + ", version " + mSensor.getVersion()
				+ ", power " + mSensor.getPower() + " mA, resolution " + mSensor.getResolution()
				+ ", range " + mSensor.getMaximumRange() + ", min delay " + mSensor.getMinDelay() + " \u00b5s";
	}
}
