/*
 * Shows the values of one product attribute (measure unit, package type, category, brand or store)
 * as a selectable list, and lets the list's owner add, rename or delete them. The fragment
 * arguments give the attribute kind and the currently chosen id. buildData loads the matching
 * table into choiceArray (database objects) and arrayData (row models in the same order), and
 * reload binds arrayData to a fresh adapter. Ownership is checked against the shared list and item
 * held by DataHelper. That check picks which rows load and whether the menu appears. Every
 * successful add, rename or delete ends with buildData then reload.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.adapter.ChoiceListAdapter;
import com.telvonix.callback.ChoiceListener;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Attribute;
import com.telvonix.model.AttributeUpdateListener;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.DBObject;
import com.telvonix.model.Item;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.UnitType;
import com.telvonix.model.User;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.dorvidex.database.DBHelper;

import java.util.ArrayList;

/**
 * Registers itself as the adapter's ChoiceListener, so row selection, edit and delete taps come
 * back here.
 */
public class ChoiceFragment extends BaseFragment implements ChoiceListener {

    private static final String TAG = ChoiceFragment.class.getSimpleName();

    /**
     * Row models built from choiceArray, one per object and in the same order; replaced wholesale
     * on each buildData.
     */
    private ArrayList<ChoiceTypeModel> arrayData;
    private ListView listView;
    /**
     * Chooses the table, model class and title; comes from the "choice_type" argument.
     */
    private int choiceType;
    /**
     * Id of the value currently chosen; the row with this id is shown selected.
     */
    private int choiceId;
    /**
     * Edit mode flag, passed to each new adapter and used to switch which menu items are visible.
     */
    private boolean choiceEditable = false;
    /**
     * Stays null when choiceType matches none of the five kinds, and then no rows are loaded.
     */
    String tableName = null;
    String attributename = "";
    /**
     * Told about a deletion only when the deleted value is the one the shared item currently uses.
     */
    AttributeUpdateListener attributeUpdateListener = null;
    private ArrayList<DBObject> choiceArray;

    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.choice_option_list, container, false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getActivity().findViewById(R.id.list);
        listView.setDividerHeight(1);
        // Asks the activity to rebuild its options menu, which goes through getMenuResourceId and
        // onMenuInflated.
        getActivity().invalidateOptionsMenu();

