/*
 * Shows product search results followed by one footer row, which either offers a Show more button
 * or says the results have ended. getCount adds the footer only when there is at least one
 * product, and getItemViewType marks the last row as the footer. The two row kinds are therefore
 * inflated from separate layouts and recycled apart. A product row loads its first image URL
 * through ImageLoader, scaled to the size of the ic_logo placeholder, or shows the placeholder
 * bitmap when the product has no URL list. A press on Show more is passed to the registered
 * OnShowMoreClickListener, and the adapter itself fetches nothing.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.Product;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    PrepareListAdapter.OnCheckBoxStateChangedListener onCheckBoxStateChangedListener;
    private static final int TYPE_LIST_ITEM = 0;
    private static final int TYPE_SHOW_MORE = 1;
    private static final int LIST_ITEM_VIEW_TYPE_COUNT = 2;
    /**
     * Total number of results available, given to the constructor. It is compared with itemCount
     * to decide whether the footer offers more.
     */
    private int totalCount;
    private OnShowMoreClickListener onShowMoreClickListener;
    private int offset;
    /**
     * Size of the list given to the constructor; it stays 0 when that list is null.
     */
    private int itemCount;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Product> productListItems;
    /**
     * One loader serves every row's image in this adapter.
     */
    private ImageLoader imageDownloader;

    public SearchResultAdapter(Context context,
                               ArrayList<Product> products, int count) {
        this.productListItems = products;
        this.context = context;
        imageDownloader = new ImageLoader(context);
        inflater = LayoutInflater.from(context);
        totalCount = count;
        // With a null list, itemCount stays 0 and offset is not set.
        if (products != null) {
            itemCount = products.size();
            offset = 10;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder = null;
        // The row type is worked out before recycling so that a new view comes from the matching
        // layout. Because getViewTypeCount returns 2, ListView hands back only views of the same
        // type.
        int type = getItemViewType(position);
        if (convertView != null) {
            holder = (SearchResultHolder) convertView.getTag();
        } else if (null == convertView) {
            switch (type) {
                case TYPE_LIST_ITEM:
                    convertView = inflater.inflate(R.layout.search_list_item, null,
                            false);
                    holder = new SearchResultHolder();

                    holder.productNameTxt = (IListTextView) convertView
                            .findViewById(R.id.txtProductName);

                    holder.productImage = (ImageView) convertView.findViewById(R.id.imageProduct);
                    holder.categoryNameTxt = (IListTextView) convertView
                            .findViewById(R.id.txtCategory);
                    holder.storeNameTxt = (IListTextView) convertView
                            .findViewById(R.id.txtStore);
                    convertView.setTag(holder);
                    break;
                case TYPE_SHOW_MORE:
                    // The footer is inflated against the parent for its layout params, but it is
                    // not attached.
                    convertView = inflater.inflate(R.layout.more_result,
                            parent, false);
                    holder = new SearchResultHolder();
                    holder.endofResultTV = (IListTextView) convertView.findViewById(R.id.End_of_ResultTV);
                    holder.showMoreBtn = (IListButton) convertView.findViewById(R.id.MoreRes_show_moreButton);
                    convertView.setTag(holder);
                    break;
            }
        }
        switch (type) {
            case TYPE_LIST_ITEM:
                // Rows before the footer map one to one onto productListItems.
                Product product = productListItems.get(position);
                product.loadValues();
                if (product != null) {
                    holder.productNameTxt.setText(product.getName().trim());

                    // Loading the product image.
                    ArrayList<String> urls = product.getImageUrls();
                    if (urls != null) {
                        // Only the first URL is used, and it is stored as the ImageView's tag
                        // before loading starts.
                        String imageUrl = urls.get(0);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            holder.productImage.setTag(imageUrl);
                            // The placeholder's intrinsic height and width set the target size for
                            // the loaded image.
                            Drawable placeholder = context.getResources()
                                    .getDrawable(R.drawable.ic_logo);
                            int height = placeholder.getIntrinsicHeight();
                            int width = placeholder.getIntrinsicWidth();
                            imageDownloader.scaleWidhHeight(height, width);
                            imageDownloader.displayImage(imageUrl, holder.productImage, true);
                        }
                    } else {
                        // With no URL list, the placeholder drawable is turned into a bitmap and
                        // shown directly.
                        Bitmap bitmap = UIUtils.drawableToBitmap(context.getResources()
                                .getDrawable(R.drawable.ic_logo));
                        holder.productImage.setImageBitmap(bitmap);
                    }

                    // A missing category or store is shown as empty text, so a recycled row does
                    // not keep another product's values.
                    String category = product.getValueHolder()
                            .getCategoryName();
                    if (category != null) {
                        holder.categoryNameTxt.setText(category);
                    } else {
                        holder.categoryNameTxt.setText("");
                    }

                    String storeName = product.getValueHolder().getStoreName();
                    if (storeName != null) {
                        holder.storeNameTxt.setText(storeName);
                    } else {
                        holder.storeNameTxt.setText("");
                    }
                }
                break;
            case TYPE_SHOW_MORE:

                // More is offered while totalCount > itemCount. For example, 25 total with 10
                // items shows the button; 10 total shows "End of results".
                if (isMoreFieldNeeded()) {
                    // The listener is set on every bind and looks for onShowMoreClickListener only
                    // at click time, so a listener registered later still gets the click.
                    holder.showMoreBtn
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (onShowMoreClickListener != null) {
                                        onShowMoreClickListener
                                                .onShowMoreClicked();
                                    }
                                }
                            });
                    holder.showMoreBtn.setVisibility(View.VISIBLE);
                    holder.endofResultTV.setVisibility(View.GONE);


                } else {
                    holder.endofResultTV.setVisibility(View.VISIBLE);
                    holder.endofResultTV.setText("End of results");
                    holder.showMoreBtn.setVisibility(View.GONE);
                    // At the end of the results, the footer row drops its click and long-click
                    // handling.
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                }

                break;
        }
        return convertView;
    }

    public void setOnShowMoreClickListener(
            OnShowMoreClickListener onShowMoreClickListener) {
        this.onShowMoreClickListener = onShowMoreClickListener;
    }

    private boolean isMoreFieldNeeded() {
        return (totalCount > itemCount);
    }

    /**
     * Replaces the products shown. totalCount and itemCount keep the values set by the
     * constructor.
     */
    public void setItemArray(ArrayList<Product> productsArray) {
        this.productListItems = productsArray;
    }

    public void setOnCheckBoxStateChangedListener(
            PrepareListAdapter.OnCheckBoxStateChangedListener listener) {
        onCheckBoxStateChangedListener = listener;
    }


    /**
     * One footer row is added when there are results; an empty or null list gives 0 rows and no
     * footer. For example, 5 products give 6 rows.
     */
    @Override
    public int getCount() {
        int count = productListItems == null ? 0 : productListItems.size();
        if (count > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Product.
        return position;
    }

    class SearchResultHolder {
        IListTextView categoryNameTxt;
        IListTextView productNameTxt;
        IListTextView storeNameTxt;
        ImageView productImage;
        public IListButton showMoreBtn;
        public IListTextView endofResultTV;
    }

    public interface OnShowMoreClickListener {
        public void onShowMoreClicked();
    }

    @Override
    public int getViewTypeCount() {

        return LIST_ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // The last row is the footer. With 5 products getCount is 6, so positions 0 to 4 are
        // product rows and 5 is the footer. With no products getCount is 0, and no row is
        // requested.
        return position < (getCount() - 1) ? TYPE_LIST_ITEM : TYPE_SHOW_MORE;
    }

}
