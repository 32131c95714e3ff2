/*
 * Shows filter categories as groups and their filter items as checkable children in an expandable
 * list. setFilterListData must be called before the list asks for counts or items, because every
 * group and child lookup reads filterCategoryList. Each child checkbox carries its FilterItem as
 * its tag, and toggling the box writes the new state straight into that item, so selections live
 * in the model lists passed in. Group headers are built in code, with the category name passed
 * through toDisplayCase and an arrow image that matches the expanded state.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvonix.lib.R;
import com.telvonix.model.FilterCategory;
import com.telvonix.model.FilterItem;
import com.telvonix.util.FontManager;
import com.telvonix.util.Log;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

/**
 * 
 * @Description: Expandable list adapter of filter categories and their items
 * 
 */
public class FilterListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = FilterListAdapter.class.getSimpleName();
	private ArrayList<FilterCategory> filterCategoryList;
	private Context context;

	/**
	 * Constructor of FilterListAdapter
	 * 
	 * @param context
	 */
	public FilterListAdapter(final Context context) {

		this.context = context;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FilterListChildHolder holder = new FilterListChildHolder();
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each child view
		// gets a fresh holder and a fresh listener.
		convertView = inflater.inflate(R.layout.filter_list_child, null);

		holder.filterListItemTxt = (IListTextView) convertView
				.findViewById(R.id.filter_lstitm_child);
		holder.filterChoice = (CheckBox) convertView
				.findViewById(R.id.filterChoice);
		convertView.setTag(holder);

		holder = (FilterListChildHolder) convertView.getTag();
		FilterItem item = (FilterItem) getChild(groupPosition, childPosition);

		// Replaces non-breaking-space entities in item names with plain spaces; for example,
		// "Low&nbsp;Fat" shows as "Low Fat".
		holder.filterListItemTxt.setText(item.getName()
				.replace("&nbsp;", " "));
		// The checked state is set before any listener is attached, so setting it does not call
		// back into the item.
		holder.filterChoice.setChecked(item.isSelected());
		Log.i(TAG,
				"$$$$ " + holder.filterListItemTxt.getText() + " ["
						+ item.isSelected() + "]");
		// The item rides on the checkbox tag, so the listener updates the item belonging to the
		// button that fired.
		holder.filterChoice.setTag(item);
		holder.filterChoice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						FilterItem filterItem = (FilterItem) buttonView
								.getTag();
						// The state is written into the shared FilterItem, so it is read back
						// through isSelected the next time this child is drawn.
						filterItem.setSelected(isChecked);
						if (isChecked) {

							System.out.println("####Filter Item"
									+ filterItem.getName());
							System.out
									.println("####Filter cateogtry"
											+ filterCategoryList.get(
													groupPosition).getName());
						}

					}
				});

		return convertView;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children come straight from the category's item list, indexed by childPosition.
		FilterCategory category = filterCategoryList.get(groupPosition);
		ArrayList<FilterItem> itemList = category.getListOfFilterItems();
		return itemList.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		FilterCategory category = filterCategoryList.get(groupPosition);
		ArrayList<FilterItem> itemList = category.getListOfFilterItems();
		return itemList.size();

	}

	@Override
	public long getChildId(final int group, final int child) {
		return child;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the category name, which getGroupView turns into the header text.
		return filterCategoryList.get(groupPosition).getName();
	}

	@Override
	public int getGroupCount() {
		return filterCategoryList.size();

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The header is a new LinearLayout on each call, horizontal by default, with the title on
		// the left and the expand or collapse image on the right.
		LinearLayout headerLayout = new LinearLayout(
				context);

		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.setBackgroundResource(R.drawable.img_bar_bg);

		final IListTextView headerTitle = new IListTextView(
				context);
		String title = getGroup(groupPosition).toString() ;
		String displayTitle=toDisplayCase(title);
		
		headerTitle.setText(displayTitle);
		headerTitle.setTextColor(Color.WHITE);
		headerTitle.setTypeface(FontManager.getIListTypeface2());
		final ImageView imgCollapsExpand = new ImageView(
				context);

		headerLayout.addView(headerTitle);
		headerLayout.addView(imgCollapsExpand);

		// Converts 7dp to pixels for the side margins; for example, a density of 2.0 gives 14
		// pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		final int padding = (int) (7.0f * scale);

		// getLayoutParams is read after addView, because the LinearLayout assigns default
		// LayoutParams to a child when it is added, and a new view has none before that.
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) headerTitle
				.getLayoutParams();
		// Full width with weight 1 lets the title take the spare space and pushes the image to the
		// right edge.
		layoutParam.width = LinearLayout.LayoutParams.FILL_PARENT;
		layoutParam.weight = 1.0f;
		layoutParam.leftMargin = padding;

		layoutParam = (LinearLayout.LayoutParams) imgCollapsExpand
				.getLayoutParams();
		layoutParam.rightMargin = padding;

		if (isExpanded) {
			imgCollapsExpand.setImageResource(R.drawable.selector_collpse);
		} else {
			imgCollapsExpand.setImageResource(R.drawable.selector_exapand);
		}

		return headerLayout;

	}

	private class FilterListChildHolder {
		private IListTextView filterListItemTxt;
		private CheckBox filterChoice;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setFilterListData(ArrayList<FilterCategory> filterCategoryList) {
		this.filterCategoryList = filterCategoryList;
	}

	 /**
	  * Capitalizes the first character and each character after a delimiter, and lowercases all
	  * others; for example, "FRUIT-and veg" becomes "Fruit-And Veg". The delimiter test runs on
	  * the converted character, which gives the same result because delimiters have no case.
	  */
	 public static String toDisplayCase(String s) {

	        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

	        StringBuilder sb = new StringBuilder();
	        boolean capNext = true;

	        for (char c : s.toCharArray()) {
	            c = (capNext)
	                    ? Character.toUpperCase(c)
	                    : Character.toLowerCase(c);
	            sb.append(c); 
	            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
	        }
	        return sb.toString();
	    }

}
