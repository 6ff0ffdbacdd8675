/*
 * Shows air pressure from the pressure sensor: the current value, the highest and lowest seen
 * since the activity was created, and a scrolling graph of recent samples. onSensorChanged stores
 * each reading, appends it to the plot series and updates the extremes. A timer thread copies the
 * three numbers into text views every 100 ms via the UI thread, and a Redrawer repaints the graph.
 * Redrawing and sensor events follow onResume and onPause, while the timer stops only in
 * onDestroy.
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

public class PressureDisplay extends Activity implements SensorEventListener {

    private static final int HISTORY_SIZE = 100; // x-axis
    private XYPlot dynamicPlot;
    private SimpleXYSeries pressureSeries = null;
    private Sensor jPressure;
    private SensorManager jSensorManager;
    /**
     * tvCurrent, tvMax and tvMin reuse the shared layout's three value views; labelX to labelZ
     * hold the portrait unit views.
     */
    private TextView labelX, labelY, labelZ, tvCurrent, tvMax, tvMin;
    private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Latest, highest and lowest readings in hPa, which equal mbar; all start at 0, and a minimum
     * of 0 counts as no minimum yet.
     */
    private float pressure, minPressure, maxPressure;
    private Redrawer drawer;
    private Timer updateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUI sets the layout that setGraph searches for the plot, and setGraph creates the
        // series and the redrawer before setSensor starts events that use them.
        setUI();
        setGraph();
        setSensor();

        // Refreshes data
        updateTimer = new Timer("pressureUpdate");
        // Runs at once, then every 100 ms on a background thread; updateGUI posts its work to the
        // UI thread.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateGUI();
            }
        }, 0, 100);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setUI(){
        setContentView(R.layout.layout_main);
        tvCurrent = (TextView) findViewById(R.id.tv_sensor_x);
        tvMax = (TextView) findViewById(R.id.tv_sensor_y);
        tvMin = (TextView) findViewById(R.id.tv_sensor_z);

        TextView x = (TextView) findViewById(R.id.tv_label_x);
        TextView y = (TextView) findViewById(R.id.tv_label_y);
        TextView z = (TextView) findViewById(R.id.tv_label_z);

        // Portrait has a unit view per row; landscape has one shared units view and larger text.
        if(getResources().getConfiguration().orientation == PORTRAIT){
            labelX = (TextView) findViewById(R.id.tv_unit_x);
            labelX.setText(R.string.mbar);
            labelY = (TextView) findViewById(R.id.tv_unit_y);
            labelY.setText(R.string.mbar);
            labelZ = (TextView) findViewById(R.id.tv_unit_z);
            labelZ.setText(R.string.mbar);

            x.setText(R.string.current);
            y.setText(R.string.high);
            z.setText(R.string.low);

        } else {
            TextView units = (TextView) findViewById(R.id.tv_units);
            String ut = getString(R.string.mbar);

            units.setText("* " + ut);

            x.setText(R.string.current);
            y.setText(R.string.high);
            z.setText(R.string.low);

            // setTextSize(float) takes scaled pixels, so 26 follows the user's font size setting.
            x.setTextSize(26);
            y.setTextSize(26);
            z.setTextSize(26);

            tvCurrent.setTextSize(26);
            tvMax.setTextSize(26);
            tvMin.setTextSize(26);
        }
    }

    private void updateGUI(){
        // Posted because this is called from the timer thread, and views may only be changed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values are shown unrounded, in Float's string form such as 1013.25.
                tvCurrent.setText(pressure + "");
                tvCurrent.invalidate();
                tvMin.setText(minPressure + "");
                tvMin.invalidate();
                tvMax.setText(maxPressure + "");
                tvMax.invalidate();
            }
        });
    }

    private void setGraph(){
        // initialize our XYPlot reference:
        dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
        dynamicPlot.setTitle(getString(R.string.press));
        // "0" prints axis labels as whole numbers.
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));
        // create the pressure series:
        pressureSeries = new SimpleXYSeries("Pressure");
        pressureSeries.useImplicitXVals();

        dynamicPlot.addSeries(pressureSeries,
                new LineAndPointFormatter(
                        Color.YELLOW, null, null, null));

        dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // Fixed 0 to 2100 mbar keeps the scale still; a normal sea-level reading near 1013 sits
        // around the middle.
        dynamicPlot.setRangeBoundaries(0, 2100, BoundaryMode.FIXED);

        dynamicPlot.setRangeLabel(getString(R.string.mbar));
        dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));

        dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        dynamicPlot.setDomainStepValue(10.0);
        // With a step of 10 and 5 ticks per label, domain labels fall every 50 samples: 0, 50,
        // 100.
        dynamicPlot.setTicksPerDomainLabel(5);
        dynamicPlot.setTicksPerRangeLabel(3);

        // Graph redrawer, started in onResume
        drawer = new Redrawer(dynamicPlot, 100.0f, false);
    }

    private void setSensor(){
        jSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        jPressure = jSensorManager.getDefaultSensor(
                Sensor.TYPE_PRESSURE);
        // SENSOR_DELAY_UI asks for an event rate suited to on-screen display.
        jSensorManager.registerListener(this, jPressure,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy() {
        // Ends redrawing and cancels the timer so neither runs after the activity is gone.
        drawer.finish();
        updateTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops repainting and sensor events while hidden; onResume restarts both.
        drawer.pause();
        jSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawer.start();
        jSensorManager.registerListener(this, jPressure,
                SensorManager.SENSOR_DELAY_UI);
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

    // Makes graph responsive
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

        // TYPE_PRESSURE puts its one reading in values[0].
        pressure = event.values[0];

        // get rid of the oldest sample in history.
        if (pressureSeries.size() > HISTORY_SIZE) {
            // Only trimmed once the series passes 100 points, so it holds 101 samples, indexes 0
            // to 100, filling the fixed domain.
            pressureSeries.removeFirst();
        }

        // add the latest history sample
        pressureSeries.addLast(null, pressure);

        // The maximum starts at 0, so the first positive reading sets it.
        if (pressure > maxPressure) {
            maxPressure = pressure;
        }
        // Zero stands for no minimum yet, so the first reading always becomes the minimum.
        // Example: 1013.2, then 1012.8, then 1013.5 gives a minimum of 1012.8 and a maximum of
        // 1013.5.
        if (pressure < minPressure || minPressure == 0) {
            minPressure = pressure;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
