package com.telvonix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * fragments switch between each other through showPreviewPage and showEditPage; the edit page is
 * only hidden under the card, never dropped. The map result for the venue reaches
 * EditInvitationFragment through FragmentActivity's own onActivityResult.
 */
public class InvitationActivity extends BaseFragmentActivity implements BaseFragment.OnFragmentAttachedListener {

	private static final String EDIT_PAGE = "edit page";
	private static final String PREVIEW_PAGE = "preview page";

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
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment edit = manager.findFragmentByTag(EDIT_PAGE);
		if (edit != null) {
			// The edit page stays under the card, so going back finds what was typed, the guests
			// added and whether the event is new.
			transaction.hide(edit);
		}
		PreviewCardFragment preview = new PreviewCardFragment();
		preview.setOnFragmentAttachedListener(this);
		currentFragment = null;
		transaction.add(R.id.container, preview, PREVIEW_PAGE).commit();
		invalidateOptionsMenu();
	}

	public void showEditPage() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment preview = manager.findFragmentByTag(PREVIEW_PAGE);
		if (preview != null) {
			transaction.remove(preview);
		}
		Fragment edit = manager.findFragmentByTag(EDIT_PAGE);
		if (edit == null) {
			EditInvitationFragment page = new EditInvitationFragment();
			page.setOnFragmentAttachedListener(this);
			currentFragment = null;
			transaction.add(R.id.container, page, EDIT_PAGE);
		} else {
			transaction.show(edit);
			currentFragment = (IListFragment) edit;
			updateTitle(getString(R.string.create_event));
		}
		transaction.commit();
		invalidateOptionsMenu();
	}

	/**
	 * The new fragment owns the menu only once its view exists (onFragmentViewCreated), since both
	 * fragments read resources when their menu is inflated.
	 */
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
