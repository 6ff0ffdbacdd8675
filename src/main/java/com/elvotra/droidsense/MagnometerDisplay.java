/*
 * Shows the magnetic field as three live values and three scrolling lines, one per axis, each as
 * an absolute value. onCreate builds the layout, the plot and the sensor listener, creates the
 * Redrawer and starts a 100 ms timer that posts the text refresh to the UI thread. Each sensor
 * event appends to all three series together and stores the latest magnitudes in currentX,
 * currentY and currentZ, which the timer then reads. The Redrawer repaints from the series. The
 * listener and Redrawer are tied to onResume and onPause, while onDestroy finishes the Redrawer
 * and cancels the timer.
 */
package com.elvotra.droidsense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

public class MagnometerDisplay extends Activity implements SensorEventListener {

	private XYPlot magnetPlot = null;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private TextView tvX;
	private TextView tvY;
	private TextView tvZ;
	private TextView labelX;
	private TextView labelY;
	private TextView labelZ;
	private static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	private float currentX;
	private float currentY;
	private float currentZ;
	private static final int HISTORY_SIZE = 100;
	/**
	 * The three series are appended and trimmed only together in onSensorChanged, so their lengths
	 * stay equal and index i in each comes from the same event.
	 */
	private SimpleXYSeries xSeries = null;
	private SimpleXYSeries ySeries = null;
	private SimpleXYSeries zSeries = null;
	private Redrawer drawer;
	private Timer updateTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUI();
		setGraph();
		setSensor();
		// The Redrawer needs magnetPlot, so it must be built after setGraph. onResume, which runs
		// after onCreate, starts it.
		drawer = new Redrawer(magnetPlot, 100, false);

		updateTimer = new Timer("gForceUpdate");
		updateTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				updateGUI();
			}
		}, 0, 100);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	private void setSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// onResume registers the listener again at the same SENSOR_DELAY_NORMAL rate.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void setUI() {
		setContentView(R.layout.layout_main);
		tvX = (TextView) findViewById(R.id.tv_sensor_x);
		tvY = (TextView) findViewById(R.id.tv_sensor_y);
		tvZ = (TextView) findViewById(R.id.tv_sensor_z);
		// Cleared here, but the first timer tick runs at once and replaces them with the current
		// fields, which read 0.0 until the first sensor event.
		tvX.setText("");
		tvY.setText("");
		tvZ.setText("");

		// Portrait puts the micro_t unit beside each axis value. Landscape writes it once into the
		// tv_units view with a leading asterisk.
		if (getResources().getConfiguration().orientation == PORTRAIT) {
			labelX = (TextView) findViewById(R.id.tv_unit_x);
			labelX.setText(R.string.micro_t);
			labelY = (TextView) findViewById(R.id.tv_unit_y);
			labelY.setText(R.string.micro_t);
			labelZ = (TextView) findViewById(R.id.tv_unit_z);
			labelZ.setText(R.string.micro_t);
		} else {
			TextView units = (TextView) findViewById(R.id.tv_units);
			String ut = getString(R.string.micro_t);
			units.setText("* " + ut);
		}
	}

	private void setGraph() {
		magnetPlot = (XYPlot) findViewById(R.id.xy_graph);
		magnetPlot.setTitle(getString(R.string.magnet));
		xSeries = new SimpleXYSeries("X");
		xSeries.useImplicitXVals();
		ySeries = new SimpleXYSeries("Y");
		ySeries.useImplicitXVals();
		zSeries = new SimpleXYSeries("Z");
		zSeries.useImplicitXVals();

		magnetPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
		// A fixed 0 to 99 range matches the absolute values plotted, and larger magnitudes fall
		// outside it.
		magnetPlot.setRangeBoundaries(0, 99, BoundaryMode.FIXED);
		magnetPlot.setRangeLabel(getString(R.string.micro_t));
		magnetPlot.addSeries(xSeries, new LineAndPointFormatter(Color.RED, null,
				null, null));
		magnetPlot.addSeries(ySeries, new LineAndPointFormatter(Color.CYAN, null,
				null, null));
		magnetPlot.addSeries(zSeries, new LineAndPointFormatter(Color.YELLOW,
				null, null, null));
		magnetPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
		magnetPlot.setDomainStepValue(10);
		magnetPlot.setTicksPerRangeLabel(3);
		magnetPlot.setDomainValueFormat(new DecimalFormat("#"));
		magnetPlot.setRangeValueFormat(new DecimalFormat("#"));
	}

	@SuppressLint("DefaultLocale")
	private void updateGUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rounds to two decimals: 23.456 becomes 2345.6, rounds to 2346, then becomes
				// 23.46.
				String resultX = "" + (Math.round(currentX * 100) / 100f);
				tvX.setText(resultX);
				String resultY = "" + (Math.round(currentY * 100) / 100f);
				tvY.setText(resultY);
				String resultZ = "" + (Math.round(currentZ * 100) / 100f);
				tvZ.setText(resultZ);

				tvX.invalidate();
				tvY.invalidate();
				tvZ.invalidate();
			}
		});
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Checking zSeries alone is enough because all three lengths match. Trimming before the
		// append caps each series at HISTORY_SIZE + 1 points.
		if (zSeries.size() > HISTORY_SIZE) {
			zSeries.removeFirst();
			ySeries.removeFirst();
			xSeries.removeFirst();
		}

		// Absolute values keep every point inside the non-negative plot range, so the sign of each
		// axis is dropped from both the graph and the text.
		xSeries.addLast(null, Math.abs(event.values[0]));
		ySeries.addLast(null, Math.abs(event.values[1]));
		zSeries.addLast(null, Math.abs(event.values[2]));

		currentX = Math.abs(event.values[0]);
		currentY = Math.abs(event.values[1]);
		currentZ = Math.abs(event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawer.start();
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		drawer.pause();
		// Unregisters only for this sensor. onResume registers it again.
		mSensorManager.unregisterListener(this, mSensor);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		drawer.finish();
		updateTimer.cancel();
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
}
