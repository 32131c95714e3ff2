/*
 * Backs a list of invitations with one row per Invitation, inflated from the events row layout.
 * getView builds a row and its holder only when no recycled view is passed in; otherwise it reads
 * the holder back from the view's tag, so the text views are looked up once per row view. Each
 * call then fills the title, a "Venue: " line and, through StringUtil, the date and time taken
 * from the invitation's from-date.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvonix.lib.R;
import com.telvonix.model.Invitation;
import com.telvonix.util.FontManager;
import com.telvonix.util.StringUtil;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class EventsListAdapter extends BaseAdapter {

	private static final String TAG = EventsListAdapter.class.getSimpleName();
	private ArrayList<Invitation> mEvents;
	private LayoutInflater mInflater;

	public EventsListAdapter(Context context, ArrayList<Invitation> arrayList) {

		this.mEvents = arrayList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of calling size on null.
		return mEvents != null ? mEvents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a slot in the list rather than a particular
		// invitation.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EventViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.events_list_view_item,
					null);

			holder = new EventViewHolder();

			holder.mTitle = (IListTextView) convertView
					.findViewById(R.id.txt_event_title);
			holder.mVenue = (IListTextView) convertView
					.findViewById(R.id.txt_event_venue);
			holder.dateEventTxt=(IListTextView)convertView.findViewById(R.id.txtEventDate);
			holder.timeEventTxt=(IListTextView)convertView.findViewById(R.id.txtEventTime);
			
			// The venue typeface is set only when a row is first built, and recycled rows already
			// carry it.
			holder.mVenue.setTypeface(FontManager.getIListTypeface5());
			
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		Invitation eventsItem = mEvents.get(position);

		holder.mTitle.setText(eventsItem.getEventName());
		holder.mVenue.setText("Venue: " + eventsItem.getVenue());
		String fromDate = eventsItem.getEventFromDate();
		// Date and time are written only when a from-date exists. Otherwise both fields are
		// cleared, so a recycled row does not keep another invitation's date.
		if(fromDate!=null){
			holder.dateEventTxt.setText(StringUtil.convertDate(fromDate));
			holder.timeEventTxt.setText(StringUtil.convertTime(fromDate));
		} else {
			holder.dateEventTxt.setText("");
			holder.timeEventTxt.setText("");
		}

		return convertView;
	}

	/**
	 * Keeps the row's four text views and is stored as the row's tag, so rebuilding a recycled row
	 * needs no findViewById calls.
	 */
	class EventViewHolder {
		IListTextView mTitle, mVenue, dateEventTxt, timeEventTxt;

	}
}
