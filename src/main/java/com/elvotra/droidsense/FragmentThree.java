/*
 * Shows a live three-axis line graph and text readouts for the sensor chosen by the "sensorId"
 * argument, which is an index into R.array.sensor_titles. onCreateView reads the index and sets
 * the window title. onActivityCreated calls setGraph, which binds the activity's plot and
 * registers this listener; if that index yields no plot, it pops the back stack instead. Sensor
 * callbacks update mValues and append to three shared series. A Redrawer repaints the plot while
 * the fragment is resumed, and a Timer copies mValues into the text views every 100 ms. onPause
 * and onResume stop and restart the redrawer and listener, and onDestroy ends both the redrawer
 * and the timer.
 */
package com.elvotra.droidsense;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import util.ContextSingleton;

/**
 * All in one sensor output
 * 0. Accelerometer
 * 1. Magnetic
 * 2. Orientation
 * 3. Gyroscope
 */

public class FragmentThree extends Fragment implements SensorEventListener {

	/**
	 * Argument key for the position index, read in onCreateView; FragmentTwo reads the same key.
	 */
	private static final String SENSOR_ID = "sensorId";
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Upper bound for the domain axis and the trim threshold for each series; onSensorChanged
	 * keeps 101 points, one for each domain position 0..100.
	 */
	private static final int HISTORY_SIZE = 100;
	/**
	 * Weight kept from the previous value in the low-pass filter, so each new reading contributes
	 * 1 - 0.8 = 0.2.
	 */
	private final float ALPHA = 0.8f;
	private Sensor mSensor = null;
	private SensorManager mSensorManager = null;

	private Activity mActivity;
	private Context mContext;

	private XYPlot mPlot = null;
	private TextView tvX;
	private TextView tvY;
	private TextView tvZ;
	private TextView labelX;
	private TextView labelY;
	private TextView labelZ;
	private SimpleXYSeries xSeries = null;
	private SimpleXYSeries ySeries = null;
	private SimpleXYSeries zSeries = null;
	private Redrawer drawer;
	private Timer updateTimer;
    /**
     * Position index that picks the setGraph case, the onSensorChanged branch and the title in
     * mSensors.
     */
    private int mType;
    /**
     * Latest three axis values, either filtered or raw. onSensorChanged writes them, and the
     * timer's updateGUI and the next sample append read them.
     */
    private float[] mValues;
    private String resultX;
    private String resultY;
    private String resultZ;
    private String[] mSensors;
	
