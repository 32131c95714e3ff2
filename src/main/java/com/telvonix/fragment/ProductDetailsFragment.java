/*
 * Shows one item, taken from the shared DataHelper holder, on a details screen with an image
 * pager, name, quantity, size, price, remarks and a column of attribute rows. onCreateView reads
 * the shared list and item and sets the sharing and favorite flags. It then calls buildData to
 * fill the views and append the rows, and switchMode to pick the view or edit layout. The options
 * menu drives editing: edit turns on edit mode, save runs validate, setItemDetails and saveToDb in
 * that order, and cancel reloads the item and rebuilds the rows. Most choices branch on the class
 * of the hosting activity, so the same fragment behaves differently on add, details, search and
 * barcode screens.
 */
package com.telvonix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.telvonix.activity.AddProductActivity;
import com.telvonix.activity.BarcodeSearchActivity;
import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.activity.ImageGalleryActivity;
import com.telvonix.activity.ProductDetailsActivity;
import com.telvonix.activity.ScalableImageActivity;
import com.telvonix.activity.SearchResultActivty;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Attribute;
import com.telvonix.model.AttributeUpdateListener;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.ProductDetails;
import com.telvonix.model.UnitType;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.view.IListTextView;
import com.telvonix.view.ImagePager;
import com.dorvidex.database.DBHelper;

import java.util.ArrayList;

