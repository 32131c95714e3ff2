/*
 * Lists guests, one row per Guest with name, email and a checkbox that mirrors the guest's
 * selected flag. Rows reuse a holder kept in the view's tag.
 */
package com.telvonix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvonix.lib.R;
import com.telvonix.model.Guest;
import com.telvonix.util.FontManager;

import java.util.ArrayList;

public class EditCardListAdapter extends BaseAdapter {

	private static final String TAG = EditCardListAdapter.class.getSimpleName();
	private ArrayList<Guest> mGuestList;
	private LayoutInflater mInflater;

	public EditCardListAdapter(Context context, ArrayList<Guest> guests) {
		mGuestList = guests;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
		return mGuestList != null ? mGuestList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mGuestList.get(position);
	}
	
	/**
	 * Returns the adapter's own list reference, so changes made through it, such as selection
	 * flags, show up after the adapter is notified.
	 */
	public ArrayList<Guest> getAllItems() {
		return mGuestList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View vi, ViewGroup parent) {
		GuestViewHolder holder;

		if (vi == null) {
			// Inflated with no parent, so the row root's layout_ attributes are not applied.
			vi = mInflater.inflate(R.layout.event_guest_list_item, null);
			holder = new GuestViewHolder();
			holder.mGuestName = (TextView) vi.findViewById(R.id.txt_guest_name);
			holder.mGuestId = (TextView) vi.findViewById(R.id.txt_guest_email_id);
			holder.mIsSelected = (CheckBox) vi.findViewById(R.id.guest_selected);
			holder.mGuestId.setTypeface(FontManager.getIListTypeface5());
			vi.setTag(holder);
		} else {
			holder = (GuestViewHolder) vi.getTag();
		}

		Guest guest = mGuestList.get(position);

		holder.mGuestName.setText(guest.getGuestName());
		holder.mGuestId.setText(guest.getGuestEmail());
		// The checkbox is set from the model on every bind, so a recycled row never keeps another
		// guest's check state.
		holder.mIsSelected.setChecked(guest.isSelected());

		return vi;
	}

	class GuestViewHolder {
		TextView mGuestName, mGuestId;
		CheckBox mIsSelected;
	}

}
