/*
 * Shows a preview of the shared invitation card and shares a snapshot of it. onCreateView binds
 * the card's text and image views and keeps the root view. onStart fills those views from the
 * invitation held in the DataHelper singleton and picks the background from the stored templates.
 * Each share menu item first renders the root view into a PNG under external storage, then hands
 * that file to the Facebook or Twitter login activity or to an email chooser addressed to this
 * invitation's stored guests.
 */
package com.telvonix.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.activity.FBLoginActivity;
import com.telvonix.activity.InvitationActivity;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Guest;
import com.telvonix.model.Invitation;
import com.telvonix.model.Template;
import com.telvonix.social.TwitterWrapper;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FileUtils;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.StringUtil;
import com.telvonix.util.UIUtils;

import java.util.ArrayList;

public class PreviewCardFragment extends BaseFragment{
	private TextView mEventTitle,
	mEventVenueName,
	mEventVenueAddress,
	mEventDateTime,
	mInvitaionCardTitle;
	private ImageView mInvitaionCardBackground;
	private Invitation mInvitationItem;
	/**
	 * The whole inflated card layout, kept so getInvitationImage can render it to a bitmap.
	 */
	private View mRootView;
	private TwitterWrapper wrapper;
	private AlertDialog dialog;
	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view =  inflater.inflate(R.layout.fragment_preview_card, container,false);

		mEventTitle =  (TextView)view.findViewById(R.id.preview_card_txt_event_title);
		mEventVenueName =  (TextView)view.findViewById(R.id.preview_card_txt_event_venue_name);
		mEventVenueAddress =  (TextView)view.findViewById(R.id.preview_card_txt_event_venue_address);
		mEventDateTime =  (TextView)view.findViewById(R.id.preview_card_txt_event_date_time);
		mInvitaionCardTitle =  (TextView)view.findViewById(R.id.preview_card_txt_invitation_card_title);

		mInvitaionCardBackground  = (ImageView)view.findViewById(R.id.preview_card_screen);

		mRootView =view;
		((BaseFragmentActivity)getActivity()).updateTitle(getString(R.string.preview));

