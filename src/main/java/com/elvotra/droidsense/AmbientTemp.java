/*
 * Shows the device's ambient temperature as a scrolling line chart plus the current, highest and
 * lowest readings. onSensorChanged is the only writer: it stores each reading, appends it to the
 * plotted series and updates the extremes. A Timer thread calls updateGUI every 100 ms, and
 * updateGUI posts to the UI thread to copy those three fields into text views. The Redrawer
 * repaints the plot between onResume and onPause. setUI must run before setGraph and setSensor,
 * because both look up views in the layout that setUI installs.
 */
package com.elvotra.droidsense;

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

public class AmbientTemp extends Activity implements SensorEventListener {

    /**
     * The series is trimmed only once it holds more than this, so it keeps up to 51 readings at
     * implicit x values 0..50, which exactly fill the fixed domain set in setGraph.
     */
    private static final int HISTORY_SIZE = 50;
    private SensorManager jSensorManager;
    private Sensor jTemperature;

    /**
     * Last raw reading in degrees Celsius; it stays 0 until the first event arrives, so the text
     * views show 0.0 until then.
     */
    private float temperature;
    /**
     * Highest and lowest readings seen by this activity instance, read on the UI thread through
     * updateGUI.
     */
    private float maxTemp;
    private float minTemp;

    private TextView tvCurrent;
    private TextView tvMax;
    private TextView tvMin;

    private TextView labelX;
    private TextView labelY;
    private TextView labelZ;

    /**
     * Compared against the current configuration in setUI to choose which units views to fill.
     */
    private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;


    /** Views **/
    private XYPlot dynamicPlot;
    private SimpleXYSeries tempSeries = null;

    private Redrawer drawer;
    private Timer updateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUI();
        setGraph();
        setSensor();

        updateTimer = new Timer("temperatureUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateGUI();
            }
        }, 0, 100);

        // Keep screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

      @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics tracks screen use
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop Google Analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void setUI() {
        setContentView(R.layout.layout_main);

        // The shared layout's x, y and z value views are reused for the current, high and low
        // readings, and their labels are renamed below.
        tvCurrent = (TextView) findViewById(R.id.tv_sensor_x);
        tvMax = (TextView) findViewById(R.id.tv_sensor_y);
        tvMin = (TextView) findViewById(R.id.tv_sensor_z);

        TextView x = (TextView) findViewById(R.id.tv_label_x);
        TextView y = (TextView) findViewById(R.id.tv_label_y);
        TextView z = (TextView) findViewById(R.id.tv_label_z);

        x.setText(R.string.current);
        y.setText(R.string.high);
        z.setText(R.string.low);

        // Landscape mode switches the units row
        if (getResources().getConfiguration().orientation == PORTRAIT) {
            labelX = (TextView) findViewById(R.id.tv_unit_x);
            labelX.setText(R.string.degrees_c);
            labelY = (TextView) findViewById(R.id.tv_unit_y);
            labelY.setText(R.string.degrees_c);
            labelZ = (TextView) findViewById(R.id.tv_unit_z);
            labelZ.setText(R.string.degrees_c);
        } else {
            TextView units = (TextView) findViewById(R.id.tv_units);
            String ut = getString(R.string.degrees_c);
            units.setText("* " + ut);
        }
    }

    private void updateGUI() {
        // The Timer runs updateGUI on its own thread, so the view updates are posted to the UI
        // thread; "" + float uses Float.toString, so a reading of 23.5 shows as 23.5 with no
        // rounding.
        runOnUiThread( new Runnable() {

            @Override
            public void run() {
                tvCurrent.setText("" + temperature);
                tvCurrent.invalidate();
                tvMin.setText("" + minTemp);
                tvMin.invalidate();
                tvMax.setText("" + maxTemp);
                tvMax.invalidate();
            }
        });



    }

    private void setGraph() {

        // Get a handle on the plot view
        dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));
        dynamicPlot.setTitle(getString(R.string.temp));


        // Setup the series to be plotted
        tempSeries = new SimpleXYSeries("Degrees");
        tempSeries.useImplicitXVals();
        dynamicPlot.addSeries(tempSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null ) );

        // Setup the base properties
        dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // Fixed bounds stop the axis from rescaling, so readings outside -20 to 100 fall outside
        // the visible range.
        dynamicPlot.setRangeBoundaries(-20, 100, BoundaryMode.FIXED);
        dynamicPlot.setRangeLabel(getString(R.string.degrees_c));
        dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));

        // Thin out domain markers
        dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // Domain ticks fall every 5 samples, and with 5 ticks per label the labels appear at 0, 25
        // and 50.
        dynamicPlot.setDomainStepValue(5);

        dynamicPlot.setTicksPerDomainLabel(5);
        dynamicPlot.setTicksPerRangeLabel(3);



        // Created here but not started; onResume starts it, onPause pauses it and onDestroy
        // finishes it.
        drawer = new Redrawer(dynamicPlot, 100, false);

    }

    private void setSensor() {
        jSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        jTemperature = jSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        jSensorManager.registerListener(this, jTemperature, SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onDestroy() {
        drawer.finish();
        updateTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Redrawing stops and the listener is removed before the pause completes, so no readings
        // are taken while the activity is in the background.
        drawer.pause();
        jSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawer.start();
        jSensorManager.registerListener(this, jTemperature, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

            // values[0] of an ambient temperature event holds degrees Celsius.
            temperature = event.values[0];

            // drop the oldest sample once the history is full:
            if (tempSeries.size() > HISTORY_SIZE) {
                tempSeries.removeFirst();
            }

            tempSeries.addLast(null, temperature);

            // Set the max temperature. The first reading, the series' only point, sets both.
            if (temperature > maxTemp || tempSeries.size() == 1) {
                maxTemp = temperature;
            }

            // Set minimum temperature
            if (temperature < minTemp || tempSeries.size() == 1) {
                minTemp = temperature;
            }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
