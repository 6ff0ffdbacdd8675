package com.elvotra.droidsense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import util.BitmapResourceTask;
import util.ContextSingleton;

/**
 * Contains sensor panel properties. Loads sensor options into 
 * gridview. Identifies whether sensor is available, and presents
 * a dialog for sensors that are not available.
 * <p>
 * 
 * Launches a new fragment unique to sensor type (3-axis or single-value).
 * 
 * <p>
 * 
 * @see FragmentTwo
 * @see FragmentThree
 */
public class SensorPanel extends Fragment {
    
	// Argument keys
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Key the stacked fragments use to read back their grid position. It is a different string
     * from SensorList.SENSOR_ID.
     */
    private static final String SENSOR_ID = "sensorId";
    
    // Contains captions of each gridview item presented to user
    private Integer[] mCaptions = { 
    		R.string.accel, R.string.magnet, R.string.orient, R.string.gyro, 
    	    R.string.light, R.string.press, R.string.devtemp, R.string.prox,
    	    R.string.grav, R.string.line, R.string.rotate, R.string.humid,
    	    R.string.temp, R.string.info, R.string.play};
    
    // Variables relating to the sensor and sensor view being represented
    private SensorAdapter adapter;
    /**
     * Set in onCreateView, which runs before onActivityCreated uses it.
     */
    private SensorManager sm;
    private GridView grid;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            					Bundle savedInstanceState) 
    {
        
    	// Inflate layout for this fragment
        View rootView = inflater.inflate(R.layout.sensor_grid, container, false);
        
        // Get sensor manager
        sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
    	
    	// Get boolean array containing avilability of sensors on this device
        DroidSensor droidSensor = new DroidSensor(ContextSingleton.get(), sm);
        // One flag per grid position, in mCaptions order. The order returned by DroidSensor must
        // match that order.
        boolean[] sensors = droidSensor.hasSensors();
    	
        // Set up sensor panel grid
        grid = (GridView) getActivity().findViewById(R.id.sensor_grid);
        // The grid is looked up through the activity here, after its view hierarchy exists.
        adapter = new SensorAdapter(sensors);
        // Set gridview and survey for clicks
        setPanel(sensors);
    }
    
    private void setPanel(final boolean[] sensors)
    {
    	// Reply to gridview items
    	grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
     	   public void onItemClick(AdapterView<?> parent, View v, int position, long id)
     	   {
     		   // Unavailable positions open a dialog instead of a fragment.
     		   if(!sensors[position])
     		   {
     			   getNoSensorDialog(position);
     		   }
     		   else{
     			   getFragment(position);
     		   }
     	   }
        });
        
    }
    
    /**
     * Load new stateless fragment, specific to sensory input requirement.
     * <p>
     * 
     * @param sensor : Specific sensor id corresponds to integer position
     * <ul>
     * <li> 0 - accelerometer
     * <li> 1 - magnetometer
     * <li> 2 - orientation sensor
     * <li> 3 - gyroscope
     * <li> 4 - ambient light sensor
     * <li> 5 - pressure sensor
     * <li> 6 - device temperature sensor
     * <li> 7 - proximity sensor
     * <li> 8 - gravitational sensor
     * <li> 9 - linear acceleration sensor
     * <li> 10 - rotation vector sensor
     * <li> 11 - relative humidity sensor
     * <li> 12 - ambient temperature sensor
     * <li> 13 - app info
     * <li> 14 - play store rating
     * </ul>
     * 
     */
    private void getFragment(int sensor)
    {
    	// Light and pressure (4 and 5) are single-value and get FragmentTwo. Every other position,
    	// info and play included, gets the 3-axis FragmentThree.
    	if(sensor != 4 && sensor != 5)
    	{
	    	// Create new 3-axis graph fragment
	        Fragment fragment = new FragmentThree();
	        Bundle args = new Bundle();
	        FragmentManager frgManager = getFragmentManager();
	    	args.putInt(SENSOR_ID, sensor);
	        fragment.setArguments(args);
	        // The back-stack entry lets Back return to this grid. replace swaps out whatever
	        // currently occupies rl_panel_adpter.
	        frgManager.beginTransaction().addToBackStack(getTag()).replace(R.id.rl_panel_adpter, fragment).commit();
    	}
    	else
    	{
    		// Create new Single-axis graph fragment
    		Fragment fragment = new FragmentTwo();
    		Bundle args = new Bundle();
	        FragmentManager frgManager = getFragmentManager();
	    	args.putInt(SENSOR_ID, sensor);
	        fragment.setArguments(args);
	        frgManager.beginTransaction().addToBackStack(getTag()).replace(R.id.rl_panel_adpter, fragment).commit();
    	}
    }
    
    /**
     * Dialog - launches if user selected sensor not available on device.
     * <p>
     * @param sensor : grid position of the selected sensor
     */
    private void getNoSensorDialog(int sensor)
    {
    	// The position indexes this caption list, so its order must stay aligned with the adapter
    	// arrays.
    	String type = getString(mCaptions[sensor]);
    	AlertDialog noSensorDialog = new AlertDialog.Builder(getActivity())
    			 .setIcon(R.drawable.ic_launcher)
                 .setTitle(getResources().getString(R.string.app_name))
                 .setMessage("No " + type + " sensor detected.")
                 .setPositiveButton(R.string.ok,
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         // do nothing
                     }
                 })
                 .create();
    	
    	noSensorDialog.show();
    }

    /**
     * Contains gridview specification and properties.
     * <p>
     * Loads incoming sensor logic onto gridview properties.
     */
    public static class SensorAdapter extends BaseAdapter {
        
        private Context mContext;
        private LayoutInflater mInflater;
        
        // Sensor availability flags
        private boolean[] initSenses = new boolean[13];
        /**
         * 13 sensor flags plus info (13) and play (14), which are always available.
         */
        private boolean[] hasSensors = new boolean[15];
        
        // Contains captions associated with gridview icons
        private Integer[] mCaptions = { 
        	    R.string.accel, R.string.magnet, R.string.orient, R.string.gyro, 
        	    R.string.light, R.string.press, R.string.devtemp, R.string.prox,
        	    R.string.grav, R.string.line, R.string.rotate, R.string.humid,
        	    R.string.temp, R.string.info, R.string.play};
        
        // Icon resource ids for available and unavailable sensors
        private Integer[] mThumbIds = {
        		R.drawable.accel, R.drawable.magnet, R.drawable.orient, R.drawable.gyro,
        	    R.drawable.light, R.drawable.pressure, R.drawable.devicetemp, R.drawable.prox,
        	    R.drawable.gravity, R.drawable.lineaccel, R.drawable.rotation, R.drawable.humid,
        	    R.drawable.ambtemp, R.drawable.info, R.drawable.play};
        /**
         * Same positions as mThumbIds. Info and play use the same icon in both arrays.
         */
        private Integer[] mThumbIdsInvert = {
        		R.drawable.accelinvert, R.drawable.magnetinvert, R.drawable.orientinvert, 
        		R.drawable.gyroinvert, R.drawable.lightinvert, R.drawable.pressureinvert, 
        		R.drawable.devicetempinvert, R.drawable.proxinvert, R.drawable.gravityinvert, 
        		R.drawable.lineaccelinvert, R.drawable.rotationinvert, R.drawable.humidinvert,
        	    R.drawable.ambtempinvert, R.drawable.info, R.drawable.play};
        
        // Applied to grid view to reference custom gridview information arrays
        private Integer[] iconResIds = new Integer[mThumbIds.length];
        private Bitmap[] sensorImages = new Bitmap[mThumbIds.length];
        private String[] captions = new String[mCaptions.length];

        public SensorAdapter(boolean[] senses) {
        	// Copy sensor availability
        	initSenses = senses;
        	// Copies exactly 13 flags; an availability array shorter than 13 throws.
        	for(int j = 0; j < 13; j++)
        	{
        		hasSensors[j] = initSenses[j];
        	}
        	// Info available by default
        	hasSensors[13] = true;
        	hasSensors[14] = true;
        	
            mContext = ContextSingleton.get();
            mInflater = LayoutInflater.from(mContext);
            
            // Set up acitivity layout with available sensors
            for(int i = 0; i < mThumbIds.length; i++)
            {
            	// Unavailable entries get the inverted icon and keep a null caption, so their cell
            	// shows no text.
            	if(hasSensors[i])
            	{
            		captions[i] = mContext.getString(mCaptions[i]);
            		iconResIds[i] = mThumbIds[i];
            	}
            	else
            	{
            		iconResIds[i] = mThumbIdsInvert[i];
            	}
            }   
        }

        public int getCount() {
            // Always 15 cells, available or not.
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return sensorImages[position];
        } 

        public long getItemId(int position) {
            // The position doubles as the id, since the position is what selects the sensor.
            return position;
        }

		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position) {
            return 0;
        }
		
		static class ViewHolder
		{
			ImageView image;
			TextView text;
		}
		
        // inflate or reuse a grid cell for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	ViewHolder holder;
        	// Recycled cells reuse their holder instead of repeating findViewById.
        	if(convertView == null)
        	{
	            convertView = mInflater.inflate(R.layout.sensor_icon, null);
	            holder = new ViewHolder();
	            
	            holder.image = (ImageView) convertView.findViewById(R.id.icon_sensor);
	            holder.text = (TextView) convertView.findViewById(R.id.tv_caption);
	            
	            convertView.setTag(holder);
        	}
        	else
        	{
        		holder = (ViewHolder) convertView.getTag();
        	}
            
        	// Execute background thread to display gridview bitmaps
            BitmapResourceTask iconTask = new BitmapResourceTask(holder.image, mContext, 100, 100);
            // A new icon task starts on every bind, recycled cells included.
            iconTask.execute(iconResIds[position]);
            holder.text.setText(captions[position]);
            
            return convertView;
        }
    }
}
