/*
 * Lists the ShareActivity's users and lets the user add, remove and confirm recipients. It binds
 * the activity's own userList to a UserListAdapter without copying it, so adds and deletes change
 * that shared list. The add menu item switches to AddUserFragment. Done is shown only while the
 * list has entries and posts a ShareListEvent on the bus. A long press opens a contextual action
 * mode whose delete action asks for confirmation, removes the row and calls reload to rebuild both
 * the list and the menu.
 */
package com.telvonix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.activity.ShareActivity;
import com.telvonix.adapter.UserListAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ShareListEvent;
import com.telvonix.lib.R;
import com.telvonix.model.UserModel;
import com.telvonix.util.UIUtils;

import java.util.ArrayList;

public class UserListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView userListView;
	private ArrayList<UserModel> userList;
	private UserListAdapter adapter;
	private ActionMode actionMode;
	private UserModel selectedUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_list, container, false);
		userListView = (ListView) view.findViewById(R.id.userList);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseFragmentActivity) getActivity()).updateTitle(getString(R.string.share_list));
		userListView.setOnItemClickListener(this);
		userListView.setOnItemLongClickListener(this);
		buildUserData();
	}

	private void buildUserData() {
		// This is the activity's list itself, not a copy, so a removal here also changes
		// ShareActivity.userList.
		userList = ((ShareActivity) getActivity()).userList;
		adapter = new UserListAdapter(getActivity(), userList);
		userListView.setAdapter(adapter);
	}

	@Override
	public void reload() {
		// Does nothing until onCreateView has set userListView, so a reload before the view exists
		// is ignored.
		if (userListView != null) {
			buildUserData();
			// Makes the framework re-run onMenuInflated, so done is hidden once the last user is
			// deleted.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_user_list;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		if (userList != null && userList.size() > 0) {
			menu.findItem(R.id.done).setVisible(true);
		} else {
			menu.findItem(R.id.done).setVisible(false);
		}
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.addUser) {
			IListFragment addUserFragment = new AddUserFragment();
			((ShareActivity) getActivity()).switchFragment(addUserFragment);
			result = true;
		} else if (item.getItemId() == R.id.done) {
			if (userList != null && userList.size() > 0) {
				ShareListEvent event = new ShareListEvent();
				BusProvider.getBusInstance().post(event);
			} else {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.alert_add_user));
			}
		}
		return result;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isOpen) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because the delete dialog reads it after the action mode has already
		// closed.
		selectedUser = userList.get(position);
		actionMode = getActivity().startActionMode(new ActionModeCallback());
		// Returning true consumes the press, so onItemClick does not also fire for the same touch.
		return true;
	}

	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
			boolean result = false;
			// The mode closes on any action click, before the dialog appears; selectedUser stays
			// set because onDestroyActionMode does not clear it.
			finishActionMode();
			if (item.getItemId() == R.id.delete) {
				result =  true;
				if (selectedUser != null) {
					UIUtils.showAlertWithOkCancel(getActivity(), getString(R.string.alert_delete_user),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes by object equality from the shared list, then
									// rebuilds the view.
									userList.remove(selectedUser);
									reload();
								}
							});
				}
			}
			return result;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_image_edit, menu);
			return true;
		}
		public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
			// False tells the framework that the menu was not changed here.
			return false;
		}

		@Override
		public void onDestroyActionMode(android.view.ActionMode mode) {

		}

	}

}
