/*
 * Lists Store entries either as checkable rows or, in edit mode, with edit and delete buttons in
 * place of the checkbox. Listeners are attached once, when a row is inflated, and act on
 * holder.store, which each bind sets to the row's current store. Checking toggles the store's
 * checked flag directly. Edit and delete change no data here but post a StoreEditEvent with the
 * store id on the shared bus, and delete posts only after the user confirms an alert.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.StoreEditEvent;
import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.Store;
import com.telvonix.util.UIUtils;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {

	private LayoutInflater		inflater;
	private ArrayList<DBObject>	storeListItems;
	/**
	 * Fixed at construction; decides for every row whether the edit layout or the checkbox is
	 * visible.
	 */
	private boolean				editMode;
	private Context				context;

	private class ViewHolder {
		TextView			name;
		CheckBox			checkbox;
		LinearLayout	itmeContainer;
		LinearLayout	editLayout;
		ImageButton			editButton;
		ImageButton		deleteButton;
		Store				store;
	}

	public StoreListAdapter(Context context, boolean editMode, ArrayList<DBObject> listItems) {
		super();
		this.storeListItems = listItems;
		this.editMode = editMode;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		// A null list is treated as empty.
		return storeListItems == null ? 0 : storeListItems.size();
	}

	@Override
	public Object getItem(int index) {

		return storeListItems.get(index);
	}

	@Override
	public long getItemId(int index) {

		// Row ids are the stores' entity ids rather than positions.
		return storeListItems.get(index).getEntityId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Store store = (Store) storeListItems.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.store_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_textview);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// These listeners are attached only when a row is first inflated, not on each bind, so
			// they act on holder.store, the store the row shows now.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					holder.store.setChecked(isChecked);
				}
			});
			holder.editButton = (ImageButton) convertView.findViewById(R.id.editChoice);
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);

			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					StoreEditEvent storeEditEvent = new StoreEditEvent();
					storeEditEvent.storeId = holder.store.getId();
					storeEditEvent.editType = StoreEditEvent.TYPE_EDIT;
					BusProvider.getBusInstance().post(storeEditEvent);

				}
			});

			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteChoice);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The store is captured when the button is pressed, so the dialog still
					// deletes that store even if the row is rebound to another before the user
					// confirms.
					final Store store = holder.store;
					UIUtils.showAlertWithOkCancel(context, context.getString(R.string.delete_attribute_confirmation)
							+ " " + store.getName(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							StoreEditEvent storeEditEvent = new StoreEditEvent();
							storeEditEvent.storeId = store.getId();
							storeEditEvent.editType = StoreEditEvent.TYPE_DELETE;
							BusProvider.getBusInstance().post(storeEditEvent);
						}
					});

				}
			});
			holder.itmeContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			holder.itmeContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping anywhere in the row toggles the flag, and notifyDataSetChanged
					// rebinds the rows so the checkbox shows the new state.
					holder.store.setChecked(!holder.store.isChecked());
					notifyDataSetChanged();
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// holder.store must be set before setChecked below. The checkbox listener stays attached,
		// and if the state changes it writes to holder.store, which by then is already this row's
		// store and so receives its own value.
		holder.store = store;
		holder.name.setText(store.getName());
		holder.checkbox.setChecked(store.isChecked());
		holder.checkbox.setTag(position);

		if (editMode) {
			holder.editLayout.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.GONE);
		} else {
			holder.editLayout.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
