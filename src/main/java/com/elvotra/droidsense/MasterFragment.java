/*
 * Lists the available sensors with icons and opens details for the tapped one. onCreate loads
 * titles and icons from DroidSensorList into a SensorListAdapter and reads the padding that
 * onViewCreated later applies to the list. A tap shows the details in the DetailFragment when the
 * layout contains one. Otherwise it starts DetailActivity with the tapped title as an extra.
 */
package com.elvotra.droidsense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import objects.DroidSensorList;

import util.BitmapResourceTask;

public class MasterFragment extends ListFragment {

	/**
	 * Intent extra key under which the tapped sensor's title goes to DetailActivity.
	 */
	public static String SENSOR = "sensor";
	public static String SENSOR_ID = "sensor id";
	private String[] listElements;
	private Integer[] resIds;
	private int listPadding;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView sensorList = getListView();
		sensorList.setClipToPadding(true);
		sensorList.setPadding(listPadding, listPadding, listPadding, listPadding);
		sensorList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		sensorList.setBackgroundResource(R.drawable.widget_green_rounded);
		sensorList.setDividerHeight(2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DroidSensorList sensorList = new DroidSensorList(getActivity()
				.getApplicationContext());
		listElements = sensorList.getTitles();
		resIds = sensorList.getIcons();

		setListAdapter(new SensorListAdapter(getActivity(), R.layout.list_row,
				R.id.tv_list_row, listElements, resIds));
		// Read here because onCreate runs before onViewCreated, which applies this padding to all
		// four sides of the list.
		listPadding = (int) getResources().getDimension(R.dimen.activity_eight);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		DetailFragment detailFrag = (DetailFragment) getFragmentManager()
				.findFragmentById(R.id.detail_fragment);

		// A DetailFragment in the current layout means both panes are on screen, so the details
		// update in place instead of opening a new activity.
		if (detailFrag != null && detailFrag.isInLayout()) {
			detailFrag.setSensorDetails(listElements[position]);
		} else {
			Intent launchDetail = new Intent(getActivity(), DetailActivity.class);
			launchDetail.putExtra(MasterFragment.SENSOR, listElements[position]);
			startActivity(launchDetail);
		}
	}

	public static class SensorListAdapter extends ArrayAdapter<String> {

		Integer[] images;

		public SensorListAdapter(Context context, int layout, int resId, String[] items, Integer[] resIds) {
			super(context, layout, resId, items);
			this.images = resIds;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// A recycled row is reused as is, and only a missing row is inflated from list_row.
			if (row == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				row = layoutInflater.inflate(R.layout.list_row, parent, false);
			}

			String item = getItem(position);
			ImageView left = (ImageView) row.findViewById(R.id.list_icon);
			TextView text = (TextView) row.findViewById(R.id.tv_list_row);

			// Rows up to position 12 load the icon at the same index in images, and every later
			// row gets the help icon. Each icon loads through BitmapResourceTask at a size of 50
			// by 50.
			if (position <= 12) {
				if (position >= images.length) {
					BitmapResourceTask listTask = new BitmapResourceTask(left,
							getContext(), 50, 50);
					listTask.execute(images[position]);
				} else {
					BitmapResourceTask listTask = new BitmapResourceTask(left,
							getContext(), 50, 50);
					listTask.execute(images[position]);
				}
			} else {
				BitmapResourceTask listTask = new BitmapResourceTask(left, getContext(),
						50, 50);
				listTask.execute(R.drawable.ic_action_action_help);
			}
			text.setText(item);
			return row;
		}
	}
}