	public FragmentThree(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
        // Allocated before any listener is registered, so callbacks never see null; it starts as
        // zeros.
        mValues = new float[3];
        mContext = ContextSingleton.get();
        mActivity = getActivity();
        // The arguments must carry SENSOR_ID, and mType must be a valid index into sensor_titles,
        // or the title lookup below throws.
        mType = getArguments().getInt(SENSOR_ID);
        mSensors = getResources().getStringArray(R.array.sensor_titles);
        mActivity.getWindow().setTitle(mSensors[mType]);

        View v = inflater.inflate(R.layout.layout_main, container, false);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
        // setGraph looks views up on the activity, so it must run here, after the inflated layout
        // is attached, not in onCreateView.
        setGraph(mType);
        // Positions without a graph have turned the pager: leave the grid's page for it.
        if (mPlot == null) {
        	getFragmentManager().popBackStack();
        	return;
        }
        // The text views found here are used by updateGUI, so they must be set before the timer
        // starts below.
        setUI();   
        
		//redraw the plot; started in onResume
        drawer = new Redrawer(mPlot, 100, false);

        //update the text views every 100 ms
        updateTimer = new Timer("dataUpdate");
        // The first updateGUI runs at once (delay 0), then every 100 ms on the timer's own thread.
        // Only onDestroy cancels it, so it keeps running while the fragment is paused.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	updateGUI();
            }
        }, 0, 100);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	public void onStart() {
        super.onStart();
        EasyTracker.getInstance(mActivity).activityStart(mActivity);
    }
	
	@Override
	public void onStop() {
        super.onStop();
        EasyTracker.getInstance(mActivity).activityStop(mActivity);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // drawer and mSensorManager stay null when onActivityCreated popped the back stack, so
        // both need the null checks.
        if(drawer != null) 
        	drawer.start();
        if(mSensorManager != null){
        	// Re-registers the listener that onPause removed, this time with SENSOR_DELAY_NORMAL;
        	// setSensor's first registration used SENSOR_DELAY_UI.
        	mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Puts back the sensor title, which onPause replaced with the app name.
        mActivity.getWindow().setTitle(mSensors[mType]);
     }
    
	@Override
	public void onPause() {
		if (drawer != null)
			drawer.pause();
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		mActivity.getWindow().setTitle(getString(R.string.app_name));
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
        if(drawer != null)
        	drawer.finish();
        if(updateTimer != null)
        	updateTimer.cancel();
        super.onDestroy();
    }
	
	private void setSensor(int type){
		// Uses the context from ContextSingleton, not the fragment. The listener is registered
		// here, before onResume runs.
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(type);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	/**
	 * position is mType. Cases 0 to 3 each map to sensor type position + 1: 1 accelerometer, 2
	 * magnetic field, 3 orientation, 4 gyroscope. Each builds red, cyan and yellow series for the
	 * three axes. Cases 5 to 13 turn the pager to page 1, and case 14 turns it to page 2; they
	 * set up no plot.
	 */
	private void setGraph(int position){
		switch (position){
        // Acceleration range of ±20 m/s² leaves room for about twice standard gravity on any axis.
        case 0:
        	setSensor(position + 1);
        	mPlot = (XYPlot) mActivity.findViewById(R.id.xy_graph);
            mPlot.setTitle(getString(R.string.accel));
            mPlot.setRangeLabel(getString(R.string.meters_sec));
            xSeries = new SimpleXYSeries(getString(R.string.x));
        	ySeries = new SimpleXYSeries(getString(R.string.y));
        	zSeries = new SimpleXYSeries(getString(R.string.z));
        	xSeries.useImplicitXVals();
        	ySeries.useImplicitXVals();
        	zSeries.useImplicitXVals();
            mPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
            mPlot.setRangeBoundaries(-20, 20, BoundaryMode.FIXED);
            mPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
			mPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
			mPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
            break;
        case 1:
        	setSensor(position + 1);
        	mPlot = (XYPlot) mActivity.findViewById(R.id.xy_graph);
            mPlot.setTitle(getString(R.string.magnet));
            mPlot.setRangeLabel(getString(R.string.micro_t));
            xSeries = new SimpleXYSeries(getString(R.string.x));
        	ySeries = new SimpleXYSeries(getString(R.string.y));
        	zSeries = new SimpleXYSeries(getString(R.string.z));
        	xSeries.useImplicitXVals();
        	ySeries.useImplicitXVals();
        	zSeries.useImplicitXVals();
            mPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
            // A range of 0 to 99 suits the magnetic values, which onSensorChanged keeps
            // non-negative with Math.abs.
            mPlot.setRangeBoundaries(0, 99, BoundaryMode.FIXED);
            //portrait layout
            if(getResources().getConfiguration().orientation == 
            		PORTRAIT){
	        	//set textview label units
	            labelX = (TextView) mActivity.findViewById(R.id.tv_unit_x);
	            labelX.setText(R.string.micro_t);
	            labelY = (TextView) mActivity.findViewById(R.id.tv_unit_y);
	            labelY.setText(R.string.micro_t);
	            labelZ = (TextView) mActivity.findViewById(R.id.tv_unit_z);
	            labelZ.setText(R.string.micro_t);
            }
            //landscape layout
            else{
            	TextView units = (TextView) mActivity.findViewById(R.id.tv_units);
                String ut = getString(R.string.micro_t);
                units.setText("* " + ut);
            }
            mPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
			mPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
			mPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
            break;
        case 2:
        	setSensor(position + 1);
        	mPlot = (XYPlot) mActivity.findViewById(R.id.xy_graph);
            mPlot.setTitle(getString(R.string.orient));
            mPlot.setRangeLabel(getString(R.string.degree));
            xSeries = new SimpleXYSeries(getString(R.string.azimuth));
        	ySeries = new SimpleXYSeries(getString(R.string.pitch));
        	zSeries = new SimpleXYSeries(getString(R.string.roll));
        	xSeries.useImplicitXVals();
        	ySeries.useImplicitXVals();
        	zSeries.useImplicitXVals();
            mPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
            // The range runs from -180 to 359, so it covers azimuth near 0..360 as well as
            // negative pitch and roll.
            mPlot.setRangeBoundaries(-180, 359, BoundaryMode.FIXED);
            mPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
			mPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
			mPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
            break;
        case 3:
        	setSensor(position + 1);
        	mPlot = (XYPlot) mActivity.findViewById(R.id.xy_graph);
            mPlot.setTitle(getString(R.string.gyro));
            mPlot.setRangeLabel(getString(R.string.rad_sec));
            xSeries = new SimpleXYSeries(getString(R.string.x));
        	ySeries = new SimpleXYSeries(getString(R.string.y));
        	zSeries = new SimpleXYSeries(getString(R.string.z));
        	xSeries.useImplicitXVals();
        	ySeries.useImplicitXVals();
        	zSeries.useImplicitXVals();
            mPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
			mPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
			mPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
            mPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
            mPlot.setRangeBoundaries(-99, 99, BoundaryMode.FIXED);
            break;
        // Case 4 sets up nothing, so mPlot stays null and onActivityCreated pops the back stack.
        case 4:
        	break;
        case 5:
        	PanelAdapter.showPage(1);
        	break;
        case 6:
        	PanelAdapter.showPage(1);
        	break;
        case 7:
        	PanelAdapter.showPage(1);
        	break;
        case 8:
        	PanelAdapter.showPage(1);
        	break;
        case 9:
        	PanelAdapter.showPage(1);
        	break;
        case 10:
        	PanelAdapter.showPage(1);
        	break;
        case 11:
        	PanelAdapter.showPage(1);
        	break;
        case 12:
        	PanelAdapter.showPage(1);
        	break;
        case 13:
        	PanelAdapter.showPage(1);
        	break;
        case 14:
        	PanelAdapter.showPage(2);
        	break;
        }
        // For case 4, cases 5 to 14 and any index not listed, nothing below runs.
        if (mPlot == null)
        	return;
        // Shared axis setup for every case with a plot. A domain tick every 10 samples over 0..100
        // gives 11 ticks, and "#" prints whole numbers.
        mPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        mPlot.setDomainStepValue(10);
        // Puts a range value label on every third range tick.
        mPlot.setTicksPerRangeLabel(3);
        mPlot.setDomainValueFormat(new DecimalFormat("#"));
        mPlot.setRangeValueFormat(new DecimalFormat("#"));
	}
    
    /** sets up objects for UI **/
    private void setUI(){
		// Looked up on the activity rather than the fragment's own view, as setGraph does.
		tvX = (TextView) mActivity.findViewById(R.id.tv_sensor_x);
		tvY = (TextView) mActivity.findViewById(R.id.tv_sensor_y);
		tvZ = (TextView) mActivity.findViewById(R.id.tv_sensor_z);
    }
    
    private void updateGUI(){
    	// The timer thread cannot touch views, so the update is posted to the UI thread.
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Rounds to two decimals: 9.8066 × 100 = 980.66, rounded to 981, divided by 100f
				// gives 9.81. The 100f keeps the division from truncating to an int.
				resultX = "" + Math.round((mValues[0]) * 100) / 100f;
				resultY = "" + Math.round((mValues[1]) * 100) / 100f;
				resultZ = "" + Math.round((mValues[2]) * 100) / 100f;
		        tvX.setText(resultX);
		        tvY.setText(resultY);
		        tvZ.setText(resultZ);
		        tvX.invalidate();
		        tvY.invalidate();
		        tvZ.invalidate();      		        
            }});
    }
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Synchronized on the fragment, though updateGUI reads mValues without taking this lock.
	 */
	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
	    // Trim trace: at size 100 nothing is removed and the series grows to 101. From then on,
	    // each event removes one point and adds one, so all three series stay at 101 together.
	    if(zSeries.size() > HISTORY_SIZE) {
	        zSeries.removeFirst();
	        ySeries.removeFirst();
	        xSeries.removeFirst();
	    }

	    // The values appended are the ones from before this event, so the graph runs one event
	    // behind the text and its first point is 0.
	    xSeries.addLast(null, mValues[0]);
	    ySeries.addLast(null, mValues[1]);
	    zSeries.addLast(null, mValues[2]);
	    
	    switch (mType) {
	        case 0:
	            //Accelerometer, low-pass filtered
	            mValues[0] = mValues[0] * ALPHA + event.values[0] * (1 - ALPHA);
	            mValues[1] = mValues[1] * ALPHA + event.values[1] * (1 - ALPHA);
	            mValues[2] = mValues[2] * ALPHA + event.values[2] * (1 - ALPHA);
	            break;
	        case 1:
	            //Magnetic field, low-pass filtered
	            mValues[0] = Math.abs(mValues[0] * ALPHA + event.values[0] * (1 - ALPHA));
	            mValues[1] = Math.abs(mValues[1] * ALPHA + event.values[1] * (1 - ALPHA));
	            mValues[2] = Math.abs(mValues[2] * ALPHA + event.values[2] * (1 - ALPHA));
	     
	            break;
	        case 2:
	            //Orientation
	            mValues[0] = event.values[0];
	            mValues[1] = event.values[1];
	            mValues[2] = event.values[2];

	            break;
	        case 3:
	            //Gyroscope
	            mValues[0] = event.values[0];
	            mValues[1] = event.values[1];
	            mValues[2] = event.values[2];
	            
	            break;
	    }
	}
}
