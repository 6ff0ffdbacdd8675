/*
 * Shows linear acceleration, which this sensor type reports without gravity, as a scrolling graph,
 * with the current and peak values rounded to one decimal. onCreate wires the shared layout, the
 * plot and the sensor listener, then starts a 100 ms timer that posts a text refresh to the UI
 * thread. Each sensor event folds the three axes into one value in netAccel, appends it to
 * accelSeries and raises maxAccel. The timer reads the two numbers, and the Redrawer repaints from
 * the series. The Redrawer and the listener follow onResume and onPause, and onDestroy finishes
 * the Redrawer and cancels the timer.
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

public class LinearDisplay extends Activity implements SensorEventListener {

	private XYPlot accelPlot;
	private TextView tvCurrent;
	private TextView tvMax;
	private TextView tvZ;
	private TextView labelX;
	private TextView labelY;
	private TextView labelZ;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private float netAccel;
	/**
	 * Peak net value since creation. It starts at 0, and netAccel is a sum of absolute values, so
	 * it is never negative.
	 */
	private float maxAccel;
	private static final int HISTORY_SIZE = 100;
	private SensorManager jSensorManager;
	private Sensor jAccel;
	private Redrawer drawer;
	private Timer updateTimer;
	private SimpleXYSeries accelSeries = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUI();
		setGraph();
		setSensor();

		updateTimer = new Timer("accelUpdate");
		// Runs at once and then every 100 ms on the timer thread until onDestroy cancels it,
		// including while paused.
		updateTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				updateGUI();
			}
		}, 0, 100);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void setUI() {
		setContentView(R.layout.layout_main);
		tvCurrent = (TextView) findViewById(R.id.tv_sensor_x);
		tvMax = (TextView) findViewById(R.id.tv_sensor_y);
		tvZ = (TextView) findViewById(R.id.tv_sensor_z);
		tvZ.setVisibility(View.GONE);
		labelX = (TextView) findViewById(R.id.tv_label_x);
		labelY = (TextView) findViewById(R.id.tv_label_y);
		labelZ = (TextView) findViewById(R.id.tv_label_z);
		labelX.setText(R.string.current);
		labelY.setText(R.string.maxi);
		labelZ.setVisibility(View.GONE);
		// Only portrait hides the Z unit view. The unit views for the current and peak rows keep
		// whatever the layout supplies.
		if (getResources().getConfiguration().orientation == PORTRAIT) {
			TextView unitZ = (TextView) findViewById(R.id.tv_unit_z);
			unitZ.setVisibility(View.GONE);
		}
	}

	private void updateGUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rounds to one decimal: 7.26 becomes 72.6, rounds to 73, then becomes 7.3.
				// Dividing by 10f keeps the result a float rather than an integer.
				String resultG = "" + (Math.round(netAccel * 10) / 10f);
				String resultMaxG = "" + (Math.round(maxAccel * 10) / 10f);
				tvCurrent.setText(resultG);
				tvCurrent.invalidate();
				tvMax.setText(resultMaxG);
				tvMax.invalidate();
			}
		});
	}

	private void setGraph() {
		accelPlot = (XYPlot) findViewById(R.id.xy_graph);
		accelPlot.setTitle(getString(R.string.line));
		accelPlot
				.getGraphWidget()
				.setDomainValueFormat(new DecimalFormat("0"));

		accelSeries = new SimpleXYSeries("net");
		accelSeries.useImplicitXVals();
		accelPlot.addSeries(accelSeries, new LineAndPointFormatter(Color.YELLOW, null,
				null, null));

		accelPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
		// A fixed y range of 0 to 50 fits the non-negative sum. The x axis spans the history
		// window, so the plot never rescales.
		accelPlot.setRangeBoundaries(0, 50, BoundaryMode.FIXED);
		accelPlot.setRangeLabel(getString(R.string.meters_sec));

		accelPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
		accelPlot.setDomainStepValue(10);
		// One tick per domain label, so every 10-sample step is labelled.
		accelPlot.setTicksPerDomainLabel(1);
		accelPlot.setTicksPerRangeLabel(3);
		drawer = new Redrawer(accelPlot, 100, false);

	}

	private void setSensor() {
		jSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		jAccel = jSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		jSensorManager.registerListener(this, jAccel,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDestroy() {
		drawer.finish();
		updateTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		drawer.pause();
		jSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawer.start();
		jSensorManager.registerListener(this, jAccel,
				SensorManager.SENSOR_DELAY_UI);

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
		
		float xNow = event.values[0];
		float yNow = event.values[1];
		float zNow = event.values[2];
		// This is the sum of absolute axis values, not the Euclidean length. For example, (3, -4,
		// 0) gives 7, where the vector length would be 5, so the result is never below the true
		// length.
		netAccel = (Math.abs(xNow) + Math.abs(yNow) + Math.abs(zNow));

		// Trimming before the append keeps at most HISTORY_SIZE + 1 samples: at 101 points, one is
		// removed and one is added.
		if (accelSeries.size() > HISTORY_SIZE) {
			accelSeries.removeFirst();
		}

		// add the latest history sample:
		accelSeries.addLast(null, netAccel);
		if (netAccel > maxAccel) {
			maxAccel = netAccel;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
