/*
 * Robolectric tests that drive the home screen's own-list section through its real UI and check it
 * by reading the screen back as a flat list of texts from Host.texts. Each test registers a user
 * against the local server or enters as a guest, then opens the list form from the addNew menu
 * item. submit fills that form and reports the alert's message or null, and longPress and
 * tapAction reach the contextual action bar. Most checks locate a text by its offset from the My
 * List header. Host.newProcess runs both before and after every test, so no state from one test
 * reaches the next.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.ProductListActivity;
import com.telvonix.fragment.CategoryFragment;
import com.telvonix.lib.R;
import com.telvonix.util.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** My List on the home screen: sections and counts, add, copy, edit, delete, open. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		Host.newProcess();
	}

	@Test
	public void addListChecksNameAndDescriptionThenShowsItUnderMyList() throws Exception {
		Activity home = register();
		Dialog form = addListForm(home);
		// The same form is reused for every submit: a validation alert leaves it open, and submit
		// dismisses the alert with OK, so the next try types into the same fields.
		assertEquals("Enter  List name", submit(home, form, "", ""));
		// repeat('n', 31) is one character over the 30-character name limit; 161 description
		// characters are likewise one over 160.
		assertEquals("List name should not exceed 30 characters", submit(home, form, repeat('n', 31), ""));
		assertEquals("Description should not exceed 160 characters", submit(home, form, "Hardware", repeat('d', 161)));
		// A valid pair raises no alert, so submit returns null and the form has closed.
		assertEquals(null, submit(home, form, "Hardware", "Nails and glue"));
		assertFalse(form.isShowing());

		// Sections in order: mine (name, description, date, time, item count), then the defaults.
		List<String> texts = Host.texts(home);
		// Worked offsets: if My List sits at index 4, the name is at 5, the description at 6, the
		// item count at 9 and the Default List header at 10.
		int mine = texts.indexOf("My List");
		assertEquals(Arrays.asList("Hardware", "Nails and glue"), texts.subList(mine + 1, mine + 3));
		assertEquals("0", texts.get(mine + 5));
		assertEquals("Default List", texts.get(mine + 6));
		assertTrue(texts.indexOf("Groceries") > mine + 6);
	}

	@Test
	public void duplicateNameShowsTheAlert() throws Exception {
		Activity home = register();
		submit(home, addListForm(home), "Hardware", "");
		Dialog form = addListForm(home);
		// The second add is refused by name alone, whatever its description, and only one row
		// carries the name afterwards.
		assertEquals("You already have a list named 'Hardware'.", submit(home, form, "Hardware", "again"));
		assertEquals(1, Host.texts(home).stream().filter("Hardware"::equals).count());
	}

	@Test
	public void copyEditAndDeleteFromTheLongPressMenu() throws Exception {
		Activity home = register();
		// A default list offers only Copy; the copy takes the list's three items.
		longPress(home, "Groceries");
		tapAction(home, "Copy");
		// Copy opens the same list form, prefilled with the source list's name, which submit then
		// overwrites.
		Dialog form = (Dialog) ShadowDialog.getLatestDialog();
		assertEquals("Groceries", ((EditText) form.findViewById(R.id.txtListName)).getText().toString());
		submit(home, form, "My groceries", "Copied");
		List<String> texts = Host.texts(home);
		assertEquals("My List", texts.get(texts.indexOf("My groceries") - 1));
		// The copy's item count shows 3, where a new empty list shows 0.
		assertTrue(texts.contains("3"));

		longPress(home, "My groceries");
		tapAction(home, "Edit");
		submit(home, (Dialog) ShadowDialog.getLatestDialog(), "Our groceries", "Edited");
		assertTrue(Host.texts(home).contains("Our groceries"));
		assertFalse(Host.texts(home).contains("My groceries"));

		longPress(home, "Our groceries");
		tapAction(home, "Delete");
		// Delete asks first; the list stays until OK in that confirmation is tapped.
		assertTrue(Host.texts(home).contains("Are you sure you want to delete this list?"));
		Host.tap(home, "OK");
		assertFalse(Host.texts(home).contains("Our groceries"));
		// With its only list gone, the My List header is no longer shown.
		assertFalse(Host.texts(home).contains("My List"));
	}

	@Test
	public void tappingAListOpensItsProductList() throws Exception {
		Activity home = register();
		// Home resumed again (as after another screen) still takes each refresh once.
		Host.controller(home).pause().resume();
		// Counting the receivers registered for the refresh action after pause and resume checks
		// that resuming adds no second one, which would refresh twice.
		assertEquals(1, shadowOf(home.getApplication()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.getIntentFilter().hasAction("com.telvonix.action.resfresh.list")).count());
		// false makes this a plain tap; longPress passes true for the same row lookup.
		Host.tapRow(home.findViewById(R.id.list), "Party", false);
		Activity products = Host.follow();
		assertTrue(products instanceof ProductListActivity);
		// The opened list is handed over through DataHelper's shared object, so the name there
		// must match the tapped row.
		assertEquals("Party", DataHelper.getInstance().sharedListObject.getName());
		assertTrue(Host.texts(products).contains("Juice"));

		// A rotation keeps the one list on screen.
		products = Host.controller(products).recreate().get();
		Host.settle();
		// After recreate the container holds exactly one child, so the list screen is not added a
		// second time.
		assertEquals(1, ((ViewGroup) products.findViewById(R.id.container)).getChildCount());
		assertTrue(Host.texts(products).contains("Juice"));
	}

	@Test
	public void aGuestAddsAListToo() throws Exception {
		Host.startServer();
		Activity login = Host.firstLaunch();
		login.findViewById(R.id.btn_guest).performClick();
		Host.settle(1000);
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);
		submit(home, addListForm(home), "Picnic", "");
		List<String> texts = Host.texts(home);
		assertEquals("My List", texts.get(texts.indexOf("Picnic") - 1));
	}

	/** Registers a fresh user through the app's first start and register form; returns home. */
	static Activity register() throws Exception {
		Host.startServer();
		// The name is u plus the first eight characters of a random UUID, e.g. u3f2a9c1b, so each
		// call registers a name not used before.
		return Host.register("u" + UUID.randomUUID().toString().substring(0, 8));
	}

	static Dialog addListForm(Activity home) {
		shadowOf(home).clickMenuItem(R.id.addNew);
		Host.settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the list form and taps OK; returns the alert's message, or null when none shows. */
	static String submit(Activity home, Dialog form, String name, String description) {
		((EditText) form.findViewById(R.id.txtListName)).setText(name);
		((EditText) form.findViewById(R.id.txtDescription)).setText(description);
		form.findViewById(R.id.btnOk).performClick();
		Host.settle();
		Dialog alert = ShadowDialog.getLatestDialog();
		// If no new dialog appeared, the latest one is still the form itself; an alert already
		// gone also counts as none.
		if (alert == form || !alert.isShowing()) {
			return null;
		}
		String message = shadowOf((android.app.AlertDialog) alert).getMessage().toString();
		Host.tap(home, "OK");
		return message;
	}

	static void longPress(Activity home, String name) {
		Host.tapRow(home.findViewById(R.id.list), name, true);
	}


	/**
	 * Taps an item of the contextual action bar, found by its title. Items that don't fit the
	 * bar sit in its overflow menu, so the item is invoked through the action mode's menu.
	 */
	static void tapAction(Activity home, String title) throws Exception {
		// The lists live in the fragment in frame_container; its private actionMode field, set by
		// the long press, is read through reflection to reach the action menu.
		Fragment lists = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_container);
		Field field = CategoryFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		Menu menu = ((ActionMode) field.get(lists)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				// Invoking the item by id runs its action even when it sits in the overflow and
				// has no visible view.
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
				Host.settle();
				return;
			}
		}
		// Reaching here means no item had this title, so the test fails naming the missing action.
		throw new AssertionError(title + " is not in the action bar");
	}

	private static String repeat(char c, int n) {
		// A new char array holds only '\0', so replacing that char gives n copies of c;
		// repeat('d', 3) is "ddd".
		return new String(new char[n]).replace('\0', c);
	}
}
