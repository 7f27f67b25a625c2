/*
 * Feeds an expandable list in which each group is a Lokal from lokalList and the children are that
 * lokal's schedules. Child 0 of every group is drawn as a detail row with address, contact and
 * action icons, and later children are drawn as schedule rows. filterData and loadAllFavorites
 * refill the list from DBAdapter, and each change ends in notifyDataSetChanged so the view
 * redraws. Home and favourite icons are worked out at draw time from Settings and each Lokal's fav
 * flag.
 */
package com.welnonor.incdirectory.common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Schedule;
import com.welnonor.incdirectory.entities.Settings;

import java.util.ArrayList;
import java.util.Locale;

public class MainListAdapter extends BaseExpandableListAdapter  {

	private Context context;

	/**
	 * Public, and read by index in every getter, so code that changes it directly must call
	 * notifyDataSetChanged.
	 */
	public ArrayList<Lokal> lokalList = new ArrayList<>();
	Boolean isHeaderLoaded;
	
	public MainListAdapter(Context context) {
		this.context = context;
		DBAdapter.initiate(this.context);
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<Schedule>  scheduleList = lokalList.get(groupPosition).schedules;
		return  scheduleList.get(childPosition);
	}
 
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		// For child 0 this is the placeholder Schedule, which is never read. Each group's
		// schedules list therefore needs an entry at index 0.
		Schedule sched = (Schedule) getChild(groupPosition, childPosition);
		View rowView;

		// The first child row holds the locale's details and actions; the rest are schedules
		if (childPosition == 0) {
			Lokal lokal = (Lokal) getGroup(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, and the recycled view passed in is not used.
			rowView = layoutInflater.inflate(
					R.layout.layout_locale_command, null);

			TextView tvAddress = rowView.findViewById(R.id.lokal_tvAddress);
			TextView tvContact = rowView.findViewById(R.id.lokal_lblContact);
			TextView tvContactVal = rowView.findViewById(R.id.lokal_tvContact);

			ImageView imgHome = rowView.findViewById(R.id.imgHome);
			ImageView imgFav = rowView.findViewById(R.id.img_add_to_fav);
			ImageView imgViewOnMap = rowView.findViewById(R.id.imgViewOnMap);
			ImageView imgViewOnOnline = rowView.findViewById(R.id.imgViewOnOnline);

			// Each icon carries its group position so a click handler can find the matching Lokal
			// in lokalList.
			imgHome.setTag(groupPosition);
			imgFav.setTag(groupPosition);
			imgViewOnMap.setTag(groupPosition);
			imgViewOnOnline.setTag(groupPosition);

			tvAddress.setText(lokal.address.trim());

			if(Utility.IsNullOrEmpty(lokal.contact))
				tvContactVal.setText("No contact.");
			else
				tvContactVal.setText(lokal.contact.trim());

			// A lokal is marked home only when both name and district match Settings, ignoring
			// case.
			if(lokal.name.equalsIgnoreCase(Settings.lokal) && lokal.district.equalsIgnoreCase(Settings.district))
				imgHome.setImageResource(R.drawable.ic_home_active);
			else
				imgHome.setImageResource(R.drawable.ic_home_inactive);

			if(lokal.fav == 1)
				imgFav.setImageResource(R.drawable.ic_favorite_active);
			else
				imgFav.setImageResource(R.drawable.ic_favorite_inactive);

			isHeaderLoaded = true;

		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = layoutInflater
					.inflate(R.layout.layout_locale_schedule, null);

			// The tags are keyed by view ids so a row can carry both the group position and its
			// Schedule.
			rowView.setTag(R.id.schedule_day, groupPosition);
			rowView.setTag(R.id.schedule_time, sched);

			TextView tvDay = rowView.findViewById(R.id.schedule_day);
			TextView tvTime = rowView.findViewById(R.id.schedule_time);
			TextView tvType = rowView.findViewById(R.id.schedule_type);
			TextView tvLang = rowView.findViewById(R.id.schedule_lang);

			tvType.setText(sched.type);
			tvLang.setText(sched.language);
			tvDay.setText(sched.formatDay());
			tvTime.setText(sched.formatTime());
		}
		return rowView;
	}

	/**
	 * Includes the detail row at index 0, so a lokal with two schedules reports three children.
	 */
	public int getChildrenCount(int groupPosition) {
		ArrayList<Schedule> scheduleList = lokalList.get(groupPosition).schedules;
		return scheduleList.size();
	}

	
	public Object getGroup(int groupPosition) {
		return lokalList.get(groupPosition);		
	}
 
	public int getGroupCount() {
		return lokalList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Unlike child rows, group rows reuse the recycled view when there is one.
	 */
	public View getGroupView(int groupPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		Lokal lokal = (Lokal) getGroup(groupPosition);
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.layout_locale_details, null);
		}
		TextView tvLokalName = view.findViewById(R.id.lokal_name);
		tvLokalName.setText(lokal.getTitle());
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returning false keeps child rows unselectable, so actions come only from the tagged icons.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	/**
	 * Stores item.fav as given and only redraws; the icon changes only if the caller has already
	 * set fav on the same object held in lokalList.
	 */
	public void makeItFav(Lokal item){
		DBAdapter.updateLokalFav(item.id, item.fav);
		reloadUI();
	}

	/**
	 * The home icon reads Settings.lokal and Settings.district, so the redraw shows the new home
	 * only if those fields now hold it.
	 */
	public void makeItHome(String lokal, String district){
		DBAdapter.updateHome(lokal, district);
		reloadUI();
	}

	public void loadAllFavorites() {
		lokalList.clear();
		lokalList.addAll(DBAdapter.searchFavLocales());
		Log.v("MyListAdapter", String.valueOf(lokalList.size()));
		notifyDataSetChanged();
	}

	/**
	 * Lowercases only the text term, using Locale.US. A null first argument throws before the list
	 * is touched.
	 */
	public void filterData(String lokal_district_address, String day, String time) {
		String search_string = lokal_district_address.toLowerCase(Locale.US);
		Log.v("MyListAdapter",String.valueOf(lokalList.size()));
		lokalList.clear();
		lokalList.addAll(DBAdapter.searchLocales(search_string, day, time));
		Log.v("MyListAdapter", String.valueOf(lokalList.size()));
		notifyDataSetChanged();
	}

	private void reloadUI(){
		notifyDataSetChanged();
	}
}
