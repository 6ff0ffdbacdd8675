package com.elvotra.droidsense;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * DetailsPanel Class
 * Description: Fragment showing the sensor list, inflated with a landscape or portrait
 * layout depending on the current orientation
 */
public class DetailsPanel extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static String SENSOR = "sensor";
    public static String SENSOR_ID = "sensor id";
    /**
     * Any other orientation, including undefined, gets the portrait sensor_list layout.
     */
    public static int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View  rootView;
        if (getResources().getConfiguration().orientation == LANDSCAPE){
            rootView = inflater.inflate(R.layout.sensor_list_landscape, parent, false);

        }
        else {
            rootView = inflater.inflate(R.layout.sensor_list, parent, false);

        }

        return rootView;

    }

}
