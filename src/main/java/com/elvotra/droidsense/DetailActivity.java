/*
 * Shows the hardware details of one sensor, chosen by the display name passed in the launching
 * intent under the SENSOR extra. onCreate binds the two text views, then does one of two things.
 * In landscape it closes at once. Otherwise it loads the label strings and fills the views through
 * setSensorInfo, which maps the name to a sensor type, takes the first matching hardware sensor
 * and formats its properties with a description. getInfoStrings must run before setSensorInfo
 * because the formatting reads the fields it fills. onStart and onStop report visibility to
 * EasyTracker.
 */
package com.elvotra.droidsense;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class DetailActivity extends Activity {


    /**
     * Intent extra key whose value must equal one of the localized sensor name strings compared in
     * setSensorInfo.
     */
    public static String SENSOR = "sensor";
    public static String SENSOR_ID = "sensor id";
    /**
     * Compared with the current configuration orientation in onCreate; a match makes the activity
     * finish without showing anything.
     */
    public static int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Set on every setSensorInfo call and used only there, to list sensors by type.
     */
    private SensorManager mManager;
    private TextView tvTitle, tvDetails;
    /**
     * Descriptions indexed in the same order as the branches of setSensorInfo, from index 0 for
     * the accelerometer up to 19 for the geomagnetic rotation vector, so the array resource needs
     * at least 20 entries.
     */
    private String[] sensorDescripts;
    /**
     * Label prefixes placed before each value in the details text; they stay null until
     * getInfoStrings runs.
     */
    private String vendor, make, power, resolution, max, min;
    /**
     * onCreate
     * Called when the activity is first created. This is where you
     * should do all of your normal static set up: create views, bind data
     * to lists, and so on. This method is passed a Bundle object containing
     * the activity's previous state, if there is one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_sensor_list);

        // Runs before the orientation check, so the views are bound even when the activity is
        // about to finish.
        getWidgets();
        if (getResources().getConfiguration().orientation == LANDSCAPE){
            // In landscape the activity finishes right away and leaves the title and details
            // unset.
            finish();
        }
        else {
            String sensor = getIntent().getStringExtra(SENSOR);
            // Must come before setSensorInfo, which reads sensorDescripts and the label fields; if
            // sensorDescripts were still null, a matched branch would throw.
            getInfoStrings();
            setSensorInfo(sensor);

        }

    }

	private void getInfoStrings(){
		sensorDescripts = getResources().getStringArray(R.array.sensor_descripts);
		vendor = getResources().getString(R.string.vendor);
		make = getResources().getString(R.string.make);
		power = getResources().getString(R.string.power);
		resolution = getResources().getString(R.string.resolution);
		max = getResources().getString(R.string.max_range);
		min = getResources().getString(R.string.min_delay);
	}

	private void getWidgets(){
		tvTitle = (TextView) findViewById(R.id.tv_sensor_title);
		tvDetails = (TextView) findViewById(R.id.tv_sensor_details);
		// Lets the details text scroll inside its view when the description is longer than the
		// space it is given.
		tvDetails.setMovementMethod(new ScrollingMovementMethod());
	}


    private void setSensorInfo(String sensor){
		Sensor s = null;

		String desc =  null;


		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);


		// The name is compared with localized resource strings, so it has to match the text for
		// the current locale; a name that matches no branch leaves both s and desc null and ends
		// in the not-detected message.
		if (sensor.equals(getResources().getString(R.string.accel))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// Only the first sensor of the type is used; an empty list leaves s null while desc is
			// still set, but the description is then not shown.
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[0];
		}
		else if (sensor.equals(getResources().getString(R.string.magnet))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[1];
		}
		else if (sensor.equals(getResources().getString(R.string.orient))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[2];
		}
		else if (sensor.equals(getResources().getString(R.string.gyro))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_GYROSCOPE);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[3];
		}
		else if (sensor.equals(getResources().getString(R.string.light))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_LIGHT);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[4];
		}
		else if (sensor.equals(getResources().getString(R.string.press))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_PRESSURE);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[5];
		}
		else if (sensor.equals(getResources().getString(R.string.devtemp))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_TEMPERATURE);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[6];
		}
		else if (sensor.equals(getResources().getString(R.string.prox))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_PROXIMITY);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[7];
		}
		else if (sensor.equals(getResources().getString(R.string.grav))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_GRAVITY);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[8];
		}
		else if (sensor.equals(getResources().getString(R.string.line))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[9];
		}
		else if (sensor.equals(getResources().getString(R.string.rotate))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[10];
		}
		else if (sensor.equals(getResources().getString(R.string.humid))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[11];
		}
		else if (sensor.equals(getResources().getString(R.string.temp))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[12];
		}
		else if (sensor.equals(getResources().getString(R.string.uncal_magnet))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[13];
		}
        else if (sensor.equals(getResources().getString(R.string.game_rotate))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[14];
		}
		else if (sensor.equals(getResources().getString(R.string.uncal_gyro))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[15];
		}
		else if (sensor.equals(getResources().getString(R.string.sig_motion))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_SIGNIFICANT_MOTION);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[16];
		}
		else if (sensor.equals(getResources().getString(R.string.step_detect))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_STEP_DETECTOR);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[17];
		}
		else if (sensor.equals(getResources().getString(R.string.step_count))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_STEP_COUNTER);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[18];
		}
		else if (sensor.equals(getResources().getString(R.string.geo_magnet_rotate))){
			List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
			if (sList.size() != 0){
				s = sList.get(0);
			}
			desc = sensorDescripts[19];
		}
		// The title always shows the requested name, whether or not a sensor was found.
		tvTitle.setText(sensor);
		if (s != null){
			// Builds one line per property: vendor; then name, with version and type joined by a
			// dot; power in mA; resolution; maximum range; and minimum delay in microseconds. For
			// example, version 2 and type 1 give the text name 2.1.
			String details = vendor + s.getVendor() + "\n" + make + s.getName() + " " + s.getVersion() + "." + s.getType()
					+ "\n" + power + s.getPower()+ "mA " + "\n"
					+ resolution + s.getResolution() + "\n" + max + s.getMaximumRange()
					+ "\n" + min + s.getMinDelay() + " \u00b5s" ;
			// The description goes last, after the numeric properties.
			details += "\n" + desc;
			tvDetails.setText(details);
		}
		else{
			// The requested name is embedded as given, so an input of Gyroscope yields No
			// Gyroscope sensor detected.
			tvDetails.setText("No " + sensor + " sensor detected." );
		}

	}

    /**
     * onStart()
     * Called after onCreate() or after onRestart() when the activity had
     * been stopped, but is now again being displayed to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker records when this screen becomes
        // visible and when it is hidden.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * onStop()
     * Called when the activity is no longer visible to the user, because
     * another activity has been resumed and is covering this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
