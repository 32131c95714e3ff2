/*
 * Binds DBObject entries, each of which must be an ItemDetails, to select_list_item rows showing
 * the item's name and category. Each row view is inflated once, and its child views are cached in
 * a holder on the view's tag.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.ItemDetails;
import com.telvonix.util.ImageLoader;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class SelectListAdapter extends BaseAdapter {


    private static final String TAG = SelectListAdapter.class.getSimpleName();
    private ImageLoader imageLoader;

    private LayoutInflater inflater;
    /**
     * getView casts each element to ItemDetails, so any other DBObject type here throws
     * ClassCastException.
     */
    private ArrayList<DBObject> listItems;

    public SelectListAdapter(Context context, ArrayList<DBObject> listItems) {
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the stored object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectListViewHolder holder = null;

        // A new row view gets a holder for its children; a recycled one reuses the holder from its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_list_item, null,
                    false);
            holder = new SelectListViewHolder();
            holder.productImage = (ImageView) convertView
                    .findViewById(R.id.selectImage);
            holder.categoryTxt = (IListTextView) convertView
                    .findViewById(R.id.txtProductCategory);
            holder.productNameTxt = (IListTextView) convertView
                    .findViewById(R.id.txtProductName);
            holder.selectCheckBox = (CheckBox) convertView
                    .findViewById(R.id.selectItem);

            convertView.setTag(holder);
        } else {
            holder = (SelectListViewHolder) convertView.getTag();
        }
        ItemDetails details = (ItemDetails) listItems.get(position);

        // A null entry leaves the recycled view's earlier text in place.
        if (details != null) {
            holder.productNameTxt.setText(details.getName());
            ItemDetails.ItemValueHolder values = details.getValueHolder();
            // With no value holder or no category, the category text is cleared.
            if (values != null){
                String category = details.getValueHolder().getCategoryName();
                if(category != null){
                    holder.categoryTxt.setText(details.getValueHolder().getCategoryName());
                } else {
                    holder.categoryTxt.setText("");
                }
            } else {
                holder.categoryTxt.setText("");
            }
        }

        return convertView;
    }

    class SelectListViewHolder {
        ImageView productImage;
        IListTextView productNameTxt;
        IListTextView categoryTxt;
        CheckBox selectCheckBox;
    }
}
