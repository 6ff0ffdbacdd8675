/*
 * Shows the ambient light level as a lux figure, a text description and a bulb image whose opacity
 * rises with brightness. onCreate sets the layout, runs a BitmapResourceTask for the bulb view,
 * and looks up the views and the description strings. onStart registers the light listener and
 * onStop removes it. Each light event passes its lux value to setView, which picks one of fifteen
 * bands and applies that band's description and alpha.
 */
package com.elvotra.droidsense;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import util.BitmapResourceTask;

/** @category Light demo, based on the light sensor, the UI lights up or dims out based
 * 			  on the percentage that the light sensor senses.          
 *
 */
public class LightDemo extends FragmentActivity implements SensorEventListener{
	private SensorManager mManager;
	private Sensor mSensor;
	private TextView tvDescript, tvData;
	private ImageView bulb;
	private String[] lightDescripts;
	/**
	 * Bulb alpha for each lux band, matched by index with lightDescripts. setView reads indices 0
	 * to 14, so the string array must hold at least 15 entries.
	 */
	private float[] percent = {0.10f, 0.15f, 0.20f, 0.25f, 0.3f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 
			0.75f, 0.80f, 0.9f, 0.95f, 1.0f};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	    
    	setContentView(R.layout.light_demo);
    	
    	bulb = (ImageView) findViewById(R.id.iv_light_demo);
    	BitmapResourceTask bulbTask = new BitmapResourceTask( bulb, getApplicationContext(), 
    			100, 200 );
    	bulbTask.execute( R.drawable.bulb);

    	setUI();
    }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from any other sensor type are ignored.
		if(event.sensor.getType() == Sensor.TYPE_LIGHT){
				setView(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/** Maps the lux reading to a description and a bulb brightness.
	 */
	private void setView(float lux){
		// Bands are tested in ascending order, so the first upper bound the reading falls below
		// wins. For example, 30 lux fails the test against 25 and passes the test against 50,
		// giving description 5 and alpha 0.45.
		if(lux < 1){
			tvDescript.setText(lightDescripts[0]);
			bulb.setAlpha(percent[0]);
		} else if(lux < 2){
			tvDescript.setText(lightDescripts[1]);
			bulb.setAlpha(percent[1]);
		} else if(lux < 4){
			tvDescript.setText(lightDescripts[2]);
			bulb.setAlpha(percent[2]);
		} else if(lux < 20){
			tvDescript.setText(lightDescripts[3]);
			bulb.setAlpha(percent[3]);
		} else if(lux < 25){
			tvDescript.setText(lightDescripts[4]);
			bulb.setAlpha(percent[4]);
		} else if(lux < 50){
			tvDescript.setText(lightDescripts[5]);
			bulb.setAlpha(percent[5]);
		} else if(lux < 80){
			tvDescript.setText(lightDescripts[6]);
			bulb.setAlpha(percent[6]);
		} else if(lux < 350){
			tvDescript.setText(lightDescripts[7]);
			bulb.setAlpha(percent[7]);
		} else if(lux < 450){
			tvDescript.setText(lightDescripts[8]);
			bulb.setAlpha(percent[8]);
		} else if(lux < 2500){
			tvDescript.setText(lightDescripts[9]);
			bulb.setAlpha(percent[9]);
		} else if(lux < 4000){
			tvDescript.setText(lightDescripts[10]);
			bulb.setAlpha(percent[10]);
		} else if(lux < 5000){
			tvDescript.setText(lightDescripts[11]);
			bulb.setAlpha(percent[11]);
		} else if(lux < 8000){
			tvDescript.setText(lightDescripts[12]);
			bulb.setAlpha(percent[12]);
		} else if(lux < 10000){
			tvDescript.setText(lightDescripts[13]);
			bulb.setAlpha(percent[13]);
		} else if(lux >= 10000){
			tvDescript.setText(lightDescripts[14]);
			bulb.setAlpha(percent[14]);
		}
		// The raw lux value is shown unrounded, followed by the unit string.
		tvData.setText(lux + " " + getString(R.string.lux));
		bulb.invalidate();
		tvData.invalidate();
	}
	
	private void setUI(){
		bulb = (ImageView) findViewById(R.id.iv_light_demo);
		tvDescript = (TextView) findViewById(R.id.tv_light_demo);
		tvData = (TextView) findViewById(R.id.tv_light_data);
		// The description array's order must match the bands in setView.
		lightDescripts = getResources().getStringArray(R.array.light_demo);
	}
	
	private void setSensor(){
		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // @ 5Hz
        mManager.registerListener(this, mSensor, 200000);
	}
	
	 @Override
	  protected void onStart() {
	    super.onStart();
	    // Registering here and unregistering in onStop limits callbacks to the time the activity
	    // is visible. onCreate has already run setUI, so setView finds its views.
	    setSensor();
	    EasyTracker.getInstance(this).activityStart(this);
	 }

	 @Override
	 protected void onStop() {
		 super.onStop();
	     mManager.unregisterListener(this);
	     EasyTracker.getInstance(this).activityStop(this);
	 }
	
}