        Bundle bundle = getArguments();
        // Bundle.getInt yields 0 for a missing key, so both arguments are expected to be present.
        choiceType = bundle.getInt("choice_type");
        choiceId = bundle.getInt("choice_id");
        // Must run before updateTitle, because buildData is what sets attributename.
        buildData();
        ((BaseFragmentActivity)getActivity()).updateTitle(attributename);
        reload();
    }

    /**
     * Resets both lists, then picks the table, class and title for choiceType, loads the rows and
     * turns each into a ChoiceTypeModel.
     */
    private void buildData() {
        arrayData = new ArrayList<ChoiceTypeModel>();
        choiceArray = new ArrayList<DBObject>();
        // The first four entries title unit, package, category and brand; the store title uses its
        // own index constant.
        String[] array = getResources().getStringArray(R.array.product_detail_list);
        Class classType = null;
        if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT){
            tableName = "hhi_unittype";
            classType = UnitType.class;
            attributename = array[0];
        }
        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_PACKAGE){
            tableName = "hhi_packagetype";
            classType = PackageType.class;
            attributename =  array[1];
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_CATEGORY){
            tableName = "hhi_category";
            classType = Category.class;
            attributename =  array[2];
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_BRAND){
            tableName = "hhi_brand";
            classType = Brand.class;
            attributename =  array[3];
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_STORE){
            tableName = "hhi_store";
            classType = Store.class;
            attributename =  array[Constants.INDEX_STORE_TITLE];
        }

        if (tableName != null) {

            List list = DataHelper.getInstance().sharedListObject;
            ItemDetails item = DataHelper.getInstance().sharedItemObject;

            // With no shared list, the list is loaded through the shared item's list id, so the
            // shared item must be set.
            if(list == null){
                list = DBHandler.getInstance().getList(item.getListId());
            }

            // userId is a string parsed with Integer.valueOf, which throws on non-numeric text.
            // Example: list owner 5, current user "7", item id -1 loads the default objects; the
            // same case with item id 4 loads the user's objects.
            if(list.getUserId() != Integer.valueOf(IListProperties.userId).intValue()) {
                if(item.getId() < 0) {
                    choiceArray = DBHandler.getInstance().getDefaultAttributeObjects(tableName, classType);
                }else{
                    choiceArray = DBHandler.getInstance().getAttributeObjects(tableName, classType, IListProperties.userId);
                }
            }else {
                choiceArray = DBHandler.getInstance().getAttributeObjects(tableName, classType, IListProperties.userId);
            }
        }

        if (choiceArray != null) {
            for (int i = 0; i < choiceArray.size(); i++) {
                // Each object is cast to Item for its id and name, and to User for its owner id.
                Item attribute = (Item) choiceArray.get(i);
                ChoiceTypeModel model = new ChoiceTypeModel();

                model.setId(attribute.getId());
                model.setValue(attribute.getName());
                model.setType(choiceType);
                // Only the row whose id equals choiceId is selected; if none match, no row is.
                if(attribute.getId() == choiceId) {
                    model.setSelected(true);
                }else {
                    model.setSelected(false);
                }
                model.setUserId(((User)attribute).getUserId());
                arrayData.add(model);
            }
        }
    }

    @Override
    public void reload() {
        // Skipped until buildData has run. A new adapter is created each time so a change to
        // choiceEditable shows at once.
        if (arrayData != null) {
            listView.setAdapter(new ChoiceListAdapter(getActivity(), arrayData, choiceEditable, this));
            getActivity().invalidateOptionsMenu();
            ((BaseFragmentActivity)getActivity()).updateTitle(attributename);
        }
    }

    @Override
    public int getMenuResourceId(){

        List list = DataHelper.getInstance().sharedListObject;
        ItemDetails item = DataHelper.getInstance().sharedItemObject;

        if(list == null){
            list = DBHandler.getInstance().getList(item.getListId());
        }

        // Non-owners get 0 in place of the attribute menu resource, so they see no add or edit
        // entries.
        if(list.getUserId() != Integer.valueOf(IListProperties.userId).intValue()) {
            return 0;
        }
        return R.menu.menu_attributes;

    }

    private void switchMenuVisibility(Menu rootMenu) {
        // All three items must exist in the inflated menu, since findItem results are used without
        // a null check.
        if (!choiceEditable) {
            rootMenu.findItem(R.id.editQuantity).setVisible(true);
            rootMenu.findItem(R.id.addNew).setVisible(true);
            rootMenu.findItem(R.id.cancel).setVisible(false);
        } else {
            rootMenu.findItem(R.id.editQuantity).setVisible(false);
            rootMenu.findItem(R.id.addNew).setVisible(false);
            rootMenu.findItem(R.id.cancel).setVisible(true);
        }
    }

    @Override
    public void onMenuInflated(Menu rootMenu){

        switchMenuVisibility(rootMenu);
    }
    /**
     * Builds an unsaved object of the current kind with the next id from that kind's own id
     * source; returns null for any other kind.
     */
    private DBObject getModel(String name){

        DBObject attribute = null;
        if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT){
            attribute = new UnitType();
            ((UnitType) attribute).setId(UnitType.getNextUnitId());
            ((UnitType) attribute).setName(name);

        }
        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_PACKAGE){

            attribute = new PackageType();
            ((PackageType)attribute).setId(PackageType.getNextPackageId());
            ((PackageType)attribute).setName(name);
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_CATEGORY){

            attribute = new Category();
            ((Category)attribute).setId(Category.getNextCategoryId());
            ((Category)attribute).setName(name);
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_BRAND){

            attribute = new Brand();
            ((Brand)attribute).setId(Brand.getNextBrandId());
            ((Brand)attribute).setName(name);
        }

        else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_STORE){

            attribute = new Store();
            ((Store)attribute).setId(Store.getNextStoreId());
            ((Store)attribute).setName(name);

        }
        return attribute;
    }

    private void showAddDialog() {
        EditTextFragment editNameFragment = new EditTextFragment();
        editNameFragment.setChoiceType(choiceType);
        editNameFragment.setOnAttributeEditedListener(new EditTextFragment.OnAttributeEditedListener() {
            @Override
            public void onAttributeEdited(String name) {
                DBObject attribute = getModel(name);
                // The owner id is set before the name lookup, so both the duplicate check and the
                // inserted row belong to the current user.
                attribute.getDictionary().put("userId", IListProperties.userId);

                DBObject existing = DBHandler.getInstance().getObjectWithName(attribute, IListProperties.userId);
                if(existing != null){
                    UIUtils.showAlertWithOk(getActivity(), name+" "+getString(R.string.already_exists));
                }else {

                    boolean success = DBHandler.getInstance().insertObject(attribute, new DBHelper(),true);
                    if(success) {
                        // The list is rebuilt only when the insert reports success.
                        buildData(); reload();
                    }
                }
            }
        });

        editNameFragment.setText("");
        editNameFragment.setTitle(getString(R.string.add) + " " + attributename);
        editNameFragment.show(getActivity().getSupportFragmentManager(), "");


    }

    private void showEditDialog(final ChoiceTypeModel model) {

        EditTextFragment editNameFragment = new EditTextFragment();
        editNameFragment.setChoiceType(choiceType);
        editNameFragment.setOnAttributeEditedListener((new EditTextFragment.OnAttributeEditedListener() {
            @Override
            public void onAttributeEdited(String name) {
                // Resolves the row model back to its cached database object by id.
                DBObject attribute = getModel(model);
                // The names are compared upper-cased and trimmed, so renaming "Milk " to "milk"
                // counts as unchanged and nothing is saved.
                if (attribute != null && !((Attribute)attribute).getName().toUpperCase().trim().equals(name.toUpperCase().trim())) {
                    ((Item) attribute).setName(name);
                    // The lookup runs on the object already carrying the new name, to find another
                    // value that uses it.
                    DBObject existing = DBHandler.getInstance().getObjectWithName(attribute, IListProperties.userId);
                    if (existing != null) {
                        // The rejected name is taken back, so the cached attribute keeps its own.
                        ((Item) attribute).setName(model.getValue());
                        UIUtils.showAlertWithOk(getActivity(), name + " " + getString(R.string.already_exists));
                    } else
                    {
                        DBHandler.getInstance().updateObject(attribute, true);
                        buildData();
                        reload();
                    }
                }
            }
        }));

        // The dialog opens pre-filled with the current name.
        editNameFragment.setText(model.getValue());
        editNameFragment.setTitle(getString(R.string.edit) + " " + attributename);
        editNameFragment.show(getActivity().getSupportFragmentManager(), "");


    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editQuantity) {
            choiceEditable = true;
            reload();
        }else if (item.getItemId() == R.id.cancel) {
            choiceEditable = false;
            reload();
        }
        else if (item.getItemId() == R.id.addNew) {

            showAddDialog();

        }

        // Always returns false, whichever item was handled.
        return false;
    }

    @Override
    public void onDrawerVisibilyChanged(Menu menu, boolean open) {

    }

    @Override
    public void updateChoice(int choiceId, int choiceType) {

        // Selection is passed on only when the hosting activity is itself a ChoiceListener;
        // otherwise it is dropped.
        if (getActivity() instanceof ChoiceListener) {
            ((ChoiceListener) getActivity()).updateChoice(choiceId, choiceType);
        }

    }

    @Override
    public void onChoiceEditClicked(ChoiceTypeModel model) {
        showEditDialog(model);
    }

    @Override
    public void onChoiceDeleteClicked(ChoiceTypeModel model) {
        // Delete order: resolve the key value, clear it on each item that references it, delete
        // the object, tell the activity the choice is unset, notify the listener if needed, then
        // rebuild.
        DBObject attribute = getModel(model);
        if(attribute != null){
            String primaryKey = attribute.getPrimaryKey();

            Log.i(TAG,"@@@ Primary Key " + primaryKey);
            // -998 stands for "no value"
            int primaryKeyValue = Constants.NOT_SET_ID;

            // The key value may be stored as a String or an Integer; any other type leaves
            // NOT_SET_ID. Example: "12" becomes 12.
            Object dbData = attribute.getValue(primaryKey);
            if(dbData instanceof String){
                primaryKeyValue = Integer.valueOf((String)dbData);
            }
            else  if(dbData instanceof Integer){
                primaryKeyValue = (Integer)dbData;
            }

            // Items are looked up by key column, with the value passed as text; each gets that
            // column set to null and is saved through one shared helper.
            ArrayList<ItemDetails> array = DBHandler.getInstance().getItems(primaryKey, ""+primaryKeyValue);
            if(array != null && array.size() >0){
                DBHelper helper = new DBHelper();
                for(ItemDetails data:array){
                    data.setValue(primaryKey,null);
                    DBHandler.getInstance().updateObject(data,helper,true);
                }

            }
            DBHandler.getInstance().deleteObject(attribute,new DBHelper(),null,true);
            // The activity is told the choice is unset even when the deleted value was not the
            // chosen one.
            if (getActivity() instanceof ChoiceListener) {
                ((ChoiceListener) getActivity()).updateChoice(Constants.NOT_SET_ID, choiceType);
            }

            if(attributeUpdateListener !=null){
                int primaryKeySelectedValue =Constants.NOT_SET_ID;
                Object dbDataSelected = DataHelper.getInstance().sharedItemObject.getValue(primaryKey);
                if(dbDataSelected instanceof String){
                    primaryKeySelectedValue = Integer.valueOf((String)dbDataSelected);
                }
                else  if(dbDataSelected instanceof Integer){
                    primaryKeySelectedValue = (Integer)dbDataSelected;
                }


                // Example: the shared item's brand key is 12 and brand 12 is deleted, so the
                // listener is told; for 12 against 15, or an unset key, it is not.
                if(primaryKeySelectedValue == primaryKeyValue && primaryKeyValue != Constants.NOT_SET_ID){
                    attributeUpdateListener.onAttributeDeleted((com.telvonix.model.Attribute)attribute);
                }
            }

            // Rebuilds so the deleted value drops out of both lists.
            buildData();
            reload();
        }
    }

    /**
     * Linear search by id. item is reset on each miss, so no match returns null. Example: ids [3,
     * 7] and model id 7 stop at the second entry; model id 9 gives null.
     */
    private DBObject getModel(ChoiceTypeModel model){
        DBObject item = null;
        for (int i = 0; i < choiceArray.size(); i++) {
                item = choiceArray.get(i);
                int value = ((Item) item).getId();
                if(model.getId() == value){
                    break;
                }
            else{
                     item = null;
                 }
        }
    return item;
    }
}
