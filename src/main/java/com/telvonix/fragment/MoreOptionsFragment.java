/*
 * Builds the "more options" list from resource arrays and acts on taps by row position: sharing by
 * email, opening the store page, emailing feedback or support with the user name and app version,
 * opening the tutorial, or, for any other row, opening an information screen told which row was
 * chosen. onCreateView binds the list, onViewCreated fills it, and onItemClick relies on the rows
 * in the resource arrays lining up with the position constants below.
 */
package com.telvonix.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.activity.FeedbackInformationActivity;
import com.telvonix.activity.TutorialScreenActivity;
import com.telvonix.adapter.MoreOptionsAdapter;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ProfileManager;

import java.util.ArrayList;

public class MoreOptionsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = MoreOptionsFragment.class.getSimpleName();
	/**
	 * These are row positions in more_options, not ids, so reordering that array changes which
	 * action a row runs. Position 4 has no constant and falls to the default branch.
	 */
	private static final int TELL_AS_FRIEND = 0;
	private static final int RATE_US = 1;
	private static final int SEND_FEEDBACK = 2;
	private static final int QUICK_GUIDE = 3;
	private static final int EMAIL_SUPPORT = 5;

	private ListView mMoreOptionsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_more_options,
				container, false);
		mMoreOptionsListView = (ListView) view
				.findViewById(R.id.more_options_list);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadOptions();
	}

	/**
	 * Pairs each title with the drawable at the same index of more_options_images, using -1 when
	 * there is none, so both arrays must keep the same order. Section headers come from two
	 * parallel arrays: header i goes at the position in entry i, so the positions array must not
	 * be longer than the titles array, or the loop throws.
	 */
	private void loadOptions() {
		ArrayList<TextImageModel> options = new ArrayList<TextImageModel>();
		String[] optionsArray = getResources().getStringArray(
				R.array.more_options);
		final TypedArray imgs = getResources().obtainTypedArray(
				R.array.more_options_images);
		for (int i = 0; i < optionsArray.length; i++) {
			TextImageModel option = new TextImageModel();
			option.setTitle(optionsArray[i]);
			option.setResourceId(imgs.getResourceId(i, -1));
			options.add(option);
		}
		MoreOptionsAdapter adapter = new MoreOptionsAdapter(getActivity(),
				options);

		// Set section header titles
		String[] sectionHeaderTitles = getResources().getStringArray(
				R.array.more_options_section_headers);
		int[] position = getResources().getIntArray(
				R.array.more_options_section_headers_position);

		for (int i = 0; i < position.length; i++) {
			adapter.setSectionHeaderAt(position[i], sectionHeaderTitles[i]);
		}

		mMoreOptionsListView.setOnItemClickListener(this);
		mMoreOptionsListView.setAdapter(adapter);
	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerVisible) {

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		Log.d(TAG,
				"Selected More Option: " + getResources().getStringArray(R.array.more_options)[position]);
		// Fallback kept only if the package manager cannot find this package; otherwise the
		// installed version name replaces it.
		String appVersion = "4.0.0";
		Intent intent;
		
		switch (position) {

		case TELL_AS_FRIEND:
			// The recipient is empty, so the user chooses one in the mail app.
			showEmail(getString(R.string.tell_friend_content), "",
					getString(R.string.tell_friend_sub));
			break;
		case RATE_US:

			Intent rateUsIntent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme opens the store page for IListProperties.packagename; if no
			// installed app handles it, startActivity throws ActivityNotFoundException.
			rateUsIntent.setData(Uri.parse("market://details?id="
					+IListProperties.packagename));
			startActivity(rateUsIntent);
			break;
		case SEND_FEEDBACK:
			try {
				appVersion = getActivity().getPackageManager().getPackageInfo(
						getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The message is content_1, the account user name, a newline, content_2 and then the
			// version with nothing between them; for example, a version name of 4.1 makes the text
			// end with content_2 followed directly by 4.1.
			String feedbackMsg = getString(R.string.send_feedback_content_1)
					+ ProfileManager.getInstance(getActivity())
							.getAccountInfo().getUserName() + "\n"
					+ getString(R.string.send_feedback_content_2) + "" +appVersion;
			showEmail(feedbackMsg, getString(R.string.support_email),
					getString(R.string.send_feedback_sub));
			break;
		case QUICK_GUIDE:
			intent = new Intent(getActivity(), TutorialScreenActivity.class);
			intent.putExtra("isFromMoreScreen", true);
			startActivity(intent);
			break;
		case EMAIL_SUPPORT:
			// Builds the same message, recipient and subject as SEND_FEEDBACK, so both rows send
			// identical emails.
			String appVersion1 = "4.0.0";
			try {
				appVersion1 = getActivity().getPackageManager().getPackageInfo(
						getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String feedbackMsg1 = getString(R.string.send_feedback_content_1)
					+ ProfileManager.getInstance(getActivity())
							.getAccountInfo().getUserName() + "\n"
					+ getString(R.string.send_feedback_content_2) + ""
					+ appVersion1;
			showEmail(feedbackMsg1, getString(R.string.support_email),
					getString(R.string.send_feedback_sub));
			break;
		default:
			// Launch Feedback information page with the selected option.
			intent = new Intent(getActivity(), FeedbackInformationActivity.class);
			// The extra carries the raw row position, not an id.
			intent.putExtra("select_more_option", position);
			startActivity(intent);

			break;
		}
	}

	/**
	 * Wraps an ACTION_SEND intent in a chooser so the user picks the mail app; the recipient goes
	 * in an array because EXTRA_EMAIL takes String[].
	 */
	private void showEmail(String content, String email, String emailSubject) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
