/*
 * Fills the navigation drawer. Each NavigationDrawerItem becomes a drawer_list_item row with an
 * icon and a title, and rows reuse a holder kept in the view's tag.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.NavigationDrawerItem;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

    /**
     * Must not be null; getCount reads its size directly.
     */
    private ArrayList<NavigationDrawerItem> navigationDrawerItem ;
    private LayoutInflater inflater;
	
	public DrawerListAdapter(Context context, ArrayList<NavigationDrawerItem> navigationDrawerItem) {
		this.navigationDrawerItem = navigationDrawerItem;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return navigationDrawerItem.size();
	}

	@Override
	public Object getItem(int position) {
		return navigationDrawerItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerViewHolder vHolder;
		
		if(convertView == null) {
			// Inflated with no parent, so the root's layout_ attributes in the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
			vHolder = new DrawerViewHolder();
			vHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
			vHolder.titleTxt = (IListTextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (DrawerViewHolder) convertView.getTag();
		}
		
		// An icon of 0 means none, and the image is cleared.
		if(navigationDrawerItem.get(position).getIcon() != 0) {
			vHolder.iconImage.setImageResource(navigationDrawerItem.get(position).getIcon());
		} else {
			// Clearing matters for recycled rows, which would otherwise keep the previous item's
			// icon.
			vHolder.iconImage.setImageDrawable(null);
		}
		vHolder.titleTxt.setText(navigationDrawerItem.get(position).getTitle());
		
		return convertView;
	}
	
	class DrawerViewHolder {
		ImageView iconImage;
		IListTextView titleTxt;
	}

}
