/*
 * Shows live readings from the device's default proximity sensor as a number and as a line graph
 * of recent samples. onCreate builds the graph and its series, then adapts a shared text layout so
 * only one value field and its centimeter unit stay visible. Between onResume and onPause the
 * activity is the registered sensor listener and the plot's redrawer runs. Each event updates the
 * text and appends to the series, which the redrawer repaints. The screen is kept on, and
 * analytics tracking is paired across onStart and onStop.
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

public class Proximity extends Activity implements SensorEventListener {
	/**
	 * Also the fixed domain width: with implicit x values, a series of at most 11 points spans x
	 * from 0 through 10.
	 */
	private static final int HISTORY_SIZE = 10;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	
	private TextView tvProx;
	private TextView tvZ;
	private TextView title;
	private TextView labelX;
	private TextView labelY;
	private TextView labelZ;
	/**
	 * Last reading, written by onSensorChanged; the platform's proximity sensor reports a distance
	 * in centimeters.
	 */
	float proximity;

	private SensorManager mSensorManager;
	private Sensor mProx;

	private XYPlot dynamicPlot;
	private Redrawer drawer;
	private SimpleXYSeries proximitySeries = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		
		// setGraph must run first because it creates proximitySeries, which onSensorChanged uses.
		// The listener is only registered later, in onResume.
		setGraph();
		setLayout();

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProx = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A proximity event carries its distance in values[0], shown as raw float text such as
		// 5.0.
		proximity = event.values[0];
		String result = "" + proximity;
		tvProx.setText(result);
		tvProx.invalidate();

		// Trimming before appending keeps at most HISTORY_SIZE + 1 points: at size 11 one is
		// removed, leaving 10, and the add brings it back to 11, which fills the fixed domain
		// 0..10 exactly.
		if (proximitySeries.size() > HISTORY_SIZE) {
			proximitySeries.removeFirst();
		}
		// With implicit x values the x argument is null and each point's x is its index, so older
		// points shift left as the first one is removed.
		proximitySeries.addLast(null, proximity);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	protected void onResume() {
		drawer.start();
		mSensorManager.registerListener(this, mProx, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		drawer.pause();
		// Unregistering on pause stops sensor delivery while the activity is hidden; onResume
		// registers it again.
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// finish ends the redrawer for good, unlike pause, which onResume undoes with start.
		drawer.finish();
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
	
	private void setLayout() {
		title = (TextView) findViewById(R.id.tv_sensor_y);
		title.setVisibility(View.GONE);
		
		tvProx = (TextView) findViewById(R.id.tv_sensor_x);
				
		tvZ = (TextView) findViewById(R.id.tv_sensor_z);
		tvZ.setVisibility(View.GONE);

		// Portrait and landscape layouts expose different unit views: portrait has one per axis,
		// while landscape has a single shared tv_units view.
		if(getResources().getConfiguration().orientation == PORTRAIT) {
			labelX = (TextView) findViewById(R.id.tv_unit_x);
			labelX.setText(R.string.centimeter);

			labelY = (TextView) findViewById(R.id.tv_unit_y);
			labelY.setVisibility(View.GONE);

			labelZ = (TextView) findViewById(R.id.tv_unit_z);
			labelZ.setVisibility(View.GONE);

			TextView currentX = (TextView) findViewById(R.id.tv_label_x);
			currentX.setText(R.string.current);

			TextView minY = (TextView) findViewById(R.id.tv_label_y);
			minY.setVisibility(View.GONE);

			TextView maxZ = (TextView) findViewById(R.id.tv_label_z);
			maxZ.setVisibility(View.GONE);
		} else {
			TextView labelX = (TextView) findViewById(R.id.tv_units);
			String centimeter = getString(R.string.centimeter);
			labelX.setText("* " + centimeter);

			TextView currentX = (TextView) findViewById(R.id.tv_label_x);
			currentX.setText(R.string.current);

			TextView maxZ = (TextView) findViewById(R.id.tv_label_z);
			maxZ.setVisibility(View.GONE);

			TextView minY = (TextView) findViewById(R.id.tv_label_y);
			minY.setVisibility(View.GONE);
		}
	}

	private void setGraph() {
		dynamicPlot = (XYPlot) findViewById(R.id.xy_graph);
		dynamicPlot.setTitle(getResources().getString(R.string.prox));
		dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));

		proximitySeries = new SimpleXYSeries("Proximity");
		proximitySeries.useImplicitXVals();

		dynamicPlot.addSeries(proximitySeries, new LineAndPointFormatter(Color.RED, null, null, null));

		// Fixed bounds stop the axes from rescaling on each new reading; readings above 100 fall
		// outside the visible range.
		dynamicPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
		dynamicPlot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);

		dynamicPlot.setRangeLabel(getString(R.string.centimeter));

		dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
		// Stepping by HISTORY_SIZE over a domain of 0..10 puts ticks only at the two ends, 0 and
		// 10.
		dynamicPlot.setDomainStepValue(HISTORY_SIZE);

		dynamicPlot.setTicksPerDomainLabel(1);
		dynamicPlot.setTicksPerRangeLabel(3);

		// Created with autostart off, so repainting only runs after onResume calls start.
		drawer = new Redrawer(dynamicPlot, 100, false);
	}	
}
