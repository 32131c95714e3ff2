package com.telvonix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.EditInvitationFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.PreviewCardFragment;
import com.telvonix.lib.R;

/**
 * Shows the invitation in DataHelper.sharedInvitation, either as the edit form (extra
 * SHOW_EDIT_EVENT_PAGE true, also used for a new invitation) or as the preview card. The two
 * fragments switch between each other through showPreviewPage and showEditPage. The map result
 * for the venue reaches EditInvitationFragment through FragmentActivity's own onActivityResult.
 */
public class InvitationActivity extends BaseFragmentActivity implements BaseFragment.OnFragmentAttachedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_event);
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra("SHOW_EDIT_EVENT_PAGE", false)) {
				showEditPage();
			} else {
				showPreviewPage();
			}
		}
	}

	public void showPreviewPage() {
		switchFragment(new PreviewCardFragment());
	}

	public void showEditPage() {
		switchFragment(new EditInvitationFragment());
	}

	/**
	 * The new fragment owns the menu only once its view exists (onFragmentViewCreated), since both
	 * fragments read resources when their menu is inflated.
	 */
	private void switchFragment(IListFragment fragment) {
		fragment.setOnFragmentAttachedListener(this);
		currentFragment = null;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, (Fragment) fragment).commit();
		invalidateOptionsMenu();
	}

	@Override
	public void onFragmentAttached(IListFragment fragment) {

	}

	@Override
	public void onFragmentViewCreated(IListFragment fragment) {
		currentFragment = fragment;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		if (currentFragment != null) {
			int menuId = currentFragment.getMenuResourceId();
			if (menuId != 0) {
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (currentFragment != null && currentFragment.onOptionItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
