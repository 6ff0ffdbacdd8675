/*
 * Shows the device's orientation angles as three numbers and as a scrolling line graph. Sensor
 * events arrive in onSensorChanged, which appends each angle to its plot series and stores the
 * latest values in currentX, currentY and currentZ. A timer thread copies those fields into the
 * text views every 100 ms through the UI thread, while a Redrawer repaints the plot. The redrawer
 * and the sensor listener are started in onResume and paused in onPause, and the timer is
 * cancelled only in onDestroy.
 */
package com.elvotra.droidsense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays X Y Z orientation sensors and displays data graphically.
 */
public class OrientationDisplay extends Activity implements SensorEventListener {

    /**
     * x, y and z show the values and are rewritten by updateGUI; the label views get their
     * captions once, in setUI.
     */
    private TextView x, y, z, labelX, labelY, labelZ;

    /**
     * Latest azimuth, pitch and roll, written by onSensorChanged and read by updateGUI's UI-thread
     * runnable; they start at 0, so setUI shows 0.0 before the first event.
     */
    private float currentX, currentY, currentZ;
    private XYPlot orientPlot = null;
    /**
     * Samples across the graph; the series hold up to HISTORY_SIZE + 1 points, indexes 0 to 100,
     * which matches the fixed domain 0..HISTORY_SIZE.
     */
    private static final int HISTORY_SIZE = 100;
    private SimpleXYSeries xSeries = null;
    private SimpleXYSeries ySeries = null;
    private SimpleXYSeries zSeries = null;
    private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Redrawer drawer;
    private Timer updateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setUI sets the content view that setGraph searches for the plot, and
        // setGraph creates the series before setSensor registers the listener that fills them.
        setUI(); // Set GUI
        setGraph(); // Set Graph
        setSensor();
        // Created without starting (last argument false); onResume starts it and onPause pauses
        // it, so the plot is only repainted while the activity is in front.
        drawer = new Redrawer(
                orientPlot,
                100.0f, // Redraw rate
                false);
        // Refreshes data
        updateTimer = new Timer("gForceUpdate");
        // First run at once, then every 100 ms on the timer's own thread, which is why updateGUI
        // hands its work to the UI thread.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateGUI();
            }
        }, 0, 100);

        // Keeps the display on while this window is shown, so the readings stay visible without
        // touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Set up SensorManager and Sensor
    private void setSensor(){
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth in values[0], pitch in values[1] and roll in values[2],
        // in degrees, which onSensorChanged maps to the X, Y and Z series.
        mSensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void setUI(){
        setContentView(R.layout.layout_main);

        x = (TextView) findViewById(R.id.tv_sensor_x);
        x.setText(currentX + "");

        y = (TextView) findViewById(R.id.tv_sensor_y);
        y.setText(currentY + "");

        z = (TextView) findViewById(R.id.tv_sensor_z);
        z.setText(currentZ + "");

        labelX = (TextView) findViewById(R.id.tv_label_x);
        labelX.setText(R.string.azimuth);

        labelY = (TextView) findViewById(R.id.tv_label_y);
        labelY.setText(R.string.pitch);

        labelZ = (TextView) findViewById(R.id.tv_label_z);
        labelZ.setText(R.string.roll);

        // The portrait layout has one unit view per axis, and the other layout has one shared
        // units view.
        if(getResources().getConfiguration().orientation == PORTRAIT){
            TextView unitX = (TextView) findViewById(R.id.tv_unit_x);
            unitX.setText(R.string.degree);
            TextView unitY = (TextView) findViewById(R.id.tv_unit_y);
            unitY.setText(R.string.degree);
            TextView unitZ = (TextView) findViewById(R.id.tv_unit_z);
            unitZ.setText(R.string.degree);
        } else {
            // Landscape shows one shared line built from "* ", the degree string and "s".
            TextView units = (TextView) findViewById(R.id.tv_units);
            String deg = getString(R.string.degree);
            units.setText("* " + deg + "s");
        }
    }

    private void setGraph(){
        // initialize our XYPlot reference:
        orientPlot = (XYPlot) findViewById(R.id.xy_graph);
        orientPlot.setTitle(getString(R.string.orient));
        // Create the series to plot:
        xSeries = new SimpleXYSeries("Azi");
        // Implicit x values make each point's x its index in the series, so removeFirst shifts
        // every older point one step left and the newest sample sits at the right edge.
        xSeries.useImplicitXVals();
        ySeries = new SimpleXYSeries("Pit");
        ySeries.useImplicitXVals();
        zSeries = new SimpleXYSeries("Roll");
        zSeries.useImplicitXVals();

        orientPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // The fixed span from -180 to 359 fits azimuth (0 to 359) and pitch (down to -180) on one
        // axis, so the scale never jumps as values change.
        orientPlot.setRangeBoundaries(-180, 359, BoundaryMode.FIXED);
        orientPlot.setRangeLabel(getString(R.string.degree));

        // Create a formatter to use for drawing a series using
        // LineAndPointRenderer:
        orientPlot.addSeries(xSeries, new LineAndPointFormatter(
                Color.RED, null, null, null));
        // Only the line colour is given; the nulls leave out vertex points, fill and point labels,
        // as for the red azimuth line.
        orientPlot.addSeries(ySeries, new LineAndPointFormatter(
                Color.CYAN, null, null, null));
        orientPlot.addSeries(zSeries, new LineAndPointFormatter(
                Color.YELLOW, null, null, null));

// reduce the number of range labels
        orientPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // Domain grid every 10 samples, giving lines at 0, 10, ... 100.
        orientPlot.setDomainStepValue(10.0);
        orientPlot.setTicksPerRangeLabel(3);
        // "#" prints axis labels as whole numbers, e.g. 42.7 becomes 43.
        orientPlot.setDomainValueFormat(new DecimalFormat("#"));
        orientPlot.setRangeValueFormat(new DecimalFormat("#"));

    }

    @SuppressLint("DefaultLocale")
    private void updateGUI(){
        // Called from the timer thread; views may only be changed on the UI thread, so the update
        // is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String result;

                // Rounds to two decimals: 123.4567 * 100 = 12345.67, rounds to 12346, divided by
                // 100 gives 123.46. Dividing by a float keeps the decimals, where integer division
                // would drop them.
                result = "" + Math.round(currentX*100)/(float)100;
                x.setText(result);

                result = "" + Math.round(currentY*100)/(float)100;
                y.setText(result);

                result = "" + (Math.round(currentZ*100)/(float)100);
                z.setText(result);

                // Reload UI
                x.invalidate();
                y.invalidate();
                z.invalidate();
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Trim before adding: once the series hold 101 points, each event drops the oldest from
        // all three together, so they stay the same length and the count stays at 101.
        if (zSeries.size() > HISTORY_SIZE) {
            zSeries.removeFirst();
            ySeries.removeFirst();
            xSeries.removeFirst();
        }

        // add the latest history sample:
        xSeries.addLast(null, event.values[0]);
        ySeries.addLast(null, event.values[1]);
        zSeries.addLast(null, event.values[2]);

        // Kept for the timer-driven text update; the series keep the history, these fields only
        // the latest sample.
        currentX = event.values[0];
        currentY = event.values[1];
        currentZ = event.values[2];

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the graph repainting and the sensor events that onPause stopped.
        drawer.start();
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        // Stops repainting and sensor delivery while hidden; the text timer keeps running until
        // onDestroy.
        drawer.pause();
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ends the redrawer and cancels the timer so neither keeps running after the activity is
        // gone.
        drawer.finish();
        updateTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
