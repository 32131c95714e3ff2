/*
 * Lists the event invitations stored in the local database under a singular or plural item count,
 * and opens InvitationActivity either for a new event or for a tapped one. loadEvents rebuilds the
 * count and a fresh adapter each time it runs, and it runs both in onViewCreated and in onResume,
 * so the list is refreshed on every return to this screen. The chosen invitation is handed over
 * through DataHelper's shared field, while the intent carries only the SHOW_EDIT_EVENT_PAGE flag.
 */
package com.telvonix.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telvonix.activity.InvitationActivity;
import com.telvonix.adapter.EventsListAdapter;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Invitation;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class EventsListFragment extends BaseFragment implements OnItemClickListener {

	private ListView mEventsListView;
	private EventsListAdapter mAdapter;
	private IListTextView totalItemsTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_prepare_list, container, false);
		mEventsListView = (ListView) view.findViewById(R.id.listPrepare);
		totalItemsTxt = (IListTextView) view.findViewById(R.id.txtTotalItems);
		Typeface font = FontManager.getIListTypeface2();
		totalItemsTxt.setTypeface(font);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadEvents();
	}

	private void loadEvents() {
		ArrayList<Invitation> invitations = DBHandler.getInstance().getEventInvitationsArray();

		int eventCount = invitations.size();
		// Only a count of exactly one uses the item string; 0 or 3 use items, giving for example
		// total 3 items.
		if(eventCount == 1){
			totalItemsTxt.setText(getString(R.string.total) + " " + eventCount + " " + getString(R.string.item));
		}else{
			totalItemsTxt.setText(getString(R.string.total) + " " + eventCount + " " + getString(R.string.items));
		}

		mAdapter = new EventsListAdapter(getActivity(), invitations);
		mEventsListView.setOnItemClickListener(this);
		mEventsListView.setAdapter(mAdapter);
	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_events;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_new_event) {
			// The shared invitation is cleared so that no invitation from an earlier tap is still
			// set when the edit page is requested.
			DataHelper.getInstance().sharedInvitation = null;
			Intent intent = new Intent(getActivity(),InvitationActivity.class);
			intent.putExtra("SHOW_EDIT_EVENT_PAGE", true);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean shown) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The position indexes the current adapter, which loadEvents replaces on each reload, so
		// the item matches the rows on screen.
		DataHelper.getInstance().sharedInvitation = (Invitation) mAdapter.getItem(pos);
		Intent intent = new Intent(getActivity(),InvitationActivity.class);
		intent.putExtra("SHOW_EDIT_EVENT_PAGE", false);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		loadEvents();
		super.onResume();
	}
}
