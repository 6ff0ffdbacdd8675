/*
 * Shows live gyroscope readings for the x, y and z axes, as three numbers and a scrolling plot.
 * Each sensor event adds the three values to their series and stores them as the latest readings.
 * A timer fires every 100 ms and posts a UI-thread task that rounds and shows those latest values,
 * while the Redrawer repaints the plot. onCreate must run setUI before setGraph, because both look
 * up views in the layout that setUI sets. The lifecycle methods pause and restart the redrawer and
 * the sensor listener, and onDestroy stops the redrawer and the timer.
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

/** @Category Gyroscope class englobes the gyroscope of Android devices capable
 * 			of measuring angular speed on the x, y and z-axis.
 *   
 *
 */
public class Gyroscope extends Activity implements SensorEventListener{
	
	private SensorManager jSensorManager = null;
	private Sensor jGyro = null;
	private XYPlot gyroPlot = null;
	private SimpleXYSeries xSeries = null;
	private SimpleXYSeries ySeries = null;
	private SimpleXYSeries zSeries = null;
	private TextView tvX, tvY, tvZ, labelX, labelY, labelZ;
	/**
	 * Both the plot's fixed domain width and the size at which the oldest point is trimmed.
	 */
	private static final int HISTORY_SIZE = 100;	
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private Redrawer drawer;
	private Timer updateTimer;
	/**
	 * Latest reading for each axis. onSensorChanged writes these and the timer-driven updateGUI
	 * reads them, so the display shows whatever value was last stored when the timer fired.
	 */
	private float currentX, currentY, currentZ;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	setUI();
    	setGraph();  
    	setSensor();

    	// Created after setGraph so gyroPlot exists, and before onResume, which calls
    	// drawer.start. The false argument asks the Redrawer not to start at once, so redrawing
    	// begins in onResume.
    	drawer = new Redrawer( gyroPlot, 100, false );

    	updateTimer = new Timer("gyroUpdate");
    	// The first update runs at once and then every 100 ms on the timer's own thread, which is
    	// why updateGUI posts its work to the UI thread.
    	updateTimer.scheduleAtFixedRate(new TimerTask() {
          public void run() {
            updateGUI();
          }
        }, 0, 100);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void setSensor(){
    	jSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
    	jGyro = jSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    	jSensorManager.registerListener(this, jGyro, SensorManager.SENSOR_DELAY_UI);
	}
	
	private void setGraph(){
        gyroPlot = (XYPlot) findViewById(R.id.xy_graph);        
        gyroPlot.setTitle(getString(R.string.gyro)); 

        // create our series - an empty SimpleXYSeries.  We'll add data to it as it comes in:
        xSeries = new SimpleXYSeries("X"); 
        // With implicit x values, each point's x is its index in the series, so the oldest kept
        // point sits at 0 and the newest at the right.
        xSeries.useImplicitXVals(); 
        ySeries = new SimpleXYSeries("Y"); 
        ySeries.useImplicitXVals(); 
        zSeries = new SimpleXYSeries("Z"); 
        zSeries.useImplicitXVals(); 
        
        // The fixed domain of 0 to HISTORY_SIZE matches the trimming in onSensorChanged, which
        // keeps at most 101 points, at x values 0 to 100.
        gyroPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        gyroPlot.setRangeBoundaries(-99, 99, BoundaryMode.FIXED);
        gyroPlot.setRangeLabel(getString(R.string.rad_sec));
        gyroPlot.addSeries(xSeries,	new LineAndPointFormatter( Color.RED, null, null, null));	
        gyroPlot.addSeries(ySeries, new LineAndPointFormatter( Color.CYAN, null, null, null ) ); 
        gyroPlot.addSeries(zSeries, new LineAndPointFormatter( Color.YELLOW, null, null, null ) );  
        gyroPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        gyroPlot.setDomainStepValue(10D);
        gyroPlot.setTicksPerRangeLabel(3);
        gyroPlot.setDomainValueFormat(new DecimalFormat("#"));
        gyroPlot.setRangeValueFormat(new DecimalFormat("#"));
	}
	
	private void setUI(){
		setContentView(R.layout.layout_main);
		tvX = (TextView) findViewById(R.id.tv_sensor_x);
        tvY = (TextView) findViewById(R.id.tv_sensor_y);
        tvZ = (TextView) findViewById(R.id.tv_sensor_z);
        // In portrait, labelX, labelY and labelZ refer to the three unit views, and each gets the
        // rad/s string. In landscape, the single units view gets that string with a leading
        // asterisk.
        if(getResources().getConfiguration().orientation == PORTRAIT){
	        labelX = (TextView) findViewById(R.id.tv_unit_x);
	        labelX.setText(R.string.rad_sec);
	        labelY = (TextView) findViewById(R.id.tv_unit_y);
	        labelY.setText(R.string.rad_sec);
	        labelZ = (TextView) findViewById(R.id.tv_unit_z);
	        labelZ.setText(R.string.rad_sec);
        } else{
        	TextView units = (TextView) findViewById(R.id.tv_units);
        	String rad = getString(R.string.rad_sec);
        	units.setText("* " + rad);
        }
	}
	
	private void updateGUI(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Multiplying by 100, rounding, then dividing by 100f keeps two decimals. For
				// example, 0.12678 becomes 13 and then 0.13.
				String resultX = "" + ( Math.round( currentX * 100 ) ) / (float) 100;
				tvX.setText(resultX);
				String resultY = "" + ( Math.round( currentY * 100 ) ) / (float) 100;
				tvY.setText(resultY);
				String resultZ = "" + ( Math.round( currentZ * 100 ) ) / (float) 100;
				tvZ.setText(resultZ);
				tvX.invalidate();
				tvY.invalidate();
				tvZ.invalidate();
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		drawer.start();
        // Registers again because onPause removed the listener. The rate asked for here is
        // SENSOR_DELAY_NORMAL, not the SENSOR_DELAY_UI used in setSensor.
        jSensorManager.registerListener(this, jGyro, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onPause(){
		// Stops plot redraws and sensor callbacks while paused. The timer keeps running and keeps
		// posting the last stored values.
		drawer.pause();
		jSensorManager.unregisterListener(this);
		super.onPause();
	}
	
	@Override 
	public void onDestroy(){
		drawer.finish();
		// Cancelling the timer stops further updateGUI posts once the activity is destroyed.
		updateTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Synchronized on the activity, so two calls can never update the series at the same time.
	 */
	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// Only zSeries is checked because every event adds one point to each of the three series,
		// so their sizes stay equal. Once the size passes HISTORY_SIZE, the oldest point of each
		// series is dropped before the new one is added, so 101 points become 100 and then 101
		// again.
		if (zSeries.size() > HISTORY_SIZE) {
		      zSeries.removeFirst();
		      ySeries.removeFirst();
		      xSeries.removeFirst();
		    }

		xSeries.addLast(null, event.values[0]);
		ySeries.addLast(null, event.values[1]);
		zSeries.addLast(null, event.values[2]);
		currentX = event.values[0];
		currentY = event.values[1];
		currentZ = event.values[2];
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
