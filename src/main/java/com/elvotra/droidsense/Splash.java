/*
 * Shows the device's model, product, OS and SDK details on first launch, fades the layout in, and
 * counts the device's sensors on screen before opening the PanelAdapter activity. The static
 * firstRun flag is set in the first onResume and lasts for the whole process, so any later Splash
 * instance skips the layout and goes straight to PanelAdapter. The counting runs in SplashTask,
 * which sleeps on a background thread and pushes each index to the UI thread for display. Pausing,
 * stopping and both skip paths finish the activity.
 */
package com.elvotra.droidsense;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import util.ContextSingleton;
import util.Device;

/**
 * 
 * The splash activity only show device's info, with some effects and animation.
 */
public class Splash extends FragmentActivity {

	/** Log tag */
	public static final String TAG = "SPLASH";
	
	/** Sensor service */
	private SensorManager mManager;	
	private RelativeLayout rlParent;
	private TextView tvModel;
	private TextView tvProduct;
	private TextView tvOSVersion;
	private TextView tvOSVersionInc;
	private TextView tvSDK;
	private String mModel;
	private String mProduct;
	private String mOSVersion; 
	private String mOSVersionIncremental;
	private String mSDKVersion;
	/**
	 * Static, so it outlives this instance; it stays false only until the first onResume of the
	 * process.
	 */
	private static boolean firstRun = false;
	private SplashTask mTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Init context singleton.
		ContextSingleton.getInstance().init(getApplicationContext());
		
		if(!firstRun)
		{
			setContentView(R.layout.activity_splash);
			setDeviceInfo();
			// Assigned before the task starts, because doInBackground reads mManager.
			mManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);			
			mTask = new SplashTask();
			mTask.execute();		
		}
		else
		{
			startActivity(new Intent(this, PanelAdapter.class));
			// Called directly to reuse its cancel-and-finish steps; mTask is still null on this
			// path, so only finish takes effect.
			onPause();			
		}
	}

	/**
	 * Show device information using util.Device singleton.
	 * 
	 */
	private void setDeviceInfo() {
		Device device = Device.getInstance();
		
		mModel = device.getModel();
		mProduct = device.getProduct();
		mOSVersion = device.getOSVersion();
		mOSVersionIncremental = device.getOSVersionIncremental(); 
		mSDKVersion = device.getSDKVersion();
		
		tvModel = (TextView) findViewById(R.id.tv_splash_model);
		tvProduct = (TextView) findViewById(R.id.tv_splash_product);
		tvOSVersion = (TextView) findViewById(R.id.tv_splash_version);
		tvOSVersionInc = (TextView) findViewById(R.id.tv_splash_version_inc);
		tvSDK = (TextView) findViewById(R.id.tv_splash_sdk);

		// Each line is the string resource label followed directly by the value, with no separator
		// added here.
		tvModel.setText(getString(R.string.device_model)+mModel);
		tvProduct.setText(getString(R.string.device_product)+mProduct);
		tvOSVersion.setText(getString(R.string.device_osver)+mOSVersion);
		tvOSVersionInc.setText(getString(R.string.device_osver_inc)+mOSVersionIncremental);
		tvSDK.setText(getString(R.string.device_sdk)+mSDKVersion);
	}

	/**
	 * The splash never stays in the back stack: leaving it by any route finishes it, and the count
	 * stops, so that it opens no panel afterwards.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mTask != null)
			mTask.cancel(true);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!firstRun)
		{
			// Set on the first resume, so any later onCreate or onResume in this process takes the
			// skip path.
			firstRun = true;
			rlParent = (RelativeLayout)findViewById(R.id.parent_splash);		
			testKeyFrames(rlParent);
		}
		else
		{
			startActivity(new Intent(this, PanelAdapter.class));
			onPause();
		}
	}

	public void testKeyFrames(final View v) {
		// Keyframes over the 1200 ms run: alpha 0.5 at 360 ms, 0.7 at 600 ms and 1 at 840 ms.
		final Keyframe kf0 = Keyframe.ofFloat(0.3f, .5f);
		final Keyframe kf1 = Keyframe.ofFloat(0.5f, .7f);
		final Keyframe kf2 = Keyframe.ofFloat(0.7f, 1f);
		final PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofKeyframe(
				"alpha", kf0, kf1, kf2);
		final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
				pvhAlpha);

		anim.setDuration(1200);
		anim.start();

	}
	
	@Override
	protected void onStart() {

		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.activityStart(this); 
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.activityStop(this);  
	    finish();
	}
	
	/**
	 * This task counts the device's sensors with an ellipsis
	 * effect and then opens the panel activity.
	 */
	private class SplashTask extends AsyncTask<Void, Integer, Void>{

		private TextView tvElipse;
		private TextView tvTotal;
		/**
		 * Number of progress updates shown so far; it drives the ellipsis cycle and becomes the
		 * final total.
		 */
		private int count = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTotal = (TextView) findViewById(R.id.tv_splash_total);
			tvElipse = (TextView) findViewById(R.id.tv_splash_elipse);
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the sensor list on the background thread, using the manager fetched in
			// onCreate.
			final List<Sensor> sensorList = mManager.getSensorList(Sensor.TYPE_ALL);

			SystemClock.sleep(200);
			
			// Publishes 0-based indices 333 ms apart after an initial 200 ms. For example, 12
			// sensors take about 0.2 + 12 × 0.333 ≈ 4.2 s.
			for (int i = 0; i < sensorList.size(); i++) {
				publishProgress(i);
				SystemClock.sleep(333);
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// count equals the number of updates shown, so with 12 sensors the display moves from
			// index 11 to the total 12.
			tvTotal.setText(""+count);
			// Runs on the UI thread once counting ends.
			startActivity(new Intent(Splash.this, PanelAdapter.class));
		}
		@Override
		protected void onProgressUpdate(Integer... value) {
			super.onProgressUpdate(value);			
			// count++ % 5 cycles through one to five dots: updates 0–4 show 1–5 dots and update 5
			// returns to one dot. Every case also shows the current index.
			switch(count++%5)
			{
			case 0:
				tvElipse.setText("  .   ");
				tvTotal.setText(""+value[0]);
			break;
			case 1:
				tvElipse.setText("  .  .   ");
				tvTotal.setText(""+value[0]);
			break;
			case 2:
				tvElipse.setText("  .  .  .   ");
				tvTotal.setText(""+value[0]);				
			break;
			case 3:
				tvElipse.setText("  .  .  .  .   ");
				tvTotal.setText(""+value[0]);
			break;
			case 4:
				tvElipse.setText("  .  .  .  .  .   ");
				tvTotal.setText(""+value[0]);
			break;
			}
		}
	}
}
