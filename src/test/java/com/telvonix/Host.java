/*
 * Shared harness for AppStart and the tests. It starts the local server when none answers, and
 * plays the system's part: binding UpdateService, starting requested activities and driving
 * lifecycles. It also runs the main looper and the AsyncTask pool until work settles, and reads or
 * taps what is on screen by its text. Every launched activity's controller goes into one static
 * list, so controller() can find it and newProcess() can destroy it. Because static state survives
 * between tests, newProcess runs first, then startServer, launch, and follow, tap or settle.
 */
package com.telvonix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvidex.database.DatabaseManager;
import com.squareup.otto.Bus;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.lib.R;
import com.telvonix.service.UpdateService;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ProfileManager;
import com.telvonix.stub.IListServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part under Robolectric, for the start command and the tests: the server stand-in,
 * the UpdateService binding, following started activities, running the main looper, and
 * reading the screen a user would see.
 */
public class Host {

	/**
	 * Tests also build URLs on this port for pictures served by the local server.
	 */
	public static final int PORT = 8765;
	/**
	 * Grows with every launch and follow, and is emptied only by newProcess.
	 */
	private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/**
	 * Starts the server stand-in, with its data in a new folder, whenever nothing answers on the
	 * port: the test JVM of another build that served it may have ended.
	 */
	public static void startServer() throws Exception {
		// A successful connect means a server already answers; the socket is closed and nothing is
		// started.
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			return;
		} catch (ConnectException e) {
			try {
				// Each new server gets a new temporary folder, so its data starts empty.
				new IListServer(Files.createTempDirectory("ilist-server").toFile()).start(PORT);
			} catch (BindException taken) {
				// Another test JVM started one meanwhile.
			}
		}
	}

	/** Hands bindService the binder of a created UpdateService, as the system would. */
	public static void bindUpdateService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created and its binder registered for its component, so a bindService
		// call from the app connects to this instance.
		UpdateService service = Robolectric.setupService(UpdateService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, UpdateService.class), service.onBind(new Intent()));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Bound before every launch, since an activity may bind during its setup.
		bindUpdateService();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		// setup drives the activity through create, start and resume to visible, and settling then
		// runs the work it posted.
		T activity = controller.setup().get();
		settle();
		return activity;
	}

	/** The controller of a launched activity, to pause, resume or recreate it as the system would (a rotation). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller(T activity) {
		// Matched by identity; an activity not started through launch throws.
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				return (ActivityController<T>) controller;
			}
		}
		throw new IllegalArgumentException("not launched: " + activity);
	}

	/**
	 * A new process for the next test: the activities of the last one are destroyed, and the
	 * app's process-wide singletons are dropped, since Robolectric keeps loaded classes.
	 */
	public static void newProcess() throws Exception {
		// Leftover work may throw when it reaches screens that are gone. Each try goes on running
		// the queue, and after ten failures the reset carries on regardless.
		for (int i = 0; i < 10; i++) {
			try {
				settle(0);
				break;
			} catch (RuntimeException e) {
				// The last test's background work, posted late to screens that are gone.
			}
		}
		for (ActivityController<?> controller : controllers) {
			try {
				// Each activity is paused, stopped and destroyed in the order the system uses.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Already finished and destroyed.
			}
		}
		controllers.clear();
		// Activities whose destroy failed stay on the bus; a new process has none registered.
		for (String name : new String[] {"handlersByType", "producersByType"}) {
			// Clears the private maps of handlers and producers on the one shared bus instance.
			Field field = Bus.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(BusProvider.getBusInstance())).clear();
		}
		// Nulls every static field whose type is its own class, so none of these classes holds an
		// instance of itself afterwards.
		for (Class<?> type : new Class<?>[] {AppPreferences.class, DatabaseManager.class, DataHelper.class, ProfileManager.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// Back to a guest with user id -1, no cookie and no scans counted.
		IListProperties.userId = "-1";
		IListProperties.guestUser = true;
		IListProperties.cookie = null;
		IListProperties.scanCount = 0;
	}

	/** Starts the activity that the app asked for last, if any, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow() throws Exception {
		// The newest started intent is the one launched.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The remaining older intents are drained, so a later follow never launches them.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// Older requests, covered by the newest.
		}
		// Returns null when nothing was started, or when the intent names no component, such as a
		// chooser.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** First launch, tutorial skipped: the login screen. */
	static Activity firstLaunch() throws Exception {
		// The splash screen starts the tutorial, and its skip view leads to the login screen.
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity tutorial = follow();
		tutorial.findViewById(R.id.skipToLogin).performClick();
		return follow();
	}

	/** A new account, user@mail.example, registered through the register form on a first launch: the home screen. */
	static Activity register(String user) throws Exception {
		// Both password fields get the same value, and the email is built from the user name.
		Activity login = firstLaunch();
		login.findViewById(R.id.btn_register).performClick();
		settle();
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.email)).setText(user + "@mail.example");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		((EditText) login.findViewById(R.id.rePassword)).setText("secret1");
		login.findViewById(R.id.register).performClick();
		// 1.5 seconds let the server reply. A dialog with "OK" then shows, and another 1.5 seconds
		// after tapping it let Home be started.
		settle(1500);
		tap(login, "OK");
		settle(1500);
		Activity home = follow();
		assertTrue(home instanceof HomeActivity);
		return home;
	}

	/**
	 * Runs the main looper and lets background work post back, for at least the given time and
	 * until the background threads are idle (20 s more at most). Tasks are run one by one, since
	 * a view that re-posts itself at once would keep idle() busy.
	 */
	public static void settle(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The loop runs at least until end. Past that it keeps going only while the pool has
		// active or queued tasks, and for 20 seconds more at most.
		long end = System.currentTimeMillis() + millis;
		long last = end + 20000;
		do {
			// Runs tasks one at a time while one is scheduled within 600 ms of the looper's clock,
			// at most 500 per pass; a next time of 0 means nothing is scheduled. With the default
			// 300 ms, passes repeat about every 20 ms of real time for at least 300 ms.
			for (int i = 0; i < 500 && looper.getNextScheduledTaskTime().toMillis() != 0
					&& looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 600; i++) {
				looper.runOneTask();
			}
			try {
				// The sleep gives background threads real time to finish and post back to the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt returns at once, without the final pass.
				return;
			}
		} while (System.currentTimeMillis() < end
				|| (System.currentTimeMillis() < last && (background.getActiveCount() > 0 || !background.getQueue().isEmpty())));
		// A last pass runs what background threads posted during the final sleep.
		for (int i = 0; i < 500 && looper.getNextScheduledTaskTime().toMillis() != 0
				&& looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 600; i++) {
			looper.runOneTask();
		}
	}

	public static void settle() {
		// 300 ms is enough for most single steps; slower server calls pass a longer time.
		settle(300);
	}

	/** The texts a user sees: the activity's visible texts, the open dialog's, and the last toast. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		// Walks the activity's window depth-first, then the open dialog's, so texts come in view
		// order with the dialog's after the screen's.
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		// The latest toast is added with a "toast: " prefix even after it would have vanished on a
		// device.
		if (ShadowToast.getTextOfLatestToast() != null) {
			texts.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The window on top: the open dialog's, or else the activity's. */
	static View top(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** Taps the visible view showing this text, in the activity or its open dialog. */
	public static boolean tap(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = top(activity);
		// Buttons of an open AlertDialog are matched by their text first, e.g. tap(activity, "OK")
		// presses its positive button.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				if (((AlertDialog) dialog).getButton(which) != null && text.contentEquals(((AlertDialog) dialog).getButton(which).getText())) {
					((AlertDialog) dialog).getButton(which).performClick();
					settle();
					return true;
				}
			}
		}
		View view = find(root, text);
		if (view == null) {
			return false;
		}
		// Climbs from the matched text to the nearest clickable ancestor, as a press on a label
		// reaches its clickable container. If none is clickable, the topmost view gets the click.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
		return true;
	}

	/** Taps (or long-presses) the row of a list view that shows the text, in the open dialog if any. */
	static void tapRow(Activity activity, String text, boolean longPress) {
		tapRow(top(activity), text, longPress);
	}

	/** Taps (or long-presses) the row of a list view under root that shows the text, as a finger on the row would. */
	static void tapRow(View root, String text, boolean longPress) {
		View view = find(root, text);
		// Climbs to the view directly under an AbsListView, which is the row; it ends as null when
		// the text is not inside a list.
		while (view != null && !(view.getParent() instanceof AbsListView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertNotNull("no row " + text, view);
		AbsListView list = (AbsListView) view.getParent();
		int position = list.getPositionForView(view);
		if (longPress) {
			// A long press calls the list's listener directly, while a tap goes through
			// performItemClick as a touch would.
			list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
		} else {
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	/**
	 * The row view that showed the first text, bound again to the position of the row that shows
	 * the second, as a list view reuses a row scrolled out of sight.
	 */
	static View reuse(AbsListView list, String shown, String next) {
		View row = null;
		int position = -1;
		// Builds every row fresh with no view to reuse, noting the first row showing the first
		// text and the first position showing the second.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			row = row == null && find(view, shown) != null ? view : row;
			position = position < 0 && find(view, next) != null ? i : position;
		}
		assertNotNull("no row " + shown, row);
		assertTrue("no row " + next, position >= 0);
		// Passing the noted row to getView for the other position rebinds that same view.
		return list.getAdapter().getView(position, row, list);
	}

	/** The first visible view under this one that shows the text, if any. */
	static View find(View view, String text) {
		// Returns the first match in depth-first order and skips hidden subtrees. contentEquals
		// compares characters, so styled text matches too.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
