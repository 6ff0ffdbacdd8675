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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live graph plus current, high and low readouts for the device temperature sensor.
 */
public class DeviceTemp extends Activity implements SensorEventListener {

	/**
	 * With the trim check in onSensorChanged, the series holds up to 51 points (indices 0 to 50).
	 * This matches the fixed domain of 0 to 50.
	 */
	private static final int HISTORY_SIZE = 50;

	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private TextView tvCurrent, tvMin, tvMax, labelX, labelY, labelZ;
	private float temperature, minTemp, maxTemp;

	private SensorManager jSensorManager;
	private List <Sensor> tempSensorList;

	private Sensor jTemperature;
	
	private XYPlot dynamicPlot;
	private SimpleXYSeries tempSeries = null;
	private Redrawer drawer;
	private Timer updateTimer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Order matters. setUI sets the layout that setGraph searches, and setGraph creates
		// tempSeries before setSensor registers the listener that writes to it.
		setUI();
		
		setGraph();
		
		setSensor();
		
        updateTimer = new Timer("temperatureUpdate");
        
        // Timer tasks run off the UI thread, so updateGUI posts the view updates back to it. The
        // first run is immediate, then one every 100 ms.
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
		
		// The layout's x, y and z rows are reused for the current, high and low readings.
		tvCurrent = (TextView) findViewById(R.id.tv_sensor_x);
	    tvMax = (TextView) findViewById(R.id.tv_sensor_y);
	    tvMin = (TextView) findViewById(R.id.tv_sensor_z);
	    
	    TextView tvLabel = (TextView) findViewById(R.id.tv_label_x);
	    TextView tvLabelMax = (TextView) findViewById(R.id.tv_label_y);
	    TextView tvLabelMin = (TextView) findViewById(R.id.tv_label_z);
	    
	    tvLabel.setText(R.string.current);
	    tvLabelMax.setText(R.string.high);
	    tvLabelMin.setText(R.string.low);
	    
	    
	    
	    // In portrait each row has its own unit view. Other orientations use a single tv_units
	    // view instead.
	    if (getResources().getConfiguration().orientation == PORTRAIT){
		    labelX = (TextView) findViewById(R.id.tv_unit_x);
		    labelX.setText(R.string.degrees_c);
		    labelY = (TextView) findViewById(R.id.tv_unit_y);
		    labelY.setText(R.string.degrees_c);
		    labelZ = (TextView) findViewById(R.id.tv_unit_z);
		    labelZ.setText(R.string.degrees_c);
	    }
	    else {
	    	TextView tvMaxMin = (TextView) findViewById(R.id.tv_units);
	    	String ut = getString(R.string.degrees_c);
	    	tvMaxMin.setText("* " + ut);
	    }
		
	}
	
	private void updateGUI(){
		  runOnUiThread(new Runnable(){
			@Override
			public void run() {
				tvCurrent.setText(""+ temperature);
				tvCurrent.invalidate();
				tvMin.setText(""+minTemp);
                tvMin.invalidate();
                tvMax.setText("" + maxTemp);
                tvMax.invalidate();
						
			}	  
		});	
	}
	
	private void setGraph(){
		  // get handle to the plot view:
	    dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
		
		dynamicPlot.setTitle(getString(R.string.devtemp));
		dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));


		tempSeries = new SimpleXYSeries("Degrees");
		tempSeries.useImplicitXVals();

		dynamicPlot.addSeries(tempSeries, new LineAndPointFormatter(
				Color.YELLOW,   // line color
				null, 			// point color
					null, 		// fill color (none)
					null));    // point labels (none)


		// set the boundary modes:
		dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
		// The range is fixed, so readings outside -20 to 100 °C are not rescaled into view.
		dynamicPlot.setRangeBoundaries(-20, 100, BoundaryMode.FIXED);                         

		dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));
		dynamicPlot.setRangeLabel(getString(R.string.degrees_c));

		// set the step values

		dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
		// There is a tick every 5 samples and a label on every fifth tick, so labels fall at 0, 25
		// and 50.
		dynamicPlot.setDomainStepValue(5);

		dynamicPlot.setTicksPerDomainLabel(5);
		dynamicPlot.setTicksPerRangeLabel(3);

		// Started in onResume and paused in onPause, so the plot redraws only while the activity
		// is in the foreground.
		drawer = new Redrawer(dynamicPlot, 100, false);
	}
	
	private void setSensor(){
		
		jSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		tempSensorList = jSensorManager.getSensorList(Sensor.TYPE_TEMPERATURE);
		// Uses the first temperature sensor in the list, or none when the device has none.
		jTemperature = tempSensorList.isEmpty() ? null : tempSensorList.get(0);
		jSensorManager.registerListener(this, jTemperature,
				SensorManager.SENSOR_DELAY_UI);
		
	}
	
	/**
     * onStart()
     * Called after onCreate() or after onRestart() when the activity had
     * been stopped, but is now again being displayed to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * onStop()
     * Called when the activity is no longer visible to the user, because
     * another activity has been resumed and is covering this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	/**
	 * onDestroy
	 * Description: The final call you receive before your
     * activity is destroyed. This can happen either because the
     * activity is finishing (someone called finish() on it), or
     * because the system is temporarily destroying this instance
     * of the activity to save space. You can distinguish
     * between these two scenarios with the isFinishing()
     * method.
     */
	@Override
	protected void onDestroy() {
		// Stops the redrawer before the activity is torn down.
		drawer.finish();
		updateTimer.cancel();
		super.onDestroy();
	}
	
	/**
     * onPause
     * Description:Called when the system is about to start resuming a
     * previous activity. This is typically used to commit unsaved changes
     * to persistent data, stop animations, and so on. It should be quick.
     *
     * Unregisters the Sensor Manager to stop listening to sensor in the background
     */
	@Override
	protected void onPause() {
		drawer.pause();
		jSensorManager.unregisterListener(this);
		super.onPause();
	}
	
	
	/**
     * onResume()
     *
     * Registers the sensor listener and the plot drawer to resume. Called when the activity
     * comes back in focus.
     */
	@Override
	protected void onResume() {
		super.onResume();
		drawer.start();
		// Registers again because onPause unregistered the listener.
		jSensorManager.registerListener(this, jTemperature,
				SensorManager.SENSOR_DELAY_UI);
	}



	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		temperature = event.values[0];
		// Once more than HISTORY_SIZE points are held, the oldest is dropped before the new one is
		// appended.
		if(tempSeries.size() > HISTORY_SIZE){
			tempSeries.removeFirst();
		}	
		
		tempSeries.addLast(null,temperature);

		// The series holds one point only after the first reading, which sets both high and low.
		if(temperature > maxTemp || tempSeries.size() == 1){
			maxTemp = temperature;
		}
		if(temperature < minTemp || tempSeries.size() == 1){
			minTemp = temperature;
		}
		
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
