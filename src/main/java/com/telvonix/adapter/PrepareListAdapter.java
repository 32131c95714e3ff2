/*
 * Binds ItemDetails rows to prepare_list_item views, each showing a category, a name, a store and
 * a quantity stepper. Every call to getView reads the shared list from DataHelper and stores it in
 * the list field, and deleteProduct later reads that field to decide permission. When the stepper
 * changes to zero or more, the quantity is written to the row, saved through DBHandler, and
 * ProductListActivity is asked to reload. A negative value goes to deleteProduct, which, after the
 * user confirms, posts a DeleteProductEvent on the bus rather than removing the row itself.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.telvonix.activity.ProductListActivity;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.DeleteProductEvent;
import com.telvonix.lib.R;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListTextView;
import com.telvonix.view.StepperView;

import java.util.ArrayList;

public class PrepareListAdapter extends BaseAdapter {
    private static final String TAG = PrepareListAdapter.class.getSimpleName();
    OnCheckBoxStateChangedListener onCheckBoxStateChangedListener;

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it are
     * what later binds read.
     */
    private ArrayList<ItemDetails> prepareListItems;
    /**
     * Shared list taken from DataHelper in getView. It is null until the first bind, and
     * deleteProduct sees whatever value the last bind stored.
     */
    private List list;

    public OnCheckBoxStateChangedListener getOnCheckBoxStateChangedListener() {
        return onCheckBoxStateChangedListener;
    }

    public void setOnCheckBoxStateChangedListener(
            OnCheckBoxStateChangedListener listener) {
        onCheckBoxStateChangedListener = listener;
    }

    /**
     * The context supplies strings and dialogs, and getView casts it for the reload. It must
     * therefore be a ProductListActivity whenever quantities can change.
     */
    public PrepareListAdapter(Context context, ArrayList<ItemDetails> items) {
        this.prepareListItems = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrepareListViewHolder holder = null;

        // Child views are looked up once for each new row view; recycled views reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.prepare_list_item, null, false);
            holder = new PrepareListViewHolder();

            holder.categoryTxt = (IListTextView) convertView
                    .findViewById(R.id.txtCategory);
            holder.itemNameTxt = (IListTextView) convertView
                    .findViewById(R.id.txtItemName);
            holder.storeNameTxt = (IListTextView) convertView
                    .findViewById(R.id.txtStore);
            holder.stepper = (StepperView) convertView
                    .findViewById(R.id.stepper);
            holder.prepareItemSelect = (CheckBox) convertView
                    .findViewById(R.id.selectPrepareItem);

            // The typeface is set only at inflation, because a recycled view keeps it.
            holder.categoryTxt.setTypeface(FontManager.getIListTypeface5());

            convertView.setTag(holder);
        } else {
            holder = (PrepareListViewHolder) convertView.getTag();
        }
        // Read again on each bind so that the edit and delete checks follow the current shared
        // list.
        list = DataHelper.getInstance().sharedListObject;
        final ItemDetails details = prepareListItems.get(position);
        if (details != null) {

            // The category is trimmed before the empty check, so a name made only of whitespace
            // shows the not_set string.
            String category = details.getValueHolder().getCategoryName().trim();
            if (!TextUtils.isEmpty(category)) {
                holder.categoryTxt.setText(category);
            } else {
                holder.categoryTxt.setText(context.getString(R.string.not_set));
            }
            holder.itemNameTxt.setText(details.getName().trim());
            String store = details.getValueHolder().getStoreName();
            if (!TextUtils.isEmpty(store)) {
                holder.storeNameTxt.setText(store);
            } else {
                holder.storeNameTxt.setText(context.getString(R.string.store));
            }
            holder.stepper.setVaue(details.getQuantity());
            // Editing is blocked only when the list is shared to the current user
            // (IListProperties.userId) with permission 0. A list that is not shared, or is shared
            // to someone else, stays editable here.
            boolean isSharedItemEditable = true;
            if (list != null
                    && list.getSharedTo() != null
                    && list.getSharedTo().equals(IListProperties.userId)
                    && list.getPermission() == 0) {
                isSharedItemEditable = false;
            }
            // The stepper is editable only for a non-default list (no list counts as one), an item
            // in edit mode, and a share that allows editing. All three must hold.
            if ((list == null || !list.isDefault()) && details.getEditMode()
                    && isSharedItemEditable) {
                holder.stepper.setEditable(true);
            } else {
                holder.stepper.setEditable(false);
            }
            // The checkbox still gets the item's selected state and the item as its tag, even
            // though it is hidden below.
            holder.prepareItemSelect.setChecked(details.isSelected());
            holder.prepareItemSelect.setTag(details);
            holder.prepareItemSelect.setVisibility(View.GONE);
            //setting tag index
            holder.stepper.setIndex(position);
            Log.i(TAG, "## value  at " + holder.stepper.getIndex());
            // A new listener replaces the one from this recycled view's previous bind, so the
            // captured details always belong to the current row.
            holder.stepper
                    .setOnStepperValueChangeListener(new StepperView.OnStepperValueChangeListener() {
                        @Override
                        public void onStepperValueChanged(
                                StepperView stepperView, int value) {
                            Log.i(TAG, "Valuechanged at " + stepperView.getIndex());
                            // A negative value is taken as a request to delete, and no quantity is
                            // saved in that case.
                            if (value < 0) {
                                deleteProduct(stepperView.getIndex());
                            } else {
                                // The quantity is set both on the row found by index and on the
                                // captured details. At bind time these are the same object.
                                prepareListItems.get(stepperView.getIndex())
                                        .setQuantity(value);
                                details.setQuantity(value);
                                // Saved through DBHandler with the flag true, then the activity
                                // reloads its items. The cast fails unless the context is a
                                // ProductListActivity.
                                DBHandler.getInstance().updateObject(details,
                                        true);

                                ((ProductListActivity) context)
                                        .loadListItems();
                            }

                        }
                    });

        } else {
            Log.i(TAG, "Details Null");
        }

        return convertView;
    }

    /**
     * Checks the list last read in getView, then asks for confirmation or shows the
     * permission_denied alert. Deletion is allowed unless the list is shared to the current user
     * with a permission other than 2. For example, permission 0 or 1 on a list shared to this user
     * blocks it, while a list that is not shared always allows it.
     */
    protected void deleteProduct(int index) {
        // show alert message whether to delete product or not.
        boolean isSharedItemDeletable = true;

        if (list != null && list.getSharedTo() != null) {
            if (list.getSharedTo().equals(IListProperties.userId)) {
                if (list.getPermission() == 2) {
                    isSharedItemDeletable = true;
                } else {
                    isSharedItemDeletable = false;
                }

            } else {
                isSharedItemDeletable = true;
            }
        } else {
            isSharedItemDeletable = true;
        }

        if (isSharedItemDeletable) {
            // On OK, the row at index is wrapped in a DeleteProductEvent and posted. The bus
            // subscriber does the removal, and index is read only when OK is pressed.
            UIUtils.showAlertWithOkCancel(context, context.getString(R.string.delete_product), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteProductEvent deleteProductEvent = new DeleteProductEvent();
                    deleteProductEvent.itemObject = prepareListItems.get(index);
                    BusProvider.getBusInstance().post(deleteProductEvent);
                }
            });
        } else {
            UIUtils.showAlertWithOk(context, context.getString(R.string.permission_denied));
        }
    }


    @Override
    public int getCount() {
        return prepareListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return prepareListItems.get(position);
    }

    /**
     * Caches a row's child views so that rebinding skips findViewById.
     */
    class PrepareListViewHolder {
        IListTextView categoryTxt;
        IListTextView itemNameTxt;
        IListTextView storeNameTxt;
        StepperView stepper;
        CheckBox prepareItemSelect;
    }

    /**
     * Callback shape for checkbox changes, also used by SearchResultAdapter.
     */
    public interface OnCheckBoxStateChangedListener {
        void onCheckBoxStateChanged(Object itemObject, boolean isChecked);
    }
}
