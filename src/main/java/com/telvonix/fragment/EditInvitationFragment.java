/*
 * Edits one event invitation (event name, venue, date, start and end time, greeting text, card
 * template and a guest list) and then previews it or saves it to the database. On the first
 * onStart, buildData takes the invitation shared through DataHelper or creates a new one with a
 * fresh id; each onStart then loads the templates into the pager. Both menu actions first copy the
 * form into the invitation with setupValues. Preview hands the invitation back through
 * DataHelper.sharedInvitation. Share validates the form, asks for confirmation, then inserts or
 * updates the invitation and its guests and closes the activity. Clicking the date and time fields
 * opens pickers, and the map activity returns a venue address.
 */
package com.telvonix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.activity.InvitationActivity;
import com.telvonix.activity.MapActivity;
import com.telvonix.adapter.EditCardListAdapter;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Guest;
import com.telvonix.model.Invitation;
import com.telvonix.model.Template;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.StringUtil;
import com.telvonix.util.UIUtils;
import com.telvonix.view.ImagePager;
import com.dorvidex.database.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EditInvitationFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ImagePager.ImagePgerListener {

	private EditText mEventNameText;
	private EditText mEventVenue;
	private EditText mEventDate;
	private EditText mEventFromTime;
	private EditText mEventToTime;
	private EditText mInvitationCardTitle;
	private EditText mNewGuestName;
	private EditText mNewGuestEmailID;
	private ImagePager mImagePager;
	private ImageView mAddGuestImage;
	private ImageView mSetLocation;
	private ListView mGuestList;
	private EditCardListAdapter mGuestListAdapter;
	/**
	 * Stays null until the first onStart, which is how onStart knows to run buildData only once.
	 * After that it is the single object that the form, the template pager callbacks and the save
	 * path all write into.
	 */
	private Invitation mInvitationItem;
	/**
	 * Kept in the same order as the pager's image URLs, so a page index maps directly to a
	 * template here.
	 */
	private ArrayList<Template> mTemplates;
	private ImageLoader imageLoader;
	/**
	 * Set to true only in buildData when no shared invitation exists. It makes saveInvitation take
	 * the insert path instead of the update path.
	 */
	private boolean isNewInvitation;

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_edit_invitation;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		getActivity().setTitle(getResources().getString(R.string.title_edit_card));
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		hideSoftKeyBoard();
		// Preview skips validation, so the activity can receive an invitation with empty fields or
		// empty date strings. The cast assumes the host activity is an InvitationActivity.
		if (item.getItemId() == R.id.action_preview_edit_invitation_fragment) {
			Log.d("", "action_preview_edit_invitation_fragment()");
			setupValues();
			DataHelper.getInstance().sharedInvitation = mInvitationItem;
			((InvitationActivity) getActivity()).showPreviewPage();
			return true;
		} else if (item.getItemId() == R.id.action_share_edit_invitation_fragment) {
			// setupValues must run before validation, because checkFieldValidation parses the
			// combined date strings stored on the invitation rather than the text fields.
			setupValues();
			if (checkFieldValidation())
				showAlertToSaveInvitation();
			return true;
		}
		return false;
	}

	/**
	 * The first failing check shows its toast and ends validation, and only the name, venue and
	 * greeting fields also take focus. Once every field is filled, the stored start must not be
	 * earlier than now and the end must not be earlier than the start. For example, from 18:00 to
	 * 17:30 on the same day fails the second test, while equal start and end times pass because
	 * before is strict.
	 */
	private boolean checkFieldValidation() {
		boolean validationSuccess = false;
		if (TextUtils.isEmpty(mEventNameText.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.event_name_empty_msg), Toast.LENGTH_LONG)
					.show();
			mEventNameText.requestFocus();
		} else if (TextUtils.isEmpty(mEventDate.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.event_date_empty_msg), Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mEventFromTime.getText().toString())
				|| TextUtils.isEmpty(mEventToTime.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.event_time_empty_msg), Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mEventVenue.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.event_venue_empty_msg), Toast.LENGTH_LONG)
					.show();
			mEventVenue.requestFocus();
		} else if (TextUtils.isEmpty(mInvitationCardTitle.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.event_greeting_empty_msg), Toast.LENGTH_LONG)
					.show();
			mInvitationCardTitle.requestFocus();
		} else {
			Date fromDate = StringUtil.getDateFromStringInOriginalFormat(mInvitationItem
					.getEventFromDate());
			Date currentDate = new Date(System.currentTimeMillis());
			// The date picker's minimum only keeps out earlier days, so an earlier time on today's
			// date is caught here.
			if (currentDate.after(fromDate)) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.please_select_time_for_feature), Toast.LENGTH_LONG).show();
			} else {
				Date toDate = StringUtil.getDateFromStringInOriginalFormat(mInvitationItem
						.getEventToDate());
				if (toDate.before(fromDate)) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.please_select_valid_time), Toast.LENGTH_LONG).show();
				} else {
					validationSuccess = true;
				}
			}
		}
		return validationSuccess;
	}

	private void showAlertToSaveInvitation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.save_invitaion_confirmation_msg));
		builder.setNegativeButton(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.setPositiveButton(getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveInvitation();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A new invitation is inserted, followed by each guest with a fresh guest id and this
	 * invitation's id. An existing invitation is updated; each guest is then inserted with a new
	 * id if isGuestAlreadyMapped reports its email as not yet stored for this invitation, and
	 * updated otherwise. Finishing the activity ends editing, so nothing after a save reads this
	 * fragment's state.
	 */
	private void saveInvitation() {
		if (isNewInvitation) {
			DBHandler.getInstance().insertObject(mInvitationItem, new DBHelper(), false);
			for (Guest guest : mGuestListAdapter.getAllItems()) {
				guest.setId(Guest.getNextGuestId());
				guest.setInvitationId(mInvitationItem.getId());
				DBHandler.getInstance().insertObject(guest, new DBHelper(), false);
			}
		} else {// Update
			DBHandler.getInstance().updateObject(mInvitationItem, false);
			for (Guest guest : mGuestListAdapter.getAllItems()) {
				guest.setInvitationId(mInvitationItem.getId());
				if (!DBHandler.getInstance().isGuestAlreadyMapped(guest.getGuestEmail(), guest.getInvitationId())) {
					guest.setId(Guest.getNextGuestId());
					guest.setInvitationId(mInvitationItem.getId());
					DBHandler.getInstance().insertObject(guest, new DBHelper(), false);
				} else {
					DBHandler.getInstance().updateObject(guest, false);
				}
			}
		}
		Toast.makeText(getActivity(), getResources().getString(R.string.event_saved_msg), Toast.LENGTH_LONG).show();
		getActivity().finish();
	}

	/**
	 * The start needs both the date and the from-time. The end is built from the same date field
	 * plus the to-time, so both times fall on one day and an end earlier than the start fails
	 * validation. A missing part stores an empty string.
	 */
	private void setupValues() {
		mInvitationItem.setEventName(mEventNameText.getText().toString());
		mInvitationItem.setVenue(mEventVenue.getText().toString());
		mInvitationItem.setInviteText(mInvitationCardTitle.getText().toString());
		if (!mEventDate.getText().toString().isEmpty() && !mEventFromTime.getText().toString().isEmpty()) {
			mInvitationItem.setEventFromDate(getCombinedDate(mEventDate.getText().toString(), mEventFromTime.getText()
					.toString()));
		} else {
			mInvitationItem.setEventFromDate("");
		}
		if (!mEventToTime.getText().toString().isEmpty()) {
			mInvitationItem.setEventToDate(getCombinedDate(mEventDate.getText().toString(), mEventToTime.getText()
					.toString()));
		} else {
			mInvitationItem.setEventToDate("");
		}
		// Integer.parseInt throws NumberFormatException if the stored user id string is not a
		// decimal integer.
		mInvitationItem.setUserId(Integer.parseInt(IListProperties.userId));
	}

	/**
	 * The date text and the time text are each converted back to the stored format and parsed on
	 * their own. The year, month and day come from the first, and the hour and minute come from
	 * the second. If a parse returns null, that part keeps the current date or time. For example,
	 * day D with 19:30 gives D at 19:30, formatted by getStringForDate.
	 */
	private String getCombinedDate(String dateString, String timeString) {
		Calendar datePart = Calendar.getInstance(TimeZone.getDefault());
		Calendar timePart = Calendar.getInstance(TimeZone.getDefault());
		Calendar combined = Calendar.getInstance(TimeZone.getDefault());
		Date day;
		day = StringUtil.getDateFromStringInOriginalFormat(StringUtil.convertDateToOriginal(dateString));
		if (day != null) {
			datePart.setTime(day);
		}
		day = StringUtil.getDateFromStringInOriginalFormat(StringUtil.convertTimeToOriginal(timeString));
		if (day != null) {
			timePart.setTime(day);
		}
		// The five-field set leaves seconds and milliseconds at the values from
		// Calendar.getInstance, which is the current clock.
		combined.set(datePart.get(Calendar.YEAR), datePart.get(Calendar.MONTH), datePart.get(Calendar.DAY_OF_MONTH),
				timePart.get(Calendar.HOUR_OF_DAY), timePart.get(Calendar.MINUTE));
		return StringUtil.getStringForDate(combined.getTime());
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout parameters are not applied.
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_invitation, null);
		mEventNameText = (EditText) rootView.findViewById(R.id.edit_invitation_txt_event_title_edit_invitaion);
		mEventVenue = (EditText) rootView.findViewById(R.id.edit_invitation_txt_venue_edit_invitaion);
		mEventDate = (EditText) rootView.findViewById(R.id.edit_invitation_txt_event_date_edit_invitaion);
		mEventFromTime = (EditText) rootView.findViewById(R.id.edit_invitation_txt_event_from_time_edit_invitaion);
		mEventToTime = (EditText) rootView.findViewById(R.id.edit_invitation_txt_event_to_time_edit_invitaion);
		mImagePager = (ImagePager) rootView.findViewById(R.id.card_template_pager);
		mInvitationCardTitle = (EditText) rootView
				.findViewById(R.id.edit_invitation_txt_greeting_title_edit_invitaion);
		mAddGuestImage = (ImageView) rootView.findViewById(R.id.edit_invitation_add_new_invitee_icon_edit_invitaion);
		mSetLocation = (ImageView) rootView.findViewById(R.id.edit_invitation_set_event_location_edit_invitaion);
		mGuestList = (ListView) rootView.findViewById(R.id.edit_invitation_event_guest_list_edit_invitaion);
		// The adapter starts empty. buildData and the add-guest dialog then change its getAllItems
		// list in place and call notifyDataSetChanged, and saveInvitation reads the same list.
		mGuestListAdapter = new EditCardListAdapter(getActivity(), new ArrayList<Guest>());
		mGuestList.setOnItemClickListener(this);
		mGuestList.setAdapter(mGuestListAdapter);
		((BaseFragmentActivity) getActivity()).updateTitle(getString(R.string.create_event));
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on the first onStart only, so what was typed and the guests added stay when the user
		// comes back from the map; it writes into the views, so it depends on onCreateView having
		// run first.
		if (mInvitationItem == null) {
			buildData();
		}
		// Templates and pager URLs are reloaded on every onStart. Templates with no offline image
		// URL leave a null entry, which displayImage declines to draw.
		imageLoader = new ImageLoader(getActivity());
		mTemplates = DBHandler.getInstance().getTemplatesArray();
		String[] imageURL = new String[mTemplates.size()];

		for (int i = 0; i < imageURL.length; i++) {
			Template template = mTemplates.get(i);
			if (template.getOfflineImageURL() != null && !template.getOfflineImageURL().isEmpty()) {
				imageURL[i] = template.getOfflineImageURL();
			}
		}
		mImagePager.setImagePagerListener(this);
		mImagePager.setImageUrls(imageURL);
		// A template id of 0 means none was chosen (new invitations are given 0), so the first
		// template becomes the default. Otherwise the pager moves to the page of the matching
		// template. The loop does not stop at the first match, so if ids repeat, the last matching
		// page wins.
		if (mInvitationItem.getTemplateId() == 0) {
			mInvitationItem.setTemplateId(mTemplates.get(0).getId());
		} else {
			for (int i = 0; i < mTemplates.size(); i++) {
				Template template = mTemplates.get(i);
				if (template.getId() == mInvitationItem.getTemplateId()) {
					mImagePager.setIndex(i);
				}
			}
		}
		mAddGuestImage.setOnClickListener(this);
		mSetLocation.setOnClickListener(this);
		mEventDate.setOnClickListener(this);
		mEventFromTime.setOnClickListener(this);
		mEventToTime.setOnClickListener(this);
	}

	private void buildData() {
		mInvitationItem = DataHelper.getInstance().sharedInvitation;
		if (mInvitationItem == null) {
			mInvitationItem = new Invitation();
			isNewInvitation = true;
			mInvitationItem.setId(Invitation.getNextInvitationId());
			mInvitationItem.setTemplateId(0);
		} else { // editMode
			mEventNameText.setText(mInvitationItem.getEventName());
			mInvitationCardTitle.setText(mInvitationItem.getInviteText());
			mEventVenue.setText(mInvitationItem.getVenue());
			populateGuestList(mInvitationItem.getEmailList());
			// The date and time fields are filled only when a start date was stored. Both times
			// are cut back out of the combined stored strings into display form.
			if (!mInvitationItem.getEventFromDate().isEmpty()) {
				mEventDate.setText(StringUtil.convertDate(mInvitationItem.getEventFromDate()));
				mEventFromTime.setText(StringUtil.convertTime(mInvitationItem.getEventFromDate()));
				mEventToTime.setText(StringUtil.convertTime(mInvitationItem.getEventToDate()));
			}
		}
	}

	/**
	 * Guests are read from the database by invitation id. The adapter's list is replaced only when
	 * at least one guest is found, so an empty or null result leaves it unchanged.
	 */
	private void populateGuestList(String emailList) {
		ArrayList<Guest> guests = DBHandler.getInstance().getGuestsArray(
				"invitationId", mInvitationItem.getId());
		if (guests != null && guests.size() > 0) {
			mGuestListAdapter.getAllItems().clear();
			mGuestListAdapter.getAllItems().addAll(guests);
			mGuestListAdapter.notifyDataSetChanged();
		}
	}

	private void hideSoftKeyBoard() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		// The add-guest icon is matched by its resource id, and the other views by their own ids.
		if (v.getId() == R.id.edit_invitation_add_new_invitee_icon_edit_invitaion) {
			showAddGuestDialog(null, null);
		} else if (v.getId() == mSetLocation.getId()) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			String venue = mEventVenue.getText().toString();
			// The typed venue goes to the map as the event_location_address extra. The result
			// comes back in onActivityResult, which does not check request code 1.
			if (venue != null && !venue.isEmpty()) {
				intent.putExtra("event_location_address", venue);
			}
			startActivityForResult(intent, 1);
		} else if (v.getId() == mEventFromTime.getId() || v.getId() == mEventToTime.getId()) {
			showTimePicker(v);
		} else if (v.getId() == mEventDate.getId()) {
			showDatePicker(v);
		}
	}

	/**
	 * The picker opens on the current date unless the field holds a stored date after the start of
	 * today.
	 */
	private void showDatePicker(final View v) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// The start of today is the earliest selectable date: the picker's calendar view holds today
		// at midnight, and a later minimum on the same day makes setMinDate throw. A stored date
		// earlier than that is not preselected, and the picker opens on today.
		Calendar today = Calendar.getInstance(TimeZone.getDefault());
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date newdate = today.getTime();
		if (!((EditText) v).getText().toString().isEmpty()) {
			Date previousdate = StringUtil.getDateFromStringInOriginalFormat(StringUtil.convertDateToOriginal(((EditText) v)
					.getText().toString()));
			if (previousdate.after(newdate)) {
				cal.setTime(previousdate);
			}
		}

		DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// A fresh Calendar keeps the current time of day, but only the date part survives
				// convertDate.
				Calendar cal =
						Calendar.getInstance(TimeZone.getDefault());
				cal.set(year, monthOfYear, dayOfMonth);
				((TextView) v).setText(StringUtil.convertDate(StringUtil.getStringForDate(cal.getTime())));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		picker.getDatePicker().setMinDate(newdate.getTime());
		picker.show();
	}

	/**
	 * The picker opens on the field's current time, or on the current clock time if the field is
	 * empty. The final false argument asks for a 12-hour picker rather than a 24-hour one.
	 */
	private void showTimePicker(final View v) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault()); 
		if (!((EditText) v).getText().toString().isEmpty()) {
			cal.setTime(StringUtil.getDateFromStringInOriginalFormat(StringUtil.convertTimeToOriginal(((EditText) v)
					.getText().toString())));
		}
		TimePickerDialog picker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				// Today's date is joined with the chosen time only so getStringForDate can format
				// it. convertTime then keeps just the time text.
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
						hourOfDay, minute);
				((TextView) v).setText(StringUtil.convertTime(StringUtil.getStringForDate(cal.getTime())));
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
		picker.show();
	}

	/**
	 * Each call inflates a new dialog and points mNewGuestName and mNewGuestEmailID at its views,
	 * so the OK listener reads the dialog currently shown. When validation fails, the dialog
	 * closes and is shown again with the typed values, letting the user correct them. A guest
	 * added here exists only in the adapter until saveInvitation writes it.
	 */
	private void showAddGuestDialog(String guestName, String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.add_guest_dialog_title));
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_guest, null);
		mNewGuestName = (EditText) rootView.findViewById(R.id.guest_name);
		if (guestName != null) {
			mNewGuestName.setText(guestName);
		}
		mNewGuestEmailID = (EditText) rootView.findViewById(R.id.guest_email);
		if (email != null) {
			mNewGuestEmailID.setText(email);
		}
		builder.setView(rootView);
		builder.setNegativeButton(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkGuestFieldValidation(mNewGuestName, mNewGuestEmailID)) {
					Guest guest = new Guest();
					guest.setGuestName(mNewGuestName.getText().toString());
					guest.setGuestEmail(mNewGuestEmailID.getText().toString());
					guest.setSelected(false);
					mGuestListAdapter.getAllItems().add(guest);
					mGuestListAdapter.notifyDataSetChanged();
				} else {
					showAddGuestDialog(mNewGuestName.getText().toString(), mNewGuestEmailID.getText().toString());
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks, in order, for a non-empty name, a non-empty email, and an email that matches
	 * Patterns.EMAIL_ADDRESS. Only the first failure's toast is shown.
	 */
	private boolean checkGuestFieldValidation(EditText newGuestName, EditText newGuestEmailID) {
		boolean validationSuccess = false;
		if (TextUtils.isEmpty(newGuestName.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.guest_name_empty_msg), Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(newGuestEmailID.getText().toString())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.email_empty_msg), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(newGuestEmailID.getText().toString())
				|| !Patterns.EMAIL_ADDRESS.matcher(newGuestEmailID.getText().toString()).matches()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.guest_email_empty_msg), Toast.LENGTH_LONG)
					.show();
		} else {
			validationSuccess = true;
		}
		return validationSuccess;
	}

	@Override
	public boolean displayImage(String url, ImageView imageView) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(UIUtils.getDrawable(getActivity(), url));
			result = true;
		}
		return result;
	}

	@Override
	public void onPageSelected(ImagePager pager, int index) {
		// Selecting or clicking a page both record that page's template on the invitation, relying
		// on mTemplates and the pager URLs having the same order.
		mInvitationItem.setTemplateId(mTemplates.get(index).getId());
	}

	@Override
	public void onPageClicked(ImagePager pager, int index) {
		mInvitationItem.setTemplateId(mTemplates.get(index).getId());
	}

	@Override
	public int getBackgroundColorId() {
		return Color.WHITE;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replaces the venue text, so cancelling the map keeps whatever was typed.
		if (resultCode == Activity.RESULT_OK) {
			mEventVenue.setText(data.getStringExtra("current_location_address"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
