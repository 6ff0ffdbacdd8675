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

/** 
 * Graphic representation of the Rotation Vector sensor.
 * <p> 
 * Axes represent Sin(Theta/2).
 * 
 * <p>
 * 
 * @see SensorList
 * @see DroidSensor
 */
public class RotationDisplay extends Activity implements SensorEventListener 
{

    // Sensor variables
    private SensorManager jSensorManager = null;
    private Sensor jRotation = null;

    // Graph variables
    private static final int HISTORY_SIZE = 100;            // number of points to plot in history
    private XYPlot rotationPlot = null;
    private Redrawer drawer;
    private Timer updateTimer;
    private SimpleXYSeries xSeries = null;
    private SimpleXYSeries ySeries = null;
    private SimpleXYSeries zSeries = null;
    /**
     * Smoothing weight for the text values: each sample contributes 10%. Starting from 0, a steady
     * input of 1.0 shows about 0.65 after 10 samples (1 - 0.9^10).
     */
    private float alpha = (float) 0.9;
    
    // UI variables
    private float currentX, currentY, currentZ;              // smoothed values shown in the text views
    private TextView tvX, tvY, tvZ, labelX, labelY, labelZ;
    /**
     * Matches Configuration.ORIENTATION_PORTRAIT. Landscape and undefined orientations take the
     * else branch in setUI.
     */
    private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT; // int flag for portrait orientation
    
    // Algorithm variables
    private int rotateVectLength;                            // Rotation vector data array length
    /**
     * Allocated once, on the first rotation vector event, and sized from that event.
     */
    private float[] jRotateVectValues = null;                // values holder
    
    /**
     * OnCreate set up:
     * <ul>
     * <li>setUI - set up UI
     * <li>setGraph - set up live graph
     * <li>setSensor - set up sensor manager
     * <li>keep screen on
     * </ul>
     */
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// setUI must run first because setGraph and the text views look up views that exist only
    	// after setContentView.
    	setUI();
    	setGraph();
    	setSensor();
    	
