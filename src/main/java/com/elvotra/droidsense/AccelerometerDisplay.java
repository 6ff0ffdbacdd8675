package com.elvotra.droidsense;

import android.app.Activity;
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
 * 
 * Accelerometer demo using crude low pass filter.
 *
 */
public class AccelerometerDisplay extends Activity implements SensorEventListener {
		
	/**
	 * The series is trimmed only when it already holds more than this, so it can hold 101 points.
	 * With implicit x values those are indices 0..HISTORY_SIZE, which exactly fill the fixed domain
	 * set in setGraph.
	 */
	private static final int HISTORY_SIZE = 100;


    private SensorManager jSensorManager = null;
	
	private Sensor jAccelerometer = null;
	
	/** Views **/
	private XYPlot accelPlot = null;
	private SimpleXYSeries xSeries = null;
	private SimpleXYSeries ySeries = null;
	private SimpleXYSeries zSeries = null;

    // Low pass
    private float alpha = 0.9f;

    // Current values of accelerometer
    private float currentX;
    private float currentY;
    private float currentZ;

	
	private TextView tvX;
	private TextView tvY;
	private TextView tvZ;

    private Redrawer drawer;
    private Timer updateTimer;

	/**
	 * Order matters. setUI must inflate the layout before setGraph and setSensor look up views,
	 * and the Redrawer needs accelPlot from setGraph. Passing false creates it stopped; onResume
	 * starts it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUI();
		setGraph();
		setSensor();
		drawer = new Redrawer(accelPlot, 100, false);

        // This runs on its own timer thread every 100 ms from the start. updateGUI therefore has
        // to move the text updates onto the UI thread.
        updateTimer = new Timer("gForceUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateGUI();
            }
        }, 0, 100);

		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
	
	/**
	 * This registers straight away in onCreate, before the first onResume.
	 */
	private void setSensor() {
		
		jSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		jAccelerometer = jSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		jSensorManager.registerListener(this, jAccelerometer, SensorManager.SENSOR_DELAY_UI);
		
	}

    private void setGraph() {

        // Get a handle on the plot view
        accelPlot = (XYPlot) findViewById(R.id.xy_graph);
        accelPlot.setTitle(getString(R.string.accel));

        // Setup the series to be plotted
        xSeries = new SimpleXYSeries("X");
        xSeries.useImplicitXVals();

        ySeries = new SimpleXYSeries("Y");
        ySeries.useImplicitXVals();

        zSeries = new SimpleXYSeries("Z");
        zSeries.useImplicitXVals();

        // Setup the base properties
        accelPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        accelPlot.setRangeBoundaries(-20, 20, BoundaryMode.FIXED);
        accelPlot.setRangeLabel(getString(R.string.meters_sec));

        accelPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null, null, null));
        accelPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null, null, null));
        accelPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW, null, null, null) );

        // Thin out domain markers
        accelPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // With the domain fixed at 0..100, this gives a marker every 10 samples, which is 11 in
        // all.
        accelPlot.setDomainStepValue(10);

        accelPlot.setTicksPerRangeLabel(3);

        // Get rid of decimal point in domain
        accelPlot.setDomainValueFormat(new DecimalFormat("#"));

        // Get rid of decimal point in range
        accelPlot.setRangeValueFormat(new DecimalFormat("#"));

    }

	
	private void setUI() {
		setContentView(R.layout.layout_main);
		
		tvX = (TextView) findViewById(R.id.tv_sensor_x);
		tvY = (TextView) findViewById(R.id.tv_sensor_y);
		tvZ = (TextView) findViewById(R.id.tv_sensor_z);
		
	}
	
	private void updateGUI() {
		runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				// This rounds to two decimals. For example, 9.8066 becomes 980.66, which rounds to
				// 981 and is shown as 9.81.
				String resultX = "" + Math.round((currentX * 100f)) / 100f;
				tvX.setText(resultX);
				
				String resultY = "" + Math.round((currentY * 100f)) / 100f;
				tvY.setText(resultY);
				
				String resultZ = "" + Math.round((currentZ * 100f)) / 100f;
				tvZ.setText(resultZ);

				tvX.invalidate();
				tvY.invalidate();
				tvZ.invalidate();
				
			}
		});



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
	
	@Override
	public void onResume() {
		super.onResume();
		drawer.start();
		jSensorManager.registerListener(this, jAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		// Stop redrawing and sensor delivery before handing the pause on to the superclass.
		drawer.pause();
		jSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		drawer.finish();
		updateTimer.cancel();
		super.onDestroy();
	}
		
	@Override
	public synchronized void onSensorChanged(SensorEvent event) {

            // drop the oldest samples once the history is full:
            if (zSeries.size() > HISTORY_SIZE) {
                zSeries.removeFirst();
                ySeries.removeFirst();
                xSeries.removeFirst();
            }
            xSeries.addLast(null, event.values[0]);
            ySeries.addLast(null, event.values[1]);
            zSeries.addLast(null, event.values[2]);


		// Crude Low Pass Filter depending on value assigned to alpha
		// Overwrite current values every time.
		currentX = (alpha * currentX) + (1 - alpha) * event.values[0];
		currentY = (alpha * currentY) + (1 - alpha) * event.values[1];
		currentZ = (alpha * currentZ) + (1 - alpha) * event.values[2];
				
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	

}
