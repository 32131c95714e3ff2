/*
 * Shows shared users as rows of email and permission label, reusing inflated rows through a
 * UserListHolder kept in each row's tag.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvonix.lib.R;
import com.telvonix.model.UserModel;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

	private ArrayList<UserModel>	userList;
	private LayoutInflater	inflator;


	public UserListAdapter(Context context, ArrayList<UserModel> userList) {
		this.userList = userList;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null list gives zero rows.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int index) {

		// Returns the index, not the UserModel.
		return index;
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserListHolder viewHolder;

		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the row's root element in the
			// XML are not applied.
			convertView = inflator.inflate(R.layout.user_list_item, null, false);
			viewHolder = new UserListHolder();
			viewHolder.emailTxt = (IListTextView) convertView.findViewById(R.id.txtEmail);
			viewHolder.permissionTxt = (IListTextView) convertView.findViewById(R.id.txtPermission);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserListHolder) convertView.getTag();
		}

		UserModel user = userList.get(position);
		String emailString = user.getEmail();
		if (emailString != null) {
			viewHolder.emailTxt.setText(emailString);
		}

		// Permission type 0 shows the first share option label and 1 shows the second; any other
		// value, such as 2 or -1, falls to the third.
		int permission = user.getPermissionType();
		if (permission == 0) {
			viewHolder.permissionTxt.setText(R.string.option1_share);

		} else if (permission == 1) {
			viewHolder.permissionTxt.setText(R.string.option2_share);

		} else {
			viewHolder.permissionTxt.setText(R.string.option3_share);
		}

		return convertView;
	}

	class UserListHolder {

		IListTextView	emailTxt;
		IListTextView	permissionTxt;

	}

}