    	// Setup graph redrawer and text refresh timer
    	drawer = new Redrawer(rotationPlot, 100, false);
    	// Fires every 100 ms, starting at once, on the Timer's own thread. updateGUI moves the
    	// work to the UI thread.
    	updateTimer = new Timer("gForceUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask(){
			public void run() {updateGUI();}},
			0, 100);
    	
    	// Screen stays on
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    }

    /**
     * Gets sensor manager service and registers
     * the rotation vector sensor listener.
     */
    private void setSensor()
    {
    	jSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        jRotation = jSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    	jSensorManager.registerListener(this, jRotation, SensorManager.SENSOR_DELAY_UI);
    }
    
    /**
     * Specifies live graph representation.
     */
    private void setGraph()
    {
    	// Setup graph
    	rotationPlot = (XYPlot) findViewById(R.id.xy_graph);
    	rotationPlot.setTitle(getString(R.string.rotate));
    	xSeries = new SimpleXYSeries("X");
        // Implicit x values make the x coordinate the sample index, which is why addLast passes
        // null for x.
        xSeries.useImplicitXVals();
        ySeries = new SimpleXYSeries("Y");
        ySeries.useImplicitXVals();
        zSeries = new SimpleXYSeries("Z");
        zSeries.useImplicitXVals();
        // The domain 0..100 matches the at most 101 samples kept by onSensorChanged.
        rotationPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // A fixed range keeps the axis from rescaling on every sample. The x, y and z components
        // stay within -1..1.
        rotationPlot.setRangeBoundaries(-3, 3, BoundaryMode.FIXED);
        rotationPlot.setRangeLabel(getString(R.string.sinTheta));
        rotationPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
        rotationPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
        rotationPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
        rotationPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // 100 / 10 = 10 samples between domain grid lines.
        rotationPlot.setDomainStepValue(HISTORY_SIZE/10);
        rotationPlot.setTicksPerRangeLabel(3);
        rotationPlot.setDomainValueFormat(new DecimalFormat("#"));
        rotationPlot.setRangeValueFormat(new DecimalFormat("#"));
    
    }
    
    /**
     * Sets activity layout; hides the unit labels in portrait,
     * otherwise shows the values as unitless.
     */
    private void setUI()
    {
    	setContentView(R.layout.layout_main);
    	tvX = (TextView) findViewById(R.id.tv_sensor_x);
        tvY = (TextView) findViewById(R.id.tv_sensor_y);
        tvZ = (TextView) findViewById(R.id.tv_sensor_z);
        
    	int orientation = getResources().getConfiguration().orientation;
    	if(orientation == PORTRAIT )
    	{
    		labelX = (TextView) findViewById(R.id.tv_unit_x);
    		labelX.setVisibility(View.GONE);
    		labelY = (TextView) findViewById(R.id.tv_unit_y);
    		labelY.setVisibility(View.GONE);
    		labelZ = (TextView) findViewById(R.id.tv_unit_z);
    		labelZ.setVisibility(View.GONE);
    	}
    	else
    	{
    		TextView units = (TextView) findViewById(R.id.tv_units);
    		String noU = getString(R.string.unitless);
    		units.setText(noU);
    	}
    }
    
    /**
     * Refresh UI.
     */
    private void updateGUI()
    {
    	// The timer thread cannot touch views, so the text update is posted to the UI thread.
    	runOnUiThread(new Runnable() {
            public void run() {
        		String resultX, resultY, resultZ;
        		// Update UI text views
        		resultX = "" + (float) Math.round(currentX*100)/100;
        		tvX.setText(resultX);
        		resultY = "" + (float) Math.round(currentY*100)/100;
        		tvY.setText(resultY);
        		resultZ = "" + (float) Math.round(currentZ*100)/100;
        		tvZ.setText(resultZ);
        		
        		tvX.invalidate();
        		tvY.invalidate();
        		tvZ.invalidate();
            }
        });
    }
    
    /**
     * Resume sensor.
     */
    public void onResume() {
    	super.onResume();
    	// The Redrawer is built without being started. It runs only between onResume and onPause
    	// and is released in onDestroy.
    	drawer.start();
    	// Resume sensor
    	jSensorManager.registerListener(this, jRotation, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * Pause sensor.
     */
    public void onPause() {
    	drawer.pause();
    	// Pause sensor
    	jSensorManager.unregisterListener(this);
    	super.onPause();
    }
    
    /**
     * Stop redrawer.
     */
    public void onDestroy() {
    	drawer.finish();
    	updateTimer.cancel();
    	super.onDestroy();
    }
    
    /**
     * Starts event tracking.
     */
    protected void onStart()
    {
    	super.onStart();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    /**
     * Closes event tracking.
     */
    protected void onStop()
    {
    	super.onStop();
    	EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Determines type of event.
     * <p>
     * initializes sensor array if it is a rotation vector and has not been initialized yet.
     * collects rotation vector values and refreshes live graph
     */
    public void onSensorChanged(SensorEvent event) {

        // initialize rotate vector array if necessary, will be initialized only once
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
        {
        	if (jRotateVectValues == null)
        	{
        		rotateVectLength = event.values.length;
               
        		if (rotateVectLength == 3)
        			jRotateVectValues = new float[rotateVectLength];
        		// Length 5 is cut to 4. Only the first three values are ever copied.
        		if (rotateVectLength == 4)
        			jRotateVectValues = new float[rotateVectLength];
        		else if (rotateVectLength == 5)
        		{
        			rotateVectLength--;
        			jRotateVectValues = new float[rotateVectLength];
        		}
        	}
        	
        	// Only x, y and z are plotted and smoothed; any further component is ignored.
        	for(int i = 0; i < 3; i++)
        		jRotateVectValues[i] = event.values[i];
        	
        	// add the latest history sample:
            if (zSeries.size() > HISTORY_SIZE) {
                // Runs once the series pass 100 points, so each settles at 101 points, indices
                // 0..100, filling the fixed domain.
                zSeries.removeFirst();
                ySeries.removeFirst();
                xSeries.removeFirst();
            }
            xSeries.addLast(null, jRotateVectValues[0]);
            ySeries.addLast(null, jRotateVectValues[1]);
            zSeries.addLast(null, jRotateVectValues[2]);
            
            // Low-pass step, for example currentX 0.5 and sample 1.0 give 0.9*0.5 + 0.1*1.0 =
            // 0.55.
            currentX = alpha*currentX + (1-alpha)*jRotateVectValues[0];
            currentY = alpha*currentY + (1-alpha)*jRotateVectValues[1];
            currentZ = alpha*currentZ + (1-alpha)*jRotateVectValues[2];
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not used
    }
}
