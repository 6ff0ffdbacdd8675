package com.elvotra.droidsense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 
 * Hosts the sensor panel, with a layout chosen by device orientation.
 * <p>
 * 
 * @see SensorPanel
 * 
 */
public class SensorList extends FragmentActivity 
{
	
	// Keys
    public static String SENSOR = "sensor";
    public static String SENSOR_ID = "sensor id";
    
    /**
     * Device orientation flags
     */
    public static int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set up activity
		super.onCreate(savedInstanceState);
		loadView();
	}

	/**
	 * Sets the layout for the device's current orientation.
	 */
	private void loadView()
	{
		// Set layout for device's orientation
		if(getResources().getConfiguration().orientation == LANDSCAPE)
		{
			// Set up landscape view 
			setContentView(R.layout.sensor_list_landscape);
		}
		else
		{
			// Set up portrait view
			setContentView(R.layout.sensor_list);
		}
	}
	
	/**
	 * Set up options menu (only used in portrait display)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean isPort;
		int orientation = getResources().getConfiguration().orientation;
		// Any other value than landscape, including undefined, is treated as portrait and gets the
		// menu.
		if(orientation != LANDSCAPE)
		{
			// Portrait menu design
			getMenuInflater().inflate(R.menu.info_list, menu);
			// Returning true shows the inflated menu. In landscape the superclass decides.
			isPort = true;
		}
		else
		{
			isPort = super.onCreateOptionsMenu(menu);
		}
		
		return isPort;
	}
	
	/**
	 * Set up menu responses: shows the rotation help dialog.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_rotate:
			{
				AlertDialog.Builder rotateBuilder = new AlertDialog.Builder(this);
				rotateBuilder.setIcon(R.drawable.ic_action_device_access_screen_rotation);
				rotateBuilder.setTitle(getResources().getString(R.string.rotate_sensor_info));
				rotateBuilder.setMessage("\n" + getResources().getString(R.string.rotate_device) + "\n");
				rotateBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					// Empty listener: the button only dismisses the dialog.
					public void onClick(DialogInterface dialog, int which){}
				});
			    AlertDialog panelDialog = rotateBuilder.create();
			    panelDialog.show();
			}
		}
		// Every selection is reported as handled, not only action_rotate.
		return true;
	}
	
}
