/*
 * Shows the hardware details of one sensor inside a support-library fragment, with the same layout
 * and text format as DetailActivity. onCreateView inflates detail_sensor_list, and
 * onActivityCreated then fills it with accelerometer details by default. setSensorDetails is the
 * public entry point for switching sensors. Each call rebinds the text views through getView(),
 * reloads the label strings and runs setSensorInfo, which maps the display name to a sensor type
 * and writes the title and details. Because the widget lookup goes through getView(),
 * setSensorDetails may only be called after onCreateView has returned its view.
 */
package com.elvotra.droidsense;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * DetailFragment
 * Fragment for the details about the sensor that is selected from the sensor list
 */
public class DetailFragment extends Fragment {

    /**
     * Fetched again from the hosting activity on each setSensorInfo call.
     */
    private SensorManager mManager;
    private TextView tvTitle, tvDetails;
    /**
     * One description per sensor, read at the fixed indexes 0 to 19 used in setSensorInfo; the
     * order of the array resource has to follow the order of the branches.
     */
    private String[] sensorDescripts;
    /**
     * Label prefixes for the details text, refreshed on every setSensorDetails call.
     */
    private String vendor, make, power, resolution, max, min;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resources are taken from the hosting activity, which is attached by the time
        // onActivityCreated runs.
        Resources res = getActivity().getResources();
        // The accelerometer is shown by default until another sensor is chosen. This runs after
        // onCreateView, so getView() in getWidgets already returns the inflated layout.
        setSensorDetails((res.getString(R.string.accel)));


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.detail_sensor_list, container, false);

        // Returning the inflated view is what lets getView() return it for the later lookups in
        // getWidgets.
        return rootView;
    }

    /**
     * setSensorDetails
     * Description: sets the sensor details in the correct textViews
     * @param sensor - String : is the sensor and its details being displayed
     */
    public void setSensorDetails(String sensor){

        // Rebinding on every call ties the fields to the view the fragment currently holds; before
        // onCreateView returns, getView() gives null and this call would fail.
        getWidgets();

        // Must run before setSensorInfo, which reads sensorDescripts and the labels set here.
        getInfoStrings();

        setSensorInfo(sensor);


    }

    /**
     * getInfoStrings
     * Description: Gets the info strings from the strings.xml file
     */
    private void getInfoStrings(){
        sensorDescripts = getResources().getStringArray(R.array.sensor_descripts);
        vendor = getResources().getString(R.string.vendor);
        make = getResources().getString(R.string.make);
        power = getResources().getString(R.string.power);
        resolution = getResources().getString(R.string.resolution);
        max = getResources().getString(R.string.max_range);
        min = getResources().getString(R.string.min_delay);
    }

    /**
     * getWidgets
     * Description: Gets the references to the details textViews on screen
     */
    private void getWidgets(){
        // The lookup goes through getView() because the text views live in the layout returned by
        // onCreateView.
        tvTitle = (TextView) getView().findViewById(R.id.tv_sensor_title);
        tvDetails = (TextView) getView().findViewById(R.id.tv_sensor_details);
        // Lets a long description scroll within the details view.
        tvDetails.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * setSensorInfo
     *
     * @param sensor : string of sensor to return info about
     */
    private void setSensorInfo(String sensor){
        Sensor s = null;

        String desc =  null;


        // The system service is reached through the hosting activity, so the fragment must be
        // attached when this runs.
        mManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);


        // Names are compared with localized resource strings, and a name that matches nothing
        // leaves s and desc null and ends in the not-detected text. For example, the accelerometer
        // name selects TYPE_ACCELEROMETER and description index 0.
        if (sensor.equals(getResources().getString(R.string.accel))){
            List<Sensor> sList = mManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // Takes the first sensor of the type; an empty list keeps s null, and the description
            // chosen below is then not displayed.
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
        // The title shows the requested name in both outcomes.
        tvTitle.setText(sensor);
        if (s != null){
            // Joins labelled lines for vendor; name, with version and type (version 1 and type 4
            // give name 1.4); power in mA; resolution; maximum range; and minimum delay in
            // microseconds.
            String details = vendor + s.getVendor() + "\n" + make + s.getName() + " " + s.getVersion() + "." + s.getType()
                    + "\n" + power + s.getPower()+ "mA " + "\n"
                    + resolution + s.getResolution() + "\n" + max + s.getMaximumRange()
                    + "\n" + min + s.getMinDelay() + " \u00b5s" ;
            // The description follows the numeric lines, separated by one newline.
            details += "\n" + desc;
            tvDetails.setText(details);
        }
        else{
            // The message embeds the name as given, so Pressure becomes No Pressure sensor
            // detected.
            tvDetails.setText("No " + sensor + " sensor detected." );
        }

    }

}
