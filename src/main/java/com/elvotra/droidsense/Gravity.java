package com.elvotra.droidsense;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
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

/** @category Gravitational acceleration meter - this class monitors the current and maximum
 * 			  G-Force sensed by the accelerometer. This will vary on gravity and reaction forces.
 *    
 */
public class Gravity extends Activity implements SensorEventListener{

	/**
	 * Both the fixed x-axis width of the plot and the size at which the oldest point is trimmed.
	 */
	private static final int HISTORY_SIZE = 100;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private SensorManager jSensorManager;
	private Sensor jGravity;
	private XYPlot dynamicPlot;
	private SimpleXYSeries gravitySeries = null;
	private Redrawer drawer;
	private Timer updateTimer;
	/**
	 * Written by onSensorChanged and read by the timer's UI runnable. maxGForce starts at 0 and
	 * only ever rises while this activity lives.
	 */
	private float gForce, maxGForce;
	private TextView tvCurrent, tvMax, tvZ, labelX, labelY, labelZ;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setUI();
        setGraph();
        setSensor();
        
        // Fires immediately, then every 100 ms. TimerTask runs on the timer's own thread, so
        // updateGUI hands the view work to the UI thread.
        updateTimer = new Timer("gForceUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
          public void run() {
            updateGUI();
          }
        }, 0, 100);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/** Sets the layout and the references to its views.
	 * 
	 */
	private void setUI(){
		setContentView(R.layout.layout_main);
        tvCurrent = (TextView) findViewById(R.id.tv_sensor_x);
        tvMax = (TextView) findViewById(R.id.tv_sensor_y);
        tvZ = (TextView) findViewById(R.id.tv_sensor_z);
        tvZ.setVisibility(View.GONE);
        labelX = (TextView) findViewById(R.id.tv_label_x);
        labelX.setText(R.string.current);
        labelY = (TextView) findViewById(R.id.tv_label_y);
        labelY.setText(R.string.maxi);
        labelZ = (TextView) findViewById(R.id.tv_label_z);
        labelZ.setVisibility(View.GONE);
        // Portrait gives each row its own unit view; otherwise one shared tv_units label carries
        // the unit.
        if(getResources().getConfiguration().orientation == PORTRAIT){
	        TextView unitX = (TextView) findViewById(R.id.tv_unit_x);
	        unitX.setText(R.string.gs);
	        TextView unitY = (TextView) findViewById(R.id.tv_unit_y);
	        unitY.setText(R.string.gs);
	        TextView unitZ = (TextView) findViewById(R.id.tv_unit_z);
	        unitZ.setVisibility(View.GONE);
        } else{
        	TextView units = (TextView) findViewById(R.id.tv_units);
        	String g = getString(R.string.gs);
        	units.setText("* " + g);
        }
	}
	
	/** A method call to update all the views on the UI.
	 * 
	 */
    private void updateGUI(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Rounds to two decimals, e.g. 1.234 becomes 123, then 1.23. Float-to-string drops
				// trailing zeros, so 1.2 shows as "1.2", not "1.20".
				String resultG = "" + ( Math.round( gForce * 100 ) ) / (float) 100;
				String resultMaxG = "" + ( Math.round( maxGForce * 100 ) ) / (float) 100;
				tvCurrent.setText(resultG);
				tvCurrent.invalidate();
				tvMax.setText(resultMaxG);
				tvMax.invalidate();
			}
		});
	}
    
    /** Sets up the plot that shows the last 100 G-force values and the
	 * redrawer that refreshes it.
	 * 
	 */
    private void setGraph(){
		dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
        dynamicPlot.setTitle(getString(R.string.grav));
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));
        gravitySeries = new SimpleXYSeries("G-Force");
        // X values are list positions, so removing the first point shifts the rest left and the
        // line scrolls.
        gravitySeries.useImplicitXVals();
        dynamicPlot.addSeries(gravitySeries, new LineAndPointFormatter(Color.YELLOW, 
        		null, null, null));
        dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // Fixed 0 to 9 g range; larger readings are drawn beyond the top edge.
        dynamicPlot.setRangeBoundaries(0, 9, BoundaryMode.FIXED);
        dynamicPlot.setRangeLabel(getString(R.string.grav));
        dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        dynamicPlot.setDomainStepValue(10D);
        dynamicPlot.setTicksPerDomainLabel(1);
        dynamicPlot.setTicksPerRangeLabel(3);
        // false keeps the redrawer stopped until onResume calls start().
        drawer = new Redrawer(dynamicPlot, 100, false);
	}
    
    /** Sets the accelerometer sensor.
	 * 
	 */
	private void setSensor(){
		jSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        jGravity = jSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        jSensorManager.registerListener(this, jGravity, SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
    protected void onDestroy(){
    	// Stops the redrawer before the activity is torn down.
    	drawer.finish();
    	updateTimer.cancel();
    	super.onDestroy();
    }
    
	/** When the application pauses the sensors and graph are stopped.
	 * 
	 */
    @Override
    protected void onPause(){
    	// Stops plot refreshes and sensor callbacks while the activity is not in the foreground.
    	// onResume restarts both.
    	drawer.pause();
    	jSensorManager.unregisterListener(this);
    	super.onPause();
    }
    
    /** When the application is in a ready state the graph is resumed.  The method
     * also registers the accelerometer listener again.
     * 
     */
    @Override
    protected void onResume(){
    	super.onResume();
    	drawer.start();
    	jSensorManager.registerListener(this, jGravity, SensorManager.SENSOR_DELAY_UI);
    }
    
    
    /** Runs the start of the EasyTracker code for statistical tracking of the
	 * activity.
	 */
	@Override
	protected void onStart() {
		  super.onStart();
		  EasyTracker.getInstance(this).activityStart(this);
	}
	  
	/** Runs the stop of the EasyTracker code for statistical tracking of the
	 * activity.
	 */
	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/** Converts the raw data from the accelerometer, as well as, calculate the
	 * max G force experienced.
	 */
	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// get the x,y,z values from the sensor event
		double calibration = SensorManager.GRAVITY_EARTH;	// earth's gravity
		// Accelerometer axes in m/s², gravity included.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// Vector length rounded to whole m/s². At rest, (0, 0, 9.81) gives 9.81, which rounds to
		// 10.
		double preforce = Math.round( Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) +  
				Math.pow(z, 2) ) );

		// Removes gravity so rest reads near zero; abs makes braking count like speeding up. A
		// length of 20 gives |20 - 9.80665| / 9.81 ≈ 1.04 g.
		gForce = (float) (Math.abs( (float) (preforce - calibration) )  / 9.81 );
		
		// Trims before appending so the plot window holds a bounded history.
		if (gravitySeries.size() > HISTORY_SIZE) {
		      gravitySeries.removeFirst();
		    }

		gravitySeries.addLast(null, gForce);
		
		if( gForce > maxGForce ){
			maxGForce = gForce;
		}
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