		return view;
	}

	@Override
	public void onStart() {
		// The invitation is shared through the DataHelper singleton; when none is set, a blank one
		// is created and stored back there, so this screen and later readers of sharedInvitation
		// work on the same object.
		mInvitationItem = DataHelper.getInstance().sharedInvitation;

		if(mInvitationItem==null)
		{
			DataHelper.getInstance().sharedInvitation = new Invitation();
			mInvitationItem = DataHelper.getInstance().sharedInvitation;	
		}

		mEventTitle.setText(mInvitationItem.getEventName());
		// The venue text before the first comma is taken as the venue name: "Hall A, 5 Main St"
		// shows "Hall A".
		mEventVenueName.setText(mInvitationItem.getVenue().split(",")[0]);
		mInvitaionCardTitle.setText(mInvitationItem.getInviteText());
		// With a comma present, the address is the venue with "name," removed, so the example
		// gives " 5 Main St" with its leading space; without a comma the address view is not set
		// here.
		if(mInvitationItem.getVenue().split(",").length>1){
			mEventVenueAddress.setText(mInvitationItem.getVenue().replace(mEventVenueName.getText().toString()+",",""));	
		}
		
		String dateString="";

		// The line reads "date time" from the start value, and " - time" from the end value is
		// appended only when a start value exists; the end value's date part is not shown.
		if (mInvitationItem.getEventFromDate() != null
				&& !mInvitationItem.getEventFromDate().isEmpty()) {
			dateString = dateString
					+ StringUtil.convertDate(mInvitationItem
							.getEventFromDate())+" "+ StringUtil.convertTime(mInvitationItem
									.getEventFromDate());

			if (mInvitationItem.getEventToDate() != null
					&& !mInvitationItem.getEventToDate().isEmpty()) {

				dateString = dateString+" - "+ StringUtil.convertTime(mInvitationItem
						.getEventToDate());
			}
		}

		mEventDateTime.setText(dateString);
		//get background
		ArrayList<Template> templates = DBHandler.getInstance().getTemplatesArray();

		imageLoader = new ImageLoader(getActivity());

		// The first template with a matching id and a non-null offline image sets the background;
		// if none matches, the layout's own background stays.
		for(Template template : templates)
		{
			if(template.getId() == mInvitationItem.getTemplateId())
			{
				if(template.getOfflineImageURL()!=null)
				{
					mInvitaionCardBackground.setImageDrawable(UIUtils.getDrawable(getActivity(), template.getOfflineImageURL()));
					break;
				}
			}
		}
		super.onStart();
	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_preview_invitation;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		getActivity().setTitle(getResources().getString(R.string.title_preview_card));
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean consumed = false;
		// Only the edit item marks the event consumed; the share items run their action but still
		// return false.
		if (item.getItemId() == R.id.action_edit_preview_card_fragment) {
			((InvitationActivity)getActivity()).showEditPage();
			consumed = true;
		}
		else if(item.getItemId() == R.id.facebook_share_invitation_card) {
			sendInvitationsViaFacbook(getInvitationImage());
		}
		else if(item.getItemId() == R.id.twitter_share_invitation_card){
			sendInvitaionViaTwitter(getInvitationImage());
		}
		else if(item.getItemId() == R.id.email_share_invitation_card) {
			sendInvitationsByMail(getInvitationImage());
		}
		return consumed;
	}

	/**
	 * Hands the snapshot's plain file path, not its URI, to FBLoginActivity under the "filepath"
	 * extra.
	 */
	private void sendInvitationsViaFacbook(Uri imageUri) {
		Intent i = new Intent(getActivity(), FBLoginActivity.class);
		i.putExtra("filepath", imageUri.getPath());
		startActivity(i);
	}


	private Uri getInvitationImage() {

		mRootView.setDrawingCacheEnabled(true);
		Bitmap bm = mRootView.getDrawingCache();

		String imagePath = FileUtils
				.saveBitmap(
						bm,
						Environment.getExternalStorageDirectory()
						+ "/.ilist/Invitation.png");

		return Uri.parse("file://" + imagePath);
	}


	/**
	 * Sends to the guest emails with the event name as subject, the invite text as body and the
	 * PNG attached, letting the user pick the app through a chooser.
	 */
	private void sendInvitationsByMail(Uri imageUri) {

		String[] guests=getGuestList();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		emailIntent.putExtra(Intent.EXTRA_EMAIL, guests);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mInvitationItem.getEventName());
		emailIntent.putExtra(Intent.EXTRA_TEXT, mInvitationItem.getInviteText());

		emailIntent.setType("image/png");

		emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));


	}

	/**
	 * Looks up guests whose invitationId equals this invitation's id and returns their emails in
	 * list order; a null or empty list gives an empty array, not null.
	 */
	private String[] getGuestList() {
		ArrayList<Guest> guests = DBHandler.getInstance().getGuestsArray("invitationId", mInvitationItem.getId());
		String [] result;
		if(guests == null || guests.size() == 0){
			result = new String[0];
		}else{
			result = new String[guests.size()];
			for(int i=0; i< result.length; i++){
				result[i] = guests.get(i).getGuestEmail();
			}
		}
		return result;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}


	/**
	 * Uses the same login activity as the Facebook path, told apart by the "twitter" flag, with
	 * the event name as the twitter_message extra.
	 */
	private void sendInvitaionViaTwitter(Uri imageUri) {
		Intent i = new Intent(getActivity(), FBLoginActivity.class);
		i.putExtra("filepath", imageUri.getPath());
		i.putExtra("twitter", true);
		i.putExtra("twitter_message", mInvitationItem.getEventName());
		startActivity(i);
	}
}
