/*
 * Exercises the events screens end to end under Robolectric. Each test starts from
 * Host.newProcess, reaches Home through events(), and opens the drawer's Events entry. It then
 * drives the list, the edit page, the map screen and sharing through clicks, dialogs and menu
 * items. Events and guests are put straight into the DBHandler database, and HostGeocoder's queued
 * answers decide what address lookups return. Host.follow turns the newest started intent into the
 * next activity, and Host.settle runs queued main-looper work so each assertion sees the result of
 * the step before it.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telvonix.activity.FBLoginActivity;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.InvitationActivity;
import com.telvonix.activity.MapActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Guest;
import com.telvonix.model.Invitation;
import com.telvonix.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Events and invitation cards, from the drawer's Events entry: the list, creating and editing an
 * event, the venue on the map, and sending the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class EventsTest {

	/**
	 * A number of at most five digits added to event names and guest emails, so a text searched
	 * for on screen matches only the rows this test made, e.g. "Picnic 4821".
	 */
	private final String suffix = Long.toString(System.nanoTime() % 100000);

	@Before
	public void setUp() throws Exception {
		// The geocoder's queue is static, so it is emptied here and answers queued by one test
		// never reach the next.
		Host.newProcess();
		HostGeocoder.answers.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Running it after each test as well destroys this test's activities and lets its late
		// background work run out before anything else starts.
		Host.newProcess();
	}

	@Test
	public void eventsListCountsSavedEventsAddOpensTheEditPageAndARowItsCard() throws Exception {
		HomeActivity home = events();
		// No events exist yet at this point, so the list's footer counts zero.
		assertTrue(Host.texts(home).contains("Total 0 items"));
		// A card template whose picture is not downloaded yet is paged to like the others.
		Template template = new Template();
		// Takes the next template id so the new template cannot clash with one already stored.
		template.setId(Template.getNextTemplateId());
		// The picture URL points at the local server's port, so the card picture has to be fetched
		// and is not yet on the device when the pager reaches it.
		template.setImageURL("http://127.0.0.1:" + Host.PORT + "/images/card.png");
		DBHandler.getInstance().insertObject(template, null, false);
		shadowOf(home).clickMenuItem(R.id.add_new_event);
		InvitationActivity add = (InvitationActivity) Host.follow();
		assertNotNull(add.findViewById(R.id.edit_invitation_txt_event_title_edit_invitaion));
		// Presses next once per stored template, so the pager passes every one, including the
		// template added above; settling after each press lets that page's work finish before the
		// next press.
		for (int i = 0; i < DBHandler.getInstance().getTemplatesArray().size(); i++) {
			add.findViewById(R.id.image_next_button).performClick();
			Host.settle();
		}

		// The event is inserted directly, and reopening Events reloads the list so the footer
		// reads one item.
		DBHandler.getInstance().insertObject(invitation("Picnic " + suffix, "Park,2 Lake Rd"), null, false);
		openEvents(home);
		assertTrue(Host.texts(home).contains("Total 1 item"));
		// Tapping the row as a finger would opens the card screen for that event.
		Host.tapRow(home.findViewById(R.id.listPrepare), "Picnic " + suffix, false);
		InvitationActivity card = (InvitationActivity) Host.follow();
		List<String> texts = Host.texts(card);
		// The venue is stored as "Park,2 Lake Rd", and the card shows it as two texts split at the
		// comma.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Picnic " + suffix, "Park", "2 Lake Rd", "Bring a blanket")));

		// An event with no date yet, on a row that showed the picnic, shows no date.
		Invitation walk = invitation("Walk " + suffix, "Hill,1 Top Rd");
		// An event whose from date is null is the case the reused row below must show as blank.
		walk.setEventFromDate(null);
		DBHandler.getInstance().insertObject(walk, null, false);
		openEvents(home);
		// Host.reuse binds the row view that showed the picnic to the walk's position, as a
		// scrolled list would. The date and time texts are empty only if binding a null date
		// clears what the picnic left there.
		View row = Host.reuse((AbsListView) home.findViewById(R.id.listPrepare), "Picnic " + suffix, "Walk " + suffix);
		assertEquals("", ((TextView) row.findViewById(R.id.txtEventDate)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.txtEventTime)).getText().toString());
	}

	@Test
	public void createEventWithPickersGuestAndTemplatePreviewEditShareThenEditKeepsTheId() throws Exception {
		HomeActivity home = events();
		shadowOf(home).clickMenuItem(R.id.add_new_event);
		InvitationActivity edit = (InvitationActivity) Host.follow();
		String name = "Garden party " + suffix;
		type(edit, R.id.edit_invitation_txt_event_title_edit_invitaion, name);
		type(edit, R.id.edit_invitation_txt_greeting_title_edit_invitaion, "Come along");
		type(edit, R.id.edit_invitation_txt_venue_edit_invitaion, "Town Hall,1 Main St");
		// The picked date is always one day after the current day.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Clicking the date field opens a DatePickerDialog, which is then the latest dialog; its
		// positive button applies the date.
		edit.findViewById(R.id.edit_invitation_txt_event_date_edit_invitaion).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The event runs from 18:00 to 21:30.
		pickTime(edit, R.id.edit_invitation_txt_event_from_time_edit_invitaion, 18, 0);
		pickTime(edit, R.id.edit_invitation_txt_event_to_time_edit_invitaion, 21, 30);
		addGuest(edit, "Ann", "ann" + suffix + "@example.com");
		// One press of next moves the pager off the first template; the saved template id of 2
		// checked below depends on this single press.
		edit.findViewById(R.id.image_next_button).performClick();
		Host.settle();
		// Visiting the map and coming back without a pick must leave every typed field and the
		// guest as they were.
		toTheMapAndBack(edit);

		// The preview shows the card itself, with the venue split into its two lines.
		shadowOf(edit).clickMenuItem(R.id.action_preview_edit_invitation_fragment);
		Host.settle();
		assertTrue(Host.texts(edit).toString(), Host.texts(edit).containsAll(Arrays.asList(name, "Town Hall", "1 Main St", "Come along")));
		// Returning from the preview to the edit page must keep the title and the guest.
		shadowOf(edit).clickMenuItem(R.id.action_edit_preview_card_fragment);
		Host.settle();
		assertEquals(name, text(edit, R.id.edit_invitation_txt_event_title_edit_invitaion));
		assertTrue(Host.texts(edit).contains("Ann"));
		// Sharing first asks for confirmation in an AlertDialog. Tapping its OK button saves the
		// event, shows the saved toast and finishes the edit page.
		shadowOf(edit).clickMenuItem(R.id.action_share_edit_invitation_fragment);
		Host.settle();
		assertTrue(Host.tap(edit, edit.getString(android.R.string.ok)));
		assertEquals(edit.getString(R.string.event_saved_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		openEvents(home);
		assertTrue(Host.texts(home).containsAll(Arrays.asList("Total 1 item", name)));
		// Only one event exists, so index 0 is the one just saved.
		Invitation saved = DBHandler.getInstance().getEventInvitationsArray().get(0);
		assertEquals(2, saved.getTemplateId());
		List<Guest> guests = DBHandler.getInstance().getGuestsArray("invitationId", saved.getId());
		assertEquals("ann" + suffix + "@example.com", guests.get(0).getGuestEmail());

		// Reopening the saved event and sharing it again must update the same row: still one event
		// with the same id and the new title, and the one guest not added twice.
		Host.tapRow(home.findViewById(R.id.listPrepare), name, false);
		InvitationActivity card = (InvitationActivity) Host.follow();
		shadowOf(card).clickMenuItem(R.id.action_edit_preview_card_fragment);
		Host.settle();
		type(card, R.id.edit_invitation_txt_event_title_edit_invitaion, name + " II");
		toTheMapAndBack(card);
		shadowOf(card).clickMenuItem(R.id.action_share_edit_invitation_fragment);
		Host.settle();
		assertTrue(Host.tap(card, card.getString(android.R.string.ok)));
		List<Invitation> all = DBHandler.getInstance().getEventInvitationsArray();
		assertEquals(1, all.size());
		assertEquals(saved.getId(), all.get(0).getId());
		assertEquals(name + " II", all.get(0).getEventName());
		assertEquals(1, DBHandler.getInstance().getGuestsArray("invitationId", saved.getId()).size());
	}

	@Test
	public void guestNeedsANameAndAValidEmail() throws Exception {
		HomeActivity home = events();
		shadowOf(home).clickMenuItem(R.id.add_new_event);
		InvitationActivity edit = (InvitationActivity) Host.follow();
		// A guest with an empty name is refused with its own toast.
		addGuest(edit, "", "bob@example.com");
		assertEquals(edit.getString(R.string.guest_name_empty_msg), ShadowToast.getTextOfLatestToast());
		// An empty email is refused with a different toast from a malformed one.
		addGuest(edit, "Bob", "");
		assertEquals(edit.getString(R.string.email_empty_msg), ShadowToast.getTextOfLatestToast());
		// An email with no "@" form is refused with the third toast.
		addGuest(edit, "Bob", "bob-at-example");
		assertEquals(edit.getString(R.string.guest_email_empty_msg), ShadowToast.getTextOfLatestToast());
		// The dialog opens again with what was typed.
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals("bob-at-example", ((EditText) again.findViewById(R.id.guest_email)).getText().toString());
		// After the three refusals, no guest has reached the guest list.
		assertEquals(0, ((ListView) edit.findViewById(R.id.edit_invitation_event_guest_list_edit_invitaion)).getCount());
	}

	@Test
	public void venueIsLocatedOnTheMapAndCurrentLocationReturnsItsAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and fine location granted, so the map screen can ask for location
		// updates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The first queued answer is what the geocoder returns when the typed venue is looked up
		// by name.
		HostGeocoder.answers.add(address(51.5074, -0.1278, "1 Main St", "London"));
		HomeActivity home = events();
		shadowOf(home).clickMenuItem(R.id.add_new_event);
		InvitationActivity edit = (InvitationActivity) Host.follow();
		type(edit, R.id.edit_invitation_txt_venue_edit_invitaion, "Town Hall, London");
		edit.findViewById(R.id.edit_invitation_set_event_location_edit_invitaion).performClick();
		MapActivity map = (MapActivity) Host.follow();
		// The typed venue reaches the map screen as an intent extra.
		assertEquals("Town Hall, London", map.getIntent().getStringExtra("event_location_address"));
		// Two seconds of clock time let the delayed lookup run. The geocoder records whether a
		// name lookup ran on the main thread, and here it must not.
		later(2000);
		assertFalse(HostGeocoder.nameLookupOnMainThread);
		// Leaving the map and coming back keeps its one map.
		Host.controller(map).pause().stop().restart().resume();
		later(2000);
		// After the restart only one SupportMapFragment, and so one map, may be present.
		assertEquals(1, maps(map).size());
		GoogleMap googleMap = maps(map).get(0);
		Marker marker = googleMap.getMarkers().get(0);
		// The marker sits at the geocoded latitude, while its snippet keeps the venue text as
		// typed.
		assertEquals(51.5074, marker.getPosition().latitude, 1e-6);
		assertEquals("Town Hall, London", marker.getSnippet());

		// Swaps the queued answer, so the reverse lookup for the simulated GPS fix returns the
		// second address.
		HostGeocoder.answers.clear();
		HostGeocoder.answers.add(address(48.8584, 2.2945, "5 Avenue Anatole France", "Paris"));
		shadowOf(map).clickMenuItem(R.id.action_current_location);
		// The fix carries the current time, so it is a fresh reading.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8584);
		here.setLongitude(2.2945);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		// One second of real settling lets the location update arrive, then two seconds of clock
		// time let the delayed lookup run.
		Host.settle(1000);
		later(2000);
		marker = googleMap.getMarkers().get(0);
		assertEquals(48.8584, marker.getPosition().latitude, 1e-6);
		// Clicking the info window hands the address back: the map screen finishes with RESULT_OK.
		View window = googleMap.performInfoWindowClick(marker);
		assertEquals(marker.getSnippet(), ((TextView) window.findViewById(R.id.marker_text)).getText().toString());
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The edit page is given the map screen's result by hand, paired with the request it
		// started, since the map activity here is not driven back by the system.
		shadowOf(edit).receiveResult(shadowOf(edit).peekNextStartedActivityForResult().intent,
				shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The venue field receives the address lines followed by the country name, joined with ",
		// ".
		assertEquals("5 Avenue Anatole France, Paris, France", text(edit, R.id.edit_invitation_txt_venue_edit_invitaion));
	}

	@Test
	public void withoutGpsTheMapSaysSoAndLeavingItBeforeItClosesIsFine() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, opening the map screen toasts the location-settings message.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = events();
		shadowOf(home).clickMenuItem(R.id.add_new_event);
		Host.follow().findViewById(R.id.edit_invitation_set_event_location_edit_invitaion).performClick();
		MapActivity map = (MapActivity) Host.follow();
		assertEquals(map.getString(R.string.location_settings_not_available), ShadowToast.getTextOfLatestToast());
		// The map is left and destroyed before its delayed work is due. Advancing the clock then
		// runs that work against a gone screen, and nothing may throw.
		map.onBackPressed();
		Host.controller(map).pause().stop().destroy();
		later(2000);
	}

	@Test
	public void cardIsSentByEmailToTheGuestsAndToFacebookWithItsPicture() throws Exception {
		HomeActivity home = events();
		Invitation party = invitation("Dinner " + suffix, "Bistro,3 High St");
		DBHandler.getInstance().insertObject(party, null, false);
		// The guest is linked to the event by its invitation id, so the guest becomes the email
		// recipient.
		Guest guest = new Guest();
		guest.setId(Guest.getNextGuestId());
		guest.setInvitationId(party.getId());
		guest.setGuestName("Cy");
		guest.setGuestEmail("cy" + suffix + "@example.com");
		DBHandler.getInstance().insertObject(guest, null, false);
		openEvents(home);
		Host.tapRow(home.findViewById(R.id.listPrepare), "Dinner " + suffix, false);
		InvitationActivity card = (InvitationActivity) Host.follow();

		shadowOf(card).clickMenuItem(R.id.email_share_invitation_card);
		// The email menu item starts a chooser, and the send intent it offers sits in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Dinner " + suffix, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The recipients are exactly the event's one guest email.
		assertEquals(Arrays.asList("cy" + suffix + "@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached card picture must be a real file with content on disk.
		assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);

		// The other share item starts FBLoginActivity with the path of the same picture file.
		shadowOf(card).clickMenuItem(R.id.facebook_share_invitation_card);
		Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBLoginActivity.class.getName(), facebook.getComponent().getClassName());
		assertEquals(picture.getPath(), facebook.getStringExtra("filepath"));
	}

	/**
	 * Builds one geocoder answer with two address lines and a locality. The country name is picked
	 * from the city, so a venue text built from it ends with a country.
	 */
	private static Address address(double latitude, double longitude, String street, String city) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setAddressLine(0, street);
		address.setAddressLine(1, city);
		address.setLocality(city);
		address.setCountryName(city.equals("Paris") ? "France" : "United Kingdom");
		return address;
	}

	/**
	 * From the app's start to the login screen, then Home as "Continue as Guest" opens it (that
	 * step, with its server call, is GuestHomeTest's), and the drawer's Events entry.
	 */
	private static HomeActivity events() throws Exception {
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// The first follow gives the tutorial, whose Skip text is tapped. The next follow launches
		// the login screen, which is then left alone.
		Host.tap(Host.follow(), "Skip");
		Host.follow();
		// Home is launched here with an empty intent, not through the guest button.
		HomeActivity home = Host.launch(HomeActivity.class, new Intent());
		openEvents(home);
		return home;
	}

	private static void openEvents(HomeActivity home) {
		// Clicks the first drawer row whose text contains "Events"; settling lets the fragment
		// swap run.
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).clickFirstItemContainingText("Events");
		Host.settle();
	}

	/**
	 * An unsaved event with the next free id, from and to times in the stored date format,
	 * template 1, and user id -1. That user id matches the one newProcess sets in IListProperties.
	 */
	private Invitation invitation(String name, String venue) {
		Invitation invitation = new Invitation();
		invitation.setId(Invitation.getNextInvitationId());
		invitation.setEventName(name);
		invitation.setVenue(venue);
		invitation.setInviteText("Bring a blanket");
		invitation.setEventFromDate("2030-06-01T12.00.00");
		invitation.setEventToDate("2030-06-01T16.00.00");
		invitation.setTemplateId(1);
		invitation.setUserId(-1);
		return invitation;
	}


	/**
	 * Sets the text directly, with no focus change or key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the field opens a TimePickerDialog, which is the latest dialog; its positive button
	 * applies the time.
	 */
	private static void pickTime(Activity activity, int field, int hour, int minute) {
		activity.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Opens the add-guest dialog, fills both fields and presses its positive button. Settling lets
	 * the resulting toast or list change show.
	 */
	private static void addGuest(Activity activity, String name, String email) {
		activity.findViewById(R.id.edit_invitation_add_new_invitee_icon_edit_invitaion).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.guest_name)).setText(name);
		((EditText) dialog.findViewById(R.id.guest_email)).setText(email);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	/** The maps of the map screen. */
	private static List<GoogleMap> maps(MapActivity map) {
		List<GoogleMap> maps = new ArrayList<GoogleMap>();
		// Only SupportMapFragment instances are counted, so a second map made by the restart would
		// make the list two long.
		for (android.support.v4.app.Fragment fragment : map.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SupportMapFragment) {
				maps.add(((SupportMapFragment) fragment).getMap());
			}
		}
		return maps;
	}

	/** Opens the map screen to set the venue, and comes back from it without picking one. */
	private static void toTheMapAndBack(Activity edit) {
		// The click starts the map screen, but it is never followed. The lifecycle calls imitate
		// the edit page being covered and then shown again.
		edit.findViewById(R.id.edit_invitation_set_event_location_edit_invitaion).performClick();
		Host.controller(edit).pause().stop().restart().resume();
		Host.settle();
	}

	/** Lets the time pass, then runs what became due. */
	private static void later(long millis) {
		// Advances Robolectric's clock so delayed messages become due; settling then runs them.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		Host.settle();
	}
}
