/*
 * Graphs one reading per event (the first value) for position 4, which maps to sensor type 5, the
 * light sensor, and shows the current and largest value seen as text. onActivityCreated calls
 * setView, which binds the plot, formats its axes in setGraph and registers the listener in
 * setSensor. Any other position leaves the plot null, and the fragment pops the back stack.
 * onSensorChanged updates mValue, mMaxValue and the trimmed history series. A Redrawer repaints
 * while the fragment is resumed, and a Timer pushes the two numbers to the text views every 100 ms
 * until onDestroy.
 */
package com.elvotra.droidsense;

import android.app.Activity;
import android.content.Context;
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
 *  Fragment for single value sensors
 * 	4. Light
 */

public class FragmentTwo extends Fragment implements SensorEventListener {
	
	private static final String SENSOR_ID = "sensorId";
	/**
	 * Trim threshold and domain upper bound; the series keeps 101 points, one for each position
	 * 0..100.
	 */
	private static final int HISTORY_SIZE = 100; 
	
	private XYPlot dynamicPlot;
	private SimpleXYSeries luxSeries = null;
	private SensorManager jSensorManager = null;
	private float mValue;
	private Redrawer drawer;
	private Timer updateTimer;
    /**
     * Position index from the arguments; the only case with a plot is 4.
     */
    private int mSensorInt;
    private TextView tvCurrent;
    private TextView tvMax;
    private TextView tvZ;
    private Activity mActivity;
	private Context mContext;
	/**
	 * Starts at 0 and is never reset, so it holds the largest positive reading since the fragment
	 * was created and stays 0 if no reading goes above 0.
	 */
	private float mMaxValue;
	private Sensor mSensor;
	private TextView labelX;
    private TextView labelY;
    private TextView labelZ;
    private String[] mSensors;
  
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup 
			container, Bundle savedInstance){
		mContext = ContextSingleton.get();
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.layout_main, container, false);
		// The arguments must carry SENSOR_ID, and the index must be valid for sensor_titles, or
		// the next lines throw.
		mSensorInt = getArguments().getInt(SENSOR_ID);
		mSensors = getResources().getStringArray(R.array.sensor_titles);
		mActivity.getWindow().setTitle(mSensors[mSensorInt]);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setView looks up views on the activity, so it runs after the layout is attached.
		setView(mSensorInt);
		// Positions without a graph have turned the pager: leave the grid's page for it.
		if (dynamicPlot == null) {
			getFragmentManager().popBackStack();
			return;
		}
		setUI();
		//redraw the plot; started in onResume
        drawer = new Redrawer(dynamicPlot, 100, false);

        //update the text views every 100 ms
        updateTimer = new Timer("dataUpdate");
        // The first run happens at once, then every 100 ms; onDestroy is the only place that
        // cancels it.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	updateGUI();
            }
        }, 0, 100);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/** sets up objects for UI **/
    private void setUI(){
		tvCurrent = (TextView) mActivity.findViewById(R.id.tv_sensor_x);
		tvMax = (TextView) mActivity.findViewById(R.id.tv_sensor_y);
		tvZ = (TextView) mActivity.findViewById(R.id.tv_sensor_z);
		// The Z row is hidden entirely: its value here, and its unit and label below.
		tvZ.setVisibility(View.GONE);
		
		//change labels
		TextView label = (TextView) mActivity.findViewById(R.id.tv_label_x);
		// The X row becomes "current" and the Y row becomes "maxi", both in lux.
		label.setText(R.string.current);
		label = (TextView) mActivity.findViewById(R.id.tv_label_y);
		label.setText(R.string.maxi);
		labelX = (TextView) mActivity.findViewById(R.id.tv_unit_x);
        labelX.setText(R.string.lux);
        labelY = (TextView) mActivity.findViewById(R.id.tv_unit_y);
        labelY.setText(R.string.lux);
        labelZ = (TextView) mActivity.findViewById(R.id.tv_unit_z);
        labelZ.setVisibility(View.GONE);
        
        //don't display z
        TextView units = (TextView) mActivity.findViewById(R.id.tv_label_z);
        units.setVisibility(View.GONE);
    }
    
    private void updateGUI(){
    	// Views may only be changed on the UI thread, not the timer thread.
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        // Float concatenation prints unrounded text, for example "120.0".
		        tvCurrent.setText(mValue + "");
		        tvCurrent.invalidate();
		        tvMax.setText(mMaxValue + "");
		        tvMax.invalidate();
            }});
    }
	
	private void setView(int position) {
		// Only case 4 builds a plot. Case 5 calls PanelAdapter.showPage(1), and the other cases do
		// nothing; every case except 4 leaves dynamicPlot null.
		switch (position) {
        case 4:
        	dynamicPlot = (XYPlot) mActivity.findViewById(R.id.xy_graph);
            dynamicPlot.setTitle(getString(R.string.light));
            luxSeries = new SimpleXYSeries(getString(R.string.lux));
            dynamicPlot.setRangeBoundaries(0, 999, BoundaryMode.FIXED);
            dynamicPlot.setRangeLabel(getString(R.string.lux));
            luxSeries.useImplicitXVals();
            dynamicPlot.addSeries(luxSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null));
            dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
            // setSensor comes last, so callbacks find luxSeries already created.
            setGraph();
            setSensor();
            break;
        case 5:
        	PanelAdapter.showPage(1);
        	break;
        case 6:
        	break;
        case 7:
        	break;
        case 8:
        	break;
        case 9:
        	break;
        }
	}
	
	private void setGraph(){
		// Range labels show whole numbers. Domain ticks fall every 10 samples with a label on
		// every fifth tick, which gives labels at 0, 50 and 100.
		dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));
    	dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
    	dynamicPlot.setDomainStepValue(10);
    	dynamicPlot.setTicksPerDomainLabel(5);
    	dynamicPlot.setTicksPerRangeLabel(3);	
	}
	
	private void setSensor(){
		jSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Position 4 + 1 = 5, which is Sensor.TYPE_LIGHT.
		mSensor = jSensorManager.getDefaultSensor(mSensorInt + 1);
		jSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
    public void onDestroy() {
      if (drawer != null)
        drawer.finish();
      if (updateTimer != null)
        updateTimer.cancel();
      super.onDestroy();
    }
	
	
	@Override
    public void onPause() {
      if (drawer != null)
        drawer.pause();
      // jSensorManager is null when no plot was built, so no listener exists to remove.
      if (jSensorManager != null)
        jSensorManager.unregisterListener(this);
      super.onPause();
    }
	
	@Override
	public void onResume() {
	      super.onResume();
	      if (drawer != null)
	        drawer.start();
	      // Re-registers after onPause, using the same SENSOR_DELAY_UI as setSensor.
	      if (jSensorManager != null)
	        jSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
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
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// mValue is updated before the append, so each point is this event's reading.
		mValue = event.values[0];
        // Trim trace: at size 100 nothing is removed and the series grows to 101; after that, each
        // event removes one point and adds one.
        if(luxSeries.size() > HISTORY_SIZE) {
        	luxSeries.removeFirst();
        }

        // add the latest history sample:
        luxSeries.addLast(null, mValue);
        // Only a strictly larger reading replaces the maximum, so equal readings leave it
        // unchanged.
        if(mValue > mMaxValue){
        	mMaxValue = mValue;
        }
	}
}