public class ProductDetailsFragment extends BaseFragment implements
		ImagePager.ImagePgerListener, View.OnClickListener {

	private static final String TAG = ProductDetailsFragment.class
			.getSimpleName();
	/**
	 * Hidden by buildData unless the item has a non-empty affiliate id; a click opens the buy URL
	 * in a browser.
	 */
	IListButton buyButton;
	private ImagePager imagePager;
	private ImageLoader imageLoader;
	private LinearLayout detailsLayoutView;
	private LayoutInflater inflater;
	/**
	 * Working copy of the item's favorite flag; onClick flips it and writes it back to itemObject.
	 */
	private boolean favorite;
	private ImageButton likeButton;
	/**
	 * One entry per attribute row, in the same order as the child views of detailsLayoutView;
	 * setItemDetails reads switches by that shared index, so the two must stay aligned.
	 */
	private ArrayList<ProductDetails> listData;
	private ItemDetails itemObject;
	private IListTextView productNameTxt, quantityTxt, priceTxt, sizeTxt;
	private IListEditText nameEditText, quantityEditText, priceEditText,
			sizeEditText;
	IListTextView remarkTextView;
	private LinearLayout detailDefaultLayout, detailEditLayout;
	/**
	 * Read by getMenuResourceId to choose between the save menu and the details menu.
	 */
	public boolean editMode = false;
	/**
	 * Shared list captured in onCreateView; it stays null when no list is shared, and
	 * getMenuResourceId then looks the list up from the database.
	 */
	private List list;
	/**
	 * True only when the shared list's sharedTo equals the current user id; it locks the detail
	 * rows and image editing in edit mode.
	 */
	private boolean isSharedItem;
	private boolean isFavoriteItem;
	/**
	 * Makes getMenuResourceId resolve the item's list from the database instead of the shared
	 * list.
	 */
	private boolean isFavoriteHome;
	/**
	 * Images handed to the last image screen, restored onto the item by clearImages.
	 */
	private ArrayList<Image> imageObjects;
	LinearLayout remarkViewmode, remarkeditMode;
	private IListEditText remarkTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_details,
				container, false);
		detailDefaultLayout = (LinearLayout) view
				.findViewById(R.id.product_detail_default_layout);
		detailEditLayout = (LinearLayout) view
				.findViewById(R.id.product_detail_edit_layout);
		remarkViewmode = (LinearLayout) view.findViewById(R.id.remark_viewmode);
		remarkeditMode = (LinearLayout) view.findViewById(R.id.remark_editmode);
		nameEditText = (IListEditText) detailEditLayout
				.findViewById(R.id.edtProductName);
		sizeEditText = (IListEditText) detailEditLayout
				.findViewById(R.id.edtSize);
		priceEditText = (IListEditText) detailEditLayout
				.findViewById(R.id.edtPrice);
		quantityEditText = (IListEditText) detailEditLayout
				.findViewById(R.id.edtQuantity);

		buyButton = (IListButton) view.findViewById(R.id.buy_button);

		// The URL is built when the button is clicked, so it uses the item's affiliate id at that
		// moment.
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = IListProperties.buyProductUrl
						+ itemObject.getAffliateId()
						+ IListProperties.affliatePlatform;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				startActivity(browserIntent);

			}
		});
		productNameTxt = (IListTextView) view
				.findViewById(R.id.txtProductName);
		quantityTxt = (IListTextView) view.findViewById(R.id.txtQuantity);
		sizeTxt = (IListTextView) view.findViewById(R.id.txtSize);
		priceTxt = (IListTextView) view.findViewById(R.id.txtPrice);
		remarkTxt = (IListEditText) view.findViewById(R.id.remarkText);
		remarkTextView = (IListTextView) view.findViewById(R.id.remarkTextview);
		detailsLayoutView = (LinearLayout) view
				.findViewById(R.id.listProductDetails);
		likeButton = (ImageButton) view.findViewById(R.id.btnLike);
		imagePager = (ImagePager) view.findViewById(R.id.imagePager);
		Typeface font = FontManager.getIListTypeface2();
		productNameTxt.setTypeface(font);
		nameEditText.setTypeface(font);

		imagePager.setImagePagerListener(this);
		imageLoader = new ImageLoader(getActivity());
		this.inflater = inflater;

		likeButton.setOnClickListener(this);

		// When no list is shared, isSharedItem keeps its default of false.
		list = DataHelper.getInstance().sharedListObject;
		if (list != null) {
			if (list.getSharedTo() != null) {
				if (list.getSharedTo().equals(IListProperties.userId)) {
					isSharedItem = true;
				} else {
					isSharedItem = false;
				}
			} else {
				isSharedItem = false;
			}
		}
		// The host is cast to BaseFragmentActivity to set the title, so every hosting activity
		// must extend it.
		itemObject = DataHelper.getInstance().sharedItemObject;
		if (itemObject != null) {
			((BaseFragmentActivity) getActivity()).updateTitle(itemObject
					.getName());
		}
		// buildData has to run before switchMode, because switchMode enables and disables the rows
		// that buildData adds to detailsLayoutView.
		buildData();

		// This runs after buildData, so on search results it hides a buy button that buildData may
		// have just shown.
		if (getActivity() instanceof SearchResultActivty) {
			buyButton.setVisibility(View.GONE);
			likeButton.setEnabled(false);
		}
		switchMode(editMode);

		isFavoriteItem = getActivity().getIntent().getBooleanExtra(
				"favorite item", false);
		if (isFavoriteItem) {
			likeButton.setEnabled(false);
			buyButton.setVisibility(View.GONE);
		}
		isFavoriteHome = getActivity().getIntent().getBooleanExtra(
				"Favorite Home", false);

		// This local shadows the field and reads sharedTo through getStringValue; an item shared
		// to the current user gets no like button.
		List list = DataHelper.getInstance().sharedListObject;

		if (list != null && list.getStringValue("sharedTo") != null
				&& list.getStringValue("sharedTo").equals(
						IListProperties.userId)) {
			likeButton.setVisibility(View.GONE);
		}

		// Rebuilds the menu so that getMenuResourceId sees the flags set above.
		getActivity().invalidateOptionsMenu();

		return view;
	}

	/**
	 * Shows the remark and detail layouts that match the mode, then enables the attribute rows and
	 * their chevrons. Row enabling follows the sharing rule below rather than edit alone.
	 */
	private void switchMode(boolean edit) {
		Log.i(TAG, "## On switchMode Like button " + likeButton);
		this.editMode = edit;
		// Both remark layouts are hidden first, so exactly one ends up visible.
		remarkViewmode.setVisibility(View.GONE);
		remarkeditMode.setVisibility(View.GONE);
		if (edit) {
			remarkeditMode.setVisibility(View.VISIBLE);
		} else {
			remarkViewmode.setVisibility(View.VISIBLE);
		}
		// Detail rows of a shared item stay locked unless its id is negative
		boolean enableEdit = edit;
		// For example, a shared item with id -3 in edit mode keeps its rows enabled, while a
		// shared item with id 12 gets them disabled.
		if (edit && isSharedItem) {
			if (itemObject.getId() < 0) {
				enableEdit = true;
			} else {
				enableEdit = false;
			}
		}
		// setEnabled on a row does not reach its children. For rows past index 5 (the two tax
		// rows), the tree is therefore walked so that their Switch views follow the same state.
		for (int count = 0; count < detailsLayoutView.getChildCount(); count++) {
			View view = detailsLayoutView.getChildAt(count);
			view.setEnabled(enableEdit);
			if (count > 5) {

				ArrayList<View> allViewsWithinMyTopView = getAllChildren(view);

				for (View child : allViewsWithinMyTopView) {

					if (child instanceof Switch) {

						Switch switchView = (Switch) child;
						switchView.setEnabled(enableEdit);
					}
				}
			}
		}

		if (edit) {
			detailDefaultLayout.setVisibility(View.GONE);
			detailEditLayout.setVisibility(View.VISIBLE);
			String name = "";
			if (itemObject.getName() != null) {
				name = itemObject.getName().trim();
			}

			// On the add screen the fields keep whatever the user has typed. Elsewhere they are
			// refilled from the item each time edit mode starts, which replaces any unsaved text.
			if (getActivity() instanceof AddProductActivity) {
				nameEditText.setEnabled(true);

			} else {
				nameEditText.setText(name);
				// String concatenation formats the numbers; for example, quantity 3 becomes "3"
				// and size 1.5f becomes "1.5".
				quantityEditText.setText("" + itemObject.getQuantity());
				sizeEditText.setText("" + itemObject.getSize());
				priceEditText.setText("" + itemObject.getPrice());
			}
		} else {
			detailDefaultLayout.setVisibility(View.VISIBLE);
			detailEditLayout.setVisibility(View.GONE);
		}
		// Chevrons follow enableEdit rather than edit, so locked shared rows show no chevron.
		toggleChevron(enableEdit);

	}

	/**
	 * Fills the like and buy buttons, the image pager, the text views and listData, then appends
	 * one view per row. It does not remove old rows first, so reload and cancel clear
	 * detailsLayoutView before calling it.
	 */
	private void buildData() {

		ArrayList<Image> imageArray;
		favorite = itemObject.isFavorite();
		if (!favorite) {
			likeButton.setBackgroundResource(R.drawable.ic_like_normal);
		} else {
			likeButton.setBackgroundResource(R.drawable.ic_like_active);
		}
		likeButton.setSelected(favorite);
		// The buy button is hidden first and shown again only for a non-empty affiliate id.
		buyButton.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(itemObject.getAffliateId())) {
			buyButton.setVisibility(View.VISIBLE);
		}

		// The add and search screens read images straight from the item. Other screens load them
		// with loadImages and read them through the value holder.
		if (getActivity() instanceof AddProductActivity) {
			itemObject.loadValues();
			imageArray = itemObject.getImageArray();
		} else if (getActivity() instanceof SearchResultActivty
				|| getActivity() instanceof BarcodeSearchActivity) {
			itemObject.loadValues();
			imageArray = itemObject.getImageArray();

		} else {
			itemObject.loadValues();
			itemObject.loadImages();
			imageArray = itemObject.getValueHolder().getImageArray();

		}

		// A null URL becomes an empty string so that url positions stay aligned with imageArray;
		// displayImage then skips it. For example, images with URLs a, null and c give {"a", "",
		// "c"}.
		ArrayList<String> imagePathArray = new ArrayList<String>();
		String[] url = null;
		if (imageArray != null) {
			for (Image imageObject : imageArray) {
				if (imageObject.getImageURL() != null) {
					imagePathArray.add(imageObject.getImageURL());
				} else {
					imagePathArray.add("");
				}
			}
			int count = 0;

			url = new String[imagePathArray.size()];
			for (String path : imagePathArray) {
				url[count++] = path;
			}
			imagePager.setImageObjects(imageArray);
			imagePager.setImageUrls(url);
		} else {
			// With no image list the pager gets an empty URL array and keeps its previous image
			// objects.
			url = new String[0];
			imagePager.setImageUrls(url);
		}
		imagePager.reload();

		if (itemObject != null) {
			String productName = itemObject.getName();
			// An empty name or empty remarks leave the views with their earlier text.
			if (productName != null && productName.length() > 0) {
				productNameTxt.setText(itemObject.getName().trim());
			}
			quantityTxt.setText("" + itemObject.getQuantity());
			sizeTxt.setText("" + itemObject.getSize());
			priceTxt.setText(itemObject.getPrice());
			String remarks = itemObject.getRemarks();
			if (remarks != null && remarks.length() > 0) {
				remarkTxt.setText(itemObject.getRemarks());
				remarkTextView.setText(itemObject.getRemarks());
			}
		}

		ProductDetails detailsListItem;
		listData = new ArrayList<ProductDetails>();

		// Row titles come from this string array by index, so it needs at least
		// Constants.ATTRIBUTE_COUNT entries. Value type 1 is drawn as text and type 2 as a switch
		// by getView.
		String[] fieldData = getResources().getStringArray(
				R.array.product_detail_list);
		for (int index = 0; index < Constants.ATTRIBUTE_COUNT; index++) {
			detailsListItem = new ProductDetails();
			detailsListItem.setTitle(fieldData[index]);

			switch (index) {
			case 0:// Unit
				// An id of 0 means the unit is unset; the row then shows "Not Set", which getView
				// draws in the not-set colour. A non-zero id with no cached name leaves the value
				// null.
				if (itemObject.getUnitTypeId() != 0) {
					detailsListItem.setId(itemObject.getUnitTypeId());
					String unitName = itemObject.getValueHolder().getUnitName();
					if (unitName != null) {
						detailsListItem.setValue(unitName);
					}

				} else {
					detailsListItem.setValue("Not Set");
					detailsListItem.setId(0);
				}
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT);
				detailsListItem.setValueType(1);
				detailsListItem.setEditable(false);
				detailsListItem.setClickable(true);
				break;
			case 1:
				if (itemObject.getPackageId() != 0) {
					detailsListItem.setId(itemObject.getPackageId());
					String packageType = itemObject.getValueHolder()
							.getPackageName();
					if (packageType != null) {
						detailsListItem.setValue(packageType);
					}

				} else {
					detailsListItem.setValue("Not Set");
					detailsListItem.setId(0);
				}
				detailsListItem.setValueType(1);
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_PACKAGE);
				detailsListItem.setEditable(false);
				detailsListItem.setClickable(true);
				break;
			case 2:
				if (itemObject.getCategoryId() != 0) {
					detailsListItem.setId(itemObject.getCategoryId());
					String category = itemObject.getValueHolder()
							.getCategoryName();
					if (category != null) {
						detailsListItem.setValue(category);
					}

				} else {
					detailsListItem.setId(0);
					detailsListItem.setValue("Not Set");
				}

				detailsListItem.setValueType(1);
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_CATEGORY);
				detailsListItem.setEditable(true);
				detailsListItem.setClickable(true);
				break;
			case 3:
				if (itemObject.getBrandId() != 0) {
					detailsListItem.setId(itemObject.getBrandId());
					String brand = itemObject.getValueHolder().getBrandName();

					if (brand != null) {
						detailsListItem.setValue(brand);
					}

				} else {
					detailsListItem.setId(0);
					detailsListItem.setValue("Not Set");
				}

				detailsListItem.setValueType(1);
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_BRAND);
				detailsListItem.setEditable(true);
				detailsListItem.setClickable(true);
				break;
			case 4:

				// Unlike the other choice rows, the store row decides "Not Set" by the cached
				// store name, not by the id.
				if (itemObject.getValueHolder().getStoreName() != null) {
					detailsListItem.setId(itemObject.getStoreId());
					String store = itemObject.getValueHolder().getStoreName();
					detailsListItem.setValue(store);
				} else {
					detailsListItem.setId(0);
					detailsListItem.setValue("Not Set");
				}

				detailsListItem.setValueType(1);
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_STORE);
				detailsListItem.setEditable(true);
				detailsListItem.setClickable(true);
				break;
			case 5:

				// A barcode stored as the text "null" counts as missing.
				if (itemObject.getBarCode() != null && !itemObject.getBarCode().equals("null")) {
					detailsListItem.setValue(itemObject.getBarCode());
				} else {
					detailsListItem.setId(0);
					detailsListItem.setValue("Not Set");
				}
				detailsListItem.setValueType(1);
				detailsListItem.setChoiceType(ChoiceTypeEvent.CHOICE_TYPE_BARCODE);
				detailsListItem.setClickable(true);
				break;
			case 6:

				// Only a tax value of exactly 1 shows the switch as on.
				detailsListItem.setValue(itemObject.getTax1() == 1);
				detailsListItem.setValueType(2);
				detailsListItem.setClickable(false);
				break;
			case 7:

				detailsListItem.setValue(itemObject.getTax2() == 1);
				detailsListItem.setValueType(2);
				detailsListItem.setClickable(false);
				break;

			default:
				break;
			}

			listData.add(detailsListItem);

		}

		// getView(i) reads listData.get(i), so listData has to be complete before this loop. The
		// touch listener hides the keyboard and returns false, so the row's click still fires.
		for (int i = 0; i < listData.size(); i++) {
			View item = getView(i);
			item.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						UIUtils.hideSoftKeyboard(getActivity());
					}
					return false;
				}
			});
			detailsLayoutView.addView(item);
		}

	}

	/**
	 * Shows chevrons only in edit mode, and only on the first five rows, indices 0 to 4 (unit to
	 * store). The barcode and tax rows keep theirs hidden.
	 */
	private void toggleChevron(boolean editMode) {
		// A child of detailsLayoutView may hold an image view that displays
		// a chevron
		final int count = detailsLayoutView.getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = detailsLayoutView.getChildAt(i);
			if (view != null) {
				ImageView arrow = (ImageView) view
						.findViewById(R.id.imageview_chevron);
				if (arrow != null) {
					arrow.setVisibility(View.INVISIBLE);
					if (editMode && i < 5) {
						arrow.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Returns false for a null or empty URL, which is what buildData stores for images without
	 * one.
	 */
	@Override
	public boolean displayImage(String url, ImageView imageView) {
		boolean loadFlag = false;
		if (!TextUtils.isEmpty(url)) {
			imageLoader.displayImage(url, imageView);
			loadFlag = true;
		}
		return loadFlag;
	}

	@Override
	public void onPageSelected(ImagePager pager, int position) {

	}

	@Override
	public void onPageClicked(ImagePager pager, int position) {

		// In edit mode, copies the on-screen edits into the item before leaving, so they survive
		// the switch to the image screen.
		if (editMode) {
			setItemDetails();
		}
		Log.i(TAG, "Image clicked at : " + position);
		// Edit mode on an item that is not shared opens the gallery with RELOAD_IMAGES_UPDATE.
		// Otherwise a real position opens the full-size viewer with request code 0, and position
		// -1 opens nothing.
		Class<?> nextActivity = null;
		int requestCode = 0;
		boolean editImage = editMode;
		if (editMode && isSharedItem) {
			editImage = false;
		}

		if (editImage) {
			nextActivity = ImageGalleryActivity.class;
			requestCode = Constants.RELOAD_IMAGES_UPDATE;
		} else if (position != -1) {
			nextActivity = ScalableImageActivity.class;
		}

		if (nextActivity != null) {
			Intent intent = new Intent(getActivity(), nextActivity);
			Bundle bundle = new Bundle();
			bundle.putSerializable("urls",
					pager.getImageURLs());
			imageObjects = pager.getImageObject();
			// The same image list is kept in imageObjects for clearImages and put in the shared
			// holder for the next screen.
			DataHelper.getInstance().sharedImageObjects=pager.getImageObject();
			bundle.putInt("position", position);
			// itemFromDb is true only when the host is ProductDetailsActivity.
			if (getActivity() instanceof ProductDetailsActivity) {
				bundle.putBoolean("itemFromDb", true);
			} else {
				bundle.putBoolean("itemFromDb", false);
			}
			intent.putExtras(bundle);

			// The activity starts the screen, so the result goes to the activity's
			// onActivityResult.
			getActivity().startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public int getNextButtonImageId() {
		return R.drawable.image_right_arrow_selector;
	}

	@Override
	public int getPrevoiusButtonImageId() {
		return R.drawable.image_left_arrow_selector;
	}

	@Override
	public void onClick(View view) {

		// The new favorite state is written to the database at once only on
		// ProductDetailsActivity. On other screens it stays on the in-memory item.
		if (view == likeButton) {

			if (favorite) {
				likeButton.setBackgroundResource(R.drawable.ic_like_normal);
				favorite = false;
			} else {
				likeButton.setBackgroundResource(R.drawable.ic_like_active);
				favorite = true;

			}
			itemObject.setFavorite(favorite);
			if (getActivity() instanceof ProductDetailsActivity) {

				DBHandler.getInstance().updateObject(itemObject, true);

			}
		}

	}

	/**
	 * Stops at the first failure, shows an alert and returns false. The name must be non-empty and
	 * no longer than LENGTH_ITEMNAME_MAX. The barcode check reads the item's stored barcode, not
	 * an edit field.
	 */
	private boolean validate() {
		String barcode;
		boolean isValid = false;
		if (nameEditText.getText() != null) {
			if (TextUtils.isEmpty(nameEditText.getText().toString())) {
				UIUtils.showAlertWithOk(getActivity(),
						getString(R.string.itemname_empty));
				return isValid;
			} else if (nameEditText.getText().toString().length() > Constants.NameLength.LENGTH_ITEMNAME_MAX) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.item_name)
						+ " " + getString(R.string.should_not_exceed) + " 250 "
						+ getString(R.string.characters));
				return isValid;
			}
		} 
		barcode = itemObject.getBarCode();
		// A missing or empty barcode passes, as does one of at least LENGTH_BARCODE_MIN
		// characters; any shorter non-empty barcode fails.
		if(barcode == null || barcode.length() == 0 || barcode.length() >= Constants.NameLength.LENGTH_BARCODE_MIN){
			isValid = true;
		}else{
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.barcode)
					+ " " + getString(R.string.should_be_atleast) + " 4 "
					+ getString(R.string.characters));
		}
		return isValid;
	}

	/**
	 * Inflates a new row for listData[position] each time, with no view reuse, and binds the title
	 * plus either a text value or a tax switch. A click reaches the listener only while the row is
	 * enabled, and switchMode ties that to edit mode.
	 */
	public View getView(final int position) {

		View convertView = inflater.inflate(
				R.layout.product_details_list_item, null, false);

		DetailsViewHolder viewHolder = new DetailsViewHolder();
		viewHolder.title = (IListTextView) convertView
				.findViewById(R.id.txtField);
		viewHolder.valueTxt = (IListTextView) convertView
				.findViewById(R.id.txtValue);
		viewHolder.valueSwitch = (Switch) convertView
				.findViewById(R.id.switchTax);
		viewHolder.chevronImage = (ImageView) convertView
				.findViewById(R.id.imageview_chevron);
		Typeface font = FontManager.getIListTypeface4();
		viewHolder.title.setTypeface(font);
		// The style is parsed from a string resource, which must therefore hold an integer.
		viewHolder.valueTxt.setTypeface(font, Integer
				.parseInt(getString(R.string.value_style_type)));
		final ProductDetails product = listData.get(position);

		if (product != null) {
			if (product.getTitle() != null) {
				viewHolder.title.setText(product.getTitle());
			} else {
				viewHolder.title.setText("");
			}

			if (product.getValueType() == 1) {
				viewHolder.valueSwitch.setVisibility(View.GONE);
				viewHolder.valueTxt.setVisibility(View.VISIBLE);

				// Type 1 rows always hold a String value and type 2 rows a Boolean, as set by
				// buildData; the casts rely on that.
				String value = (String) product.getValue();
				if (value != null && value.equals("Not Set")) {
					viewHolder.valueTxt.setTextColor(getResources().getColor(
							R.color.not_set_color));
				} else {
					viewHolder.valueTxt.setTextColor(getResources().getColor(
							R.color.prodct_details_item_value_color));
				}
				viewHolder.valueTxt.setText(value);
			} else if (product.getValueType() == 2) {
				viewHolder.valueSwitch.setVisibility(View.VISIBLE);
				viewHolder.valueTxt.setVisibility(View.GONE);
				viewHolder.chevronImage.setVisibility(View.GONE);
				Boolean tax = (Boolean) product.getValue();
				viewHolder.valueSwitch.setChecked(tax);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tax rows are not clickable, so only the barcode, store and choice rows
				// react.
				if (product.isClickable()) {
					if (product.getChoiceType() == ChoiceTypeEvent.CHOICE_TYPE_BARCODE) {
						getBarCode();
					} else if (product.getChoiceType() == ChoiceTypeEvent.CHOICE_TYPE_STORE) {
						StoreListFragment fragment = new StoreListFragment();
						Bundle bundle = new Bundle();
						// The store list receives the id of the item in the shared holder.
						bundle.putInt("item_id", DataHelper
								.getInstance().sharedItemObject.getId());
						fragment.setArguments(bundle);
						if (getActivity() instanceof ProductDetailsActivity) {
							((ProductDetailsActivity) getActivity())
									.switchFragment(fragment);
						} else if (getActivity() instanceof BarcodeSearchActivity) {
							((BarcodeSearchActivity) getActivity())
									.switchFragment(fragment);
						} else if (getActivity() instanceof SearchResultActivty) {
							((SearchResultActivty) getActivity())
									.switchFragment(fragment);
						} else if (getActivity() instanceof AddProductActivity) {
							((AddProductActivity) getActivity())
									.switchFragment(fragment);
						}
					} else {

						ChoiceFragment fragment = new ChoiceFragment();
						// When the chosen attribute is deleted, the matching id on the item is
						// reset to NOT_SET_ID; updates are not handled.
						fragment.attributeUpdateListener = new AttributeUpdateListener() {

							@Override
							public void onAttributeUpdated(Attribute attribute) {

							}

							@Override
							public void onAttributeDeleted(Attribute attribute) {
								if (attribute instanceof Category) {
									itemObject
											.setCategoryId(Constants.NOT_SET_ID);
								} else if (attribute instanceof PackageType) {
									itemObject
											.setPackageId(Constants.NOT_SET_ID);
								} else if (attribute instanceof UnitType) {
									itemObject
											.setUnitTypeId(Constants.NOT_SET_ID);
								} else if (attribute instanceof Brand) {
									itemObject
											.setBrandId(Constants.NOT_SET_ID);
								}

							}
						};
						// The choice screen gets the row's choice type, whether entries may be
						// edited, and the currently selected id, which is 0 when unset.
						Bundle bundle = new Bundle();
						bundle.putInt("choice_type",
								product.getChoiceType());
						bundle.putBoolean("choice_editable",
								product.isEditable());
						bundle.putInt("choice_id",
								product.getId());
						fragment.setArguments(bundle);
						if (getActivity() instanceof ProductDetailsActivity) {
							((ProductDetailsActivity) getActivity())
									.switchFragment(fragment);
						} else if (getActivity() instanceof AddProductActivity) {
							((AddProductActivity) getActivity())
									.switchFragment(fragment);
						} else if (getActivity() instanceof SearchResultActivty) {
							((SearchResultActivty) getActivity())
									.switchFragment(fragment);
						}else if (getActivity() instanceof BarcodeSearchActivity) {
							((BarcodeSearchActivity) getActivity())
							.switchFragment(fragment);
				}

					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the views of one row; it is built inside getView and not stored on the row.
	 */
	class DetailsViewHolder {
		IListTextView title, valueTxt;
		Switch valueSwitch;
		ImageView chevronImage;
	}


	@Override
	public int getBackgroundColorId() {
		return Color.WHITE;
	}

	/**
	 * Clears and rebuilds the rows, then reapplies the chevrons. The new rows start enabled,
	 * because switchMode is not called here.
	 */
	@Override
	public void reload() {
		if (detailsLayoutView != null) {
			detailsLayoutView.removeAllViews();
		}
		buildData();
		toggleChevron(editMode);
	}

	/**
	 * Returns 0 for no menu. Without a shared list, or when opened from the favorites home, the
	 * item's own list is read from the database: a default list gets no menu, and any other list
	 * gets the save or details menu. If that lookup finds nothing, the checks below decide.
	 */
	@Override
	public int getMenuResourceId() {
		int menuId = 0;
		if (list == null || isFavoriteHome) {
			List list = DBHandler.getInstance().getList(itemObject.getListId());
			if (list != null) {
				if (list.isDefault()) {
					return menuId;
				} else {
					return editMode ? R.menu.menu_save_item
							: R.menu.menu_product_details;
				}
			}
		}
		// The captured list hides the menu when it is a default list, or when it is shared to this
		// user with permission 0.
		if ((list != null && (list.isDefault())
				||
				(list != null
				 && list.getSharedTo() != null
				 && list.getSharedTo().equals(IListProperties.userId)
				 && list.getPermission() == 0))){
			return menuId;
		} else if ((getActivity() instanceof SearchResultActivty)
				|| getActivity() instanceof BarcodeSearchActivity
				|| isFavoriteItem) {
			return R.menu.menu_search_details;
		} else if (getActivity() instanceof AddProductActivity) {
			return R.menu.menu_save_item;
		} else {
			return editMode ? R.menu.menu_save_item
					: R.menu.menu_product_details;
		}

	}

	/**
	 * Edit switches to edit mode. Save writes only if validation passes, and clears editMode only
	 * when the write succeeds, without calling switchMode. Cancel asks first, then reloads the
	 * item and rebuilds the rows. Only the two event-posting branches of addProduct return true.
	 */
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean shouldNavigate = true;

		if (item.getItemId() == R.id.edit) {
			editMode = true;
			switchMode(editMode);
			getActivity().invalidateOptionsMenu();
		} else if (item.getItemId() == R.id.save) {
			if (updateItemDetails()) {
				if (saveToDb()) {
					editMode = false;
					getActivity().invalidateOptionsMenu();

				}
			}
		} else if (item.getItemId() == R.id.cancel) {
			// After finishing the add or search screen, the dialog handler still goes on to reload
			// and rebuild.
			UIUtils.showAlertWithOkCancel(getActivity(),
					getString(R.string.discard_change),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (getActivity() instanceof AddProductActivity
									|| getActivity() instanceof SearchResultActivty) {
								getActivity().finish();
							}

							itemObject.loadValues();
							itemObject.loadImages();
							detailsLayoutView.removeAllViews();
							buildData();
							editMode = false;
							switchMode(editMode);
							getActivity().invalidateOptionsMenu();
						}
					});
		} else if (item.getItemId() == R.id.addProduct) {
			// Search screens and non-favorite items post a FRAGMENT_SHOW_LIST event carrying the
			// item, so a list can be chosen elsewhere.
			if (getActivity() instanceof SearchResultActivty) {
				LoadFragmentEvent event = new LoadFragmentEvent();
				event.type = LoadFragmentEvent.FRAGMENT_SHOW_LIST;
				event.obj = itemObject;
				BusProvider.getBusInstance().post(event);
				return shouldNavigate;
			} else if (!isFavoriteItem) {
				LoadFragmentEvent event = new LoadFragmentEvent();
				event.type = LoadFragmentEvent.FRAGMENT_SHOW_LIST;
				event.obj = itemObject;
				BusProvider.getBusInstance().post(event);
				return shouldNavigate;
			} else {
				// newItem is the same object as itemObject, so the fragment's own item takes the
				// new id, the cleared favorite flag and the shared list's id. This branch reads
				// sharedListObject with no null check.
				ItemDetails newItem = itemObject;
				// Images are fetched by the old id before setId changes it.
				ArrayList<Image> imageList = DBHandler.getInstance()
						.getImageArray(itemObject.getId());
				int itemId = ItemDetails.getNextItemId();
				newItem.setId(itemId);
				newItem.setFavorite(false);
				newItem.setListId(DataHelper.getInstance().sharedListObject
						.getId());
				System.out.println("cloned Item" + newItem.getDictionary());
				DBHandler.getInstance().insertObject(newItem);
				if (imageList != null && imageList.size() > 0) {
					DBHelper helper = new DBHelper();
					// Each copied image gets a fresh id and points at the new item; all of them
					// are inserted through one DBHelper.
					for (Image image : imageList) {
						int imageId = Image.getNextImageId();
						image.setImageId(imageId);
						image.setItemId(itemId);
						DBHandler.getInstance().insertObject(image, helper,
								true);
					}
				}
				UIUtils.showAlertWithOk(getActivity(),
						getString(R.string.item_added),
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface dialoginterface) {
								getActivity().finish();

							}
						});
			}
		}

		return false;
	}

	/**
	 * Copies the edits onto the item only after validate passes, and returns that result.
	 */
	private boolean updateItemDetails() {
		boolean shouldNavigate = false;
		if (validate()) {
			setItemDetails();
			shouldNavigate = true;
		}
		return shouldNavigate;
	}

	/**
	 * Copies the remarks, name, price, size, quantity and tax switches from the views onto
	 * itemObject and keeps it in the shared holder. Empty size or quantity becomes 0, and
	 * non-numeric text throws from the parse.
	 */
	private void setItemDetails() {
		
		// Afterwards the shared holder and the field point to the same item, so other screens see
		// these edits.
		DataHelper.getInstance().sharedItemObject = itemObject;
		itemObject = DataHelper.getInstance().sharedItemObject;
		String remarkString = remarkTxt.getText().toString();
		if (remarkString != null) {
			itemObject.setRemarks(remarkString);
		}
		String productName = nameEditText.getText().toString();
		if (productName != null) {
			itemObject.setName(productName);
		}

		String price = priceEditText.getText().toString();
		itemObject.setPrice(price);
		
		
		String size = sizeEditText.getText().toString();
		float sizeValue = 0;
		if (size != null && size.length() > 0) {
			// For example, "2.5" gives 2.5f and "" leaves 0.
			sizeValue = Float.parseFloat(size);
			
		}
		itemObject.setSize(sizeValue);

		String quantity = quantityEditText.getText().toString();
		int quantityvalue = 0;
		if (quantity != null && quantity.length() > 0) {
			quantityvalue = Integer.parseInt(quantity);
		}
		itemObject.setQuantity(quantityvalue);

		
		

		// Starts at row 6, the first tax row. The switch is found by walking that row's view tree,
		// so the row views must be in listData order.
		for (int count = 6; count < (listData.size()); count++) {
			ProductDetails detailsObj = listData.get(count);
			float taxValue = 0;

			ArrayList<View> allViewsWithinMyTopView = getAllChildren(detailsLayoutView
					.getChildAt(count));

			for (View child : allViewsWithinMyTopView) {

				if (child instanceof Switch) {

					Switch switchView = (Switch) child;
					if (switchView.isChecked()) {
						taxValue = 1.0F;
					}
				}
			}
			// Rows are matched to tax1 or tax2 by comparing the trimmed title with the trimmed
			// string resource.
			if (detailsObj.getTitle()
					.trim().equals(getString(R.string.tax1).trim())) {
				itemObject.setTax1(taxValue);

			} else if (detailsObj
					.getTitle()
					.trim().equals(getString(R.string.tax2).trim())) {
				itemObject.setTax2(taxValue);
			}
			DataHelper.getInstance().sharedItemObject = itemObject;
		}

	}

	/**
	 * AddProduct inserts and ProductDetails updates. Both finish the activity when the alert is
	 * dismissed after a successful write. Search screens only put the item in the shared holder,
	 * with no database write. The result is false when the database write fails, so the screen
	 * stays in edit mode with the edits.
	 */
	private boolean saveToDb() {
		boolean isSaved = false;
		// When a list is shared, the item is moved into it before the insert or update.
		List list = DataHelper.getInstance().sharedListObject;
		if (getActivity() instanceof AddProductActivity) {
			if (list != null) {
				itemObject.setListId(list.getId());
			}
			isSaved = DBHandler.getInstance().insertObject(itemObject,
					new DBHelper(), true);
			if (isSaved) {

				showAlert(getString(R.string.product_added));

			}
		} else if (getActivity() instanceof ProductDetailsActivity) {

			System.out.println("Price Test" + itemObject.getPrice());
			if (list != null) {
				itemObject.setListId(list.getId());
			}
			isSaved = DBHandler.getInstance().updateObject(itemObject, true);
			if (isSaved) {

				showAlert(getString(R.string.item_updated_successfully));
				
			}

		} else if (getActivity() instanceof SearchResultActivty
				|| getActivity() instanceof BarcodeSearchActivity) {
			
			DataHelper.getInstance().sharedItemObject = itemObject;
			isSaved = true;
		}

		return isSaved;
	}

	/**
	 * Shows the message and finishes the host activity when the alert is dismissed.
	 */
	private void showAlert(String s) {
		UIUtils.showAlertWithOk(getActivity(), s, new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean menuVisible) {

	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	/**
	 * Copies the on-screen edits onto the item before the barcode dialog opens, so the typed
	 * values are on the item while the dialog is up.
	 */
	protected void getBarCode() {
		setItemDetails();
		String title = getString(R.string.barcode_options);

		BarCodeFragment dialogFragment = new BarCodeFragment();

		dialogFragment.setTitle(title);
		dialogFragment.show(getFragmentManager(), title);

	}

	/**
	 * Collects a view's tree for the switch searches. A leaf returns a list holding only itself. A
	 * group returns, for each child, the group followed by that child's own list, so the group
	 * repeats and an empty group gives an empty list. For example, a row with leaves a and b gives
	 * [row, a, row, b].
	 */
	private ArrayList<View> getAllChildren(View v) {
		ArrayList<View> newViewsList = null;
		if (!(v instanceof ViewGroup)) {
			newViewsList = new ArrayList<View>();
			newViewsList.add(v);
			return newViewsList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			viewArrayList.addAll(getAllChildren(child));
			result.addAll(viewArrayList);
		}
		return result;
	}

	/**
	 * Puts the images last passed to an image screen back on the item's value holder; they are
	 * null if no image page was clicked.
	 */
	public void clearImages() {
		itemObject.getValueHolder().setImageArray(imageObjects);
	}

}
