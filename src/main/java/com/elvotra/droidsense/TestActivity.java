/*
 * Lists each sensor from DroidSensorList in one scrollable TextView, as its toString text followed
 * by its description.
 */
package com.elvotra.droidsense;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import objects.DroidSensor;
import objects.DroidSensorList;

/**
 * 
 * This is a test activity to test some objects
 * and show them on a text view.
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_list);
		TextView tv = (TextView) findViewById(R.id.tv_sensor_details);
		// Lets the TextView scroll its own text without a surrounding ScrollView.
		tv.setMovementMethod(new ScrollingMovementMethod());		

		
		String details = "";
		
		// A fresh list is built from the application context on each creation.
		DroidSensorList sensorList = new DroidSensorList(getApplicationContext());
		for (DroidSensor sensor : sensorList.getList()) {
			details += sensor.toString()+"\n";
			details += sensor.getDescription();
		}
		
		tv.setText(details);
	}
}
