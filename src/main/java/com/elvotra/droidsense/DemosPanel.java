/*
 * Shows a grid of demo tiles and starts the matching demo activity when a tile is tapped.
 * onCreateView inflates the grid layout and obtains the SensorManager. onActivityCreated then
 * finds the grid through the activity, attaches a GridAdapter that supplies an image and a caption
 * for each tile, and installs the click listener. The light demo is started only if the device has
 * a light sensor; otherwise a dialog names the missing sensor.
 */
package com.elvotra.droidsense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import util.BitmapResourceTask;

public class DemosPanel extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    private GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.demo_grid, parent, false);
        // Kept for the light-sensor check made when the light tile is tapped.
        mManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        return rootView;
    }

    private SensorManager mManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is looked up through the activity, so the inflated layout must already be in
        // the activity's view tree, which is why this runs in onActivityCreated rather than in
        // onCreateView.
        grid = (GridView) getActivity().findViewById(R.id.demo_grid);

        // Set adapter
        GridAdapter a = new GridAdapter(getActivity());

        grid.setAdapter(a);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order of the adapter's arrays; only positions 0 through 4
                // start an activity, and any other position reaches the default case and does
                // nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), AccelerometerDisplay.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), SphereActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), OrientationDisplay.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), Rotation.class));
                        break;
                    case 4:
                            // getDefaultSensor returns null when the device has no light sensor.
                            if (mManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
                                startActivity(new Intent(getActivity(), LightDemo.class));
                            } else {
                                getNoSensorDialog(getString(R.string.light));
                            }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Dialog telling that the given sensor is missing
     */
    private void getNoSensorDialog(String sensor) {

        // Tapping the positive button runs the empty listener and closes the dialog, so the dialog
        // only informs the user.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("No "+ sensor + " sensor detected.")
                .setPositiveButton((R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();

    }

    public static class GridAdapter extends BaseAdapter {


        /**
         * demoImages needs at least as many entries as captions, because getCount returns
         * captions.length and getView indexes both arrays by position.
         */
        private Integer[] demoImages = {R.drawable.sphere, R.drawable.magnet, R.drawable.orient, R.drawable.rotation, R.drawable.light, R.drawable.touch};
        private Integer[] captions = {R.string.accel_orbs, R.string.geo_magnet_rotate, R.string.orient, R.string.rotate, R.string.light, R.string.touch};
        private String[] titles;

        private Context mContext;
        private LayoutInflater mInflater;
        
        public GridAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // Caption strings are resolved once here, so getView does no resource lookups for each
            // tile.
            titles = new String[captions.length];
            for (int i = 0; i < captions.length; i++) {
                titles[i] = context.getString(captions[i]);
            }
            
        }


        public int getCount() {
            return captions.length;
        }

        public Object getItem(int position) {
            // Returns the caption's string resource id, not the resolved title.
            return captions[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A single view type lets the grid hand any recycled tile to any position.
         */
        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New tiles are inflated and their child views cached in a ViewHolder stored as the
            // tag; recycled tiles reuse that holder instead of calling findViewById again.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.sensor_icon, null);

                // Holder pattern

                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.icon_sensor);
                holder.text = (TextView) convertView.findViewById(R.id.tv_caption);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Create task to load image into view
            BitmapResourceTask iconTask = new BitmapResourceTask(holder.image, mContext, 100, 100);
            // A new task is started on every call, recycled views included, and it receives the
            // drawable id for this position.
            iconTask.execute(demoImages[position]);

            // Set caption for image
            holder.text.setText(titles[position]);

            return convertView;
        }

        static class ViewHolder {
            ImageView image;
            TextView text;
        }

    }

}
