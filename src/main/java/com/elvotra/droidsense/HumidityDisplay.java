/*
 * Shows relative humidity as a percentage of the sensor's maximum range, with current, highest and
 * lowest values and a scrolling plot of recent readings. onSensorChanged converts each reading,
 * adds it to a series trimmed by HISTORY_SIZE and updates the extremes. A timer posts the three
 * numbers to the UI thread every 100 ms, while the Redrawer refreshes the plot. setUI must run
 * before setGraph, because the plot view is found in the layout setUI sets. setGraph also creates
 * the drawer that onResume, onPause and onDestroy use.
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

public class HumidityDisplay extends Activity implements SensorEventListener{

	/**
	 * Sets the plot's fixed domain width and the size past which the oldest point is dropped, so
	 * at most 51 points are kept.
	 */
	private static final int HISTORY_SIZE = 50;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private SensorManager jSensorManager;
	private Sensor jHumid;
	private XYPlot dynamicPlot;
	private SimpleXYSeries humidSeries = null;
	private Redrawer drawer;
	private Timer updateTimer;
	/**
	 * Written by onSensorChanged and read by updateGUI on the UI thread. maxHumid and minHumid
	 * start at 0, and a minimum of 0 is treated as not yet set.
	 */
	private float humid, maxHumid, minHumid;
	private TextView tvCurrent, tvMax, tvMin, labelX, labelY, labelZ;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setUI();
        setGraph();
        setSensor();
        
        updateTimer = new Timer("HumidUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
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
        labelX = (TextView) findViewById(R.id.tv_label_x);
        labelX.setText(R.string.current);
        labelY = (TextView) findViewById(R.id.tv_label_y);
        labelY.setText(R.string.high);
        labelZ = (TextView) findViewById(R.id.tv_label_z);
        labelZ.setText(R.string.low);
        // Portrait shows a percent sign after each of the three values. The landscape layout has
        // one shared units view instead.
        if(getResources().getConfiguration().orientation == PORTRAIT){
	        ( (TextView) findViewById(R.id.tv_unit_x)).setText("%");
	        ( (TextView) findViewById(R.id.tv_unit_y)).setText("%");
	        ( (TextView) findViewById(R.id.tv_unit_z)).setText("%");
        } else{
        	((TextView) findViewById(R.id.tv_units)).setText("* %");
        }
	}
	
	private void updateGUI(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Values are shown unrounded, as the float's own string form.
				tvCurrent.setText(humid + "");
				tvCurrent.invalidate();
				tvMin.setText(minHumid + "");
				tvMin.invalidate();
				tvMax.setText(maxHumid + "");
				tvMax.invalidate();
			}
		});
	}
	
	private void setGraph(){
		dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
        dynamicPlot.setTitle(getString(R.string.humid));        
        dynamicPlot.getGraphWidget().setDomainValueFormat(
        		new DecimalFormat("0"));
        humidSeries = new SimpleXYSeries("%");
        humidSeries.useImplicitXVals();
        
        dynamicPlot.addSeries(humidSeries, 
        		new LineAndPointFormatter(Color.YELLOW, 
        		null, null, null));
        dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // The fixed range of 0 to 100 fits the percentage computed in onSensorChanged.
        dynamicPlot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
        dynamicPlot.setRangeLabel(getString(R.string.humid));
        dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));
        dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // A tick every 5 readings, with a label on every 5th tick, puts domain labels at 0, 25 and
        // 50.
        dynamicPlot.setDomainStepValue(5D);
        dynamicPlot.setTicksPerDomainLabel(5);
        dynamicPlot.setTicksPerRangeLabel(3);
        // Created without starting. onResume starts it, and onPause and onDestroy depend on it
        // existing.
        drawer = new Redrawer(dynamicPlot, 100, false);   
	}
	
	private void setSensor(){
		jSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		jHumid= jSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		jSensorManager.registerListener(this, jHumid, SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
    protected void onDestroy(){
    	drawer.finish();
    	updateTimer.cancel();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause(){
    	drawer.pause();
    	jSensorManager.unregisterListener(this);
    	super.onPause();
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	drawer.start();
    	jSensorManager.registerListener(this, jHumid, SensorManager.SENSOR_DELAY_UI);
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
	
	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		humid = event.values[0];
		// Scales the raw reading by the sensor's reported maximum range. For example, a reading of
		// 45 with a maximum range of 100 gives 45.0.
		humid = ( humid / jHumid.getMaximumRange() ) * 100;
    
		// Trimming before adding keeps at most HISTORY_SIZE + 1 points, at x values 0 to 50, which
		// matches the plot's domain.
		if (humidSeries.size() > HISTORY_SIZE) {
			      humidSeries.removeFirst();
			    }

		humidSeries.addLast(null, humid);
		if( humid > maxHumid){
			maxHumid = humid;
		}
    
		// minHumid starts at 0, so no positive reading could be lower. The == 0 test lets a
		// reading replace a zero minimum: a first reading of 40 sets the minimum to 40, and a
		// later 35 lowers it.
		if( humid < minHumid || minHumid == 0){
			minHumid = humid;
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
