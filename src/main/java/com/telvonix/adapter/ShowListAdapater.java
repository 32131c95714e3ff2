/*
 * Shows a list of List objects as rows of radio buttons where at most one row is selected at a
 * time. Selection lives in each List's selected flag, not in the views. Checking any row clears
 * every flag through reset, sets its own flag, then redraws all rows so the others appear
 * unchecked.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.List;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class ShowListAdapater extends BaseAdapter {

	private ArrayList<DBObject>	listArray;
	private LayoutInflater		inflator;


	public ShowListAdapater(Context context, ArrayList<DBObject> listArray) {
		this.listArray = listArray;
		inflator = LayoutInflater.from(context);
	}

	/**
	 * Every element is cast to List, so the array must hold only List objects.
	 */
	private void reset() {

		for (DBObject list : listArray) {
			((List) list).setSelected(false);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListOptionHolder viewHolder;

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.show_list_item, null);
			viewHolder = new ListOptionHolder();
			viewHolder.listNameTxt = (IListTextView) convertView.findViewById(R.id.txtListName);
			viewHolder.optionSelect = (RadioButton) convertView.findViewById(R.id.selectList);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListOptionHolder) convertView.getTag();
		}

		final List listObject = (List) listArray.get(position);
		if (listObject.getName() != null) {
			viewHolder.listNameTxt.setText(listObject.getName());
		}

		// detach the listener of a recycled row before restoring the checked state
		viewHolder.optionSelect.setOnCheckedChangeListener(null);
		viewHolder.optionSelect.setChecked(listObject.isSelected());
		viewHolder.optionSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only a check is acted on, so unchecking a button never clears a selection.
				if (isChecked) {
					reset();
					listObject.setSelected(isChecked);
					// Redrawing rebinds each row from its flag, which unchecks the button of the
					// row that was selected before.
					notifyDataSetChanged();
				}
			}

		});

		return convertView;
	}

	class ListOptionHolder {

		IListTextView		listNameTxt;
		RadioButton	optionSelect;

	}

	@Override
	public int getCount() {

		return listArray.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the element.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}
