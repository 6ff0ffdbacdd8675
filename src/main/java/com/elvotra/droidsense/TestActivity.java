package com.elvotra.droidsense;

import android.app.Activity;
import android.app.Service;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
		// Lets the TextView scroll the long concatenated sensor text.
		tv.setMovementMethod(new ScrollingMovementMethod());		

		
		SensorManager 	manager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
		String details = "";
		
		DroidSensorList sensorList = new DroidSensorList(getApplicationContext());
		List<DroidSensor> listGroup = new ArrayList<DroidSensor>(sensorList.getCount());		
		for (DroidSensor sensor : sensorList.getList()) {
			// Each sensor adds its toString line followed directly by its description, with no
			// separator after the description.
			details += sensor.toString()+"\n";
			details += sensor.getDescription();
		}
		
		tv.setText(details);
	}
}
