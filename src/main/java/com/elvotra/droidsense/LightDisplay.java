/*
 * Shows live ambient light readings as a scrolling line graph, with the current and peak lux as
 * text. onCreate builds the shared layout, the plot and the sensor listener, then starts a 100 ms
 * timer whose task hands a text refresh to the UI thread. onSensorChanged writes lux, max_lux and
 * the series. The timer reads the two numbers, and the Redrawer repaints the plot from the series.
 * The Redrawer is started in onResume, paused in onPause and finished in onDestroy, while the
 * listener is dropped in onPause and registered again in onResume.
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

public class LightDisplay extends Activity implements SensorEventListener {

	private XYPlot dynamicPlot;
	private TextView tvCurrent;
	private TextView tvMax;
	private TextView tvZ;
	private TextView labelX;
	private TextView labelY;
	private TextView labelZ;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private float lux;
	/**
	 * Highest reading seen since creation. It starts at 0, so it only rises once a positive
	 * reading arrives.
	 */
	private float max_lux;
	private static final int HISTORY_SIZE = 100;
	private SensorManager jSensorManager;
	private Sensor jLight;
	private Redrawer drawer;
	private Timer updateTimer;
	/**
	 * Recent readings in arrival order. Implicit x values make each sample's index its x position,
	 * so the oldest visible sample sits at x 0.
	 */
	private SimpleXYSeries luxSeries = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUI();
		setGraph();
		setSensor();
		updateTimer = new Timer("luxUpdate");
		// Fires at once and then every 100 ms on the timer's own thread. It is only cancelled in
		// onDestroy, so it keeps firing while the activity is paused.
		updateTimer.scheduleAtFixedRate(new TimerTask() {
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
		TextView labelCur = (TextView) findViewById(R.id.tv_label_x);
		labelCur.setText(R.string.current);
		TextView labelMax = (TextView) findViewById(R.id.tv_label_y);
		labelMax.setText(R.string.maxi);

		// The portrait branch sets a unit view beside each value, while the landscape branch
		// writes the lux unit once into the tv_units view with a leading asterisk.
		if (getResources().getConfiguration().orientation == PORTRAIT) {
			labelX = (TextView) findViewById(R.id.tv_unit_x);
			labelX.setText(R.string.lux);
			labelY = (TextView) findViewById(R.id.tv_unit_y);
			labelY.setText(R.string.lux);
			labelZ = (TextView) findViewById(R.id.tv_unit_z);
			labelZ.setVisibility(View.GONE);
			TextView units = (TextView) findViewById(R.id.tv_label_z);
			units.setVisibility(View.GONE);
		} else {
			TextView units = (TextView) findViewById(R.id.tv_units);
			String lux = getString(R.string.lux);
			units.setText("* " + lux);
			TextView unitZ = (TextView) findViewById(R.id.tv_label_z);
			unitZ.setVisibility(View.GONE);
		}
	}

	private void updateGUI() {
		// The timer task runs off the UI thread and may not touch views, so the text update is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvCurrent.setText("" + lux);
				tvCurrent.invalidate();
				tvMax.setText("" + max_lux);
				tvMax.invalidate();
			}
		});
	}

	private void setGraph() {
		dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);

		dynamicPlot.setTitle(getString(R.string.light));
		dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));

		luxSeries = new SimpleXYSeries("Lux");
		luxSeries.useImplicitXVals();
		dynamicPlot.addSeries(luxSeries, new LineAndPointFormatter(Color.YELLOW,
				null, null, null));

		// Fixed axes stop the plot from rescaling on every new point. x spans the history window
		// and y spans 0 to 999, so brighter readings fall outside the drawn range.
		dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
		dynamicPlot.setRangeBoundaries(0, 999, BoundaryMode.FIXED);
		dynamicPlot.setRangeLabel(getString(R.string.lux));

		dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("0"));
		dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
		dynamicPlot.setDomainStepValue(10);
		dynamicPlot.setTicksPerDomainLabel(5);
		dynamicPlot.setTicksPerRangeLabel(3);
		// Created here but only started in onResume, which the lifecycle runs after onCreate.
		drawer = new Redrawer(dynamicPlot, 100, false);
	}

	private void setSensor() {
		jSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		jLight = jSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		jSensorManager.registerListener(this, jLight,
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
		jSensorManager.registerListener(this, jLight,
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
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		lux = event.values[0];
		// Trimming happens before the append, so the series settles at HISTORY_SIZE + 1 points.
		// For example, a size of 101 drops to 100 and then returns to 101.
		if (luxSeries.size() > HISTORY_SIZE) {
			luxSeries.removeFirst();
		}
		luxSeries.addLast(null, lux);
		if (lux > max_lux) {
			max_lux = lux;
		}
	}
}
