/*
 * Robolectric tests that drive the app's activities through clicks and back keys. They check which
 * screen starts next, what text is shown and what state is stored. Each test builds activities
 * with start, which runs the full lifecycle and drains the main looper; click and back also drain
 * the looper, so posted work has run before any assertion. Started activities are read one at a
 * time from the application's shadow, so each nextStarted call consumes one intent, and a final
 * null proves nothing else was started. The scan history is written and read through SQLAntivirus.
 */
package com.alvedex.androidantivirusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvedex.database.DBAntivirus;
import com.alvedex.database.SQLAntivirus;
import com.alvedex.receiver.ScanAlarmReceiver;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.Samples;
import com.cyroza.engine.ui.WhiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The app's screens as a user walks them, from AVLApplication and MainActivity on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	/**
	 * The Robolectric application. Its shadow records started activities, and its AlarmManager
	 * shadow records scheduled alarms.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The engine is ready, the start screen offers three scans and the newest scan date. */
	@Test
	public void startScreen() throws Exception {
		// The engine and library versions must equal the first line of the bundled asset files,
		// which are read straight from the source tree.
		assertEquals(firstLine("engine"), AVLEngine.GetEngineVersion());
		assertEquals(firstLine("virus.lib"), AVLEngine.GetVirusDatabaseVersion());
		// Two history rows are added before the activity starts, so its creation must pick the
		// second row for the last-scan text.
		SQLAntivirus db = new SQLAntivirus(app);
		db.addItem(new DBAntivirus("01-02-2026 10:00:00"));
		db.addItem(new DBAntivirus("03-04-2026 11:30:00"));
		MainActivity main = start(MainActivity.class);
		for (int id : new int[] {R.id.scan_full_btn, R.id.scan_fast_btn, R.id.scan_sd_btn})
			assertTrue(main.findViewById(id).isShown() && main.findViewById(id).isEnabled());
		assertEquals("Last Scan :: 03-04-2026 11:30:00", text(main, R.id.lastScanText));
	}

	/** The scan history: a row found and changed by its date. */
	@Test
	public void scanHistoryFindsAndUpdatesARowByDate() {
		SQLAntivirus db = new SQLAntivirus(app);
		db.addItem(new DBAntivirus("01-02-2026 10:00:00"));
		assertEquals(1, db.getselectedDate("01-02-2026 10:00:00").size());
		// updateDate must report exactly one changed row.
		assertEquals(1, db.updateDate(new DBAntivirus("01-02-2026 10:00:00"), "05-06-2026 12:00:00"));
		assertEquals("05-06-2026 12:00:00", db.getAllitems().get(0).getDate());
		// After the update, the old date no longer matches any row.
		assertTrue(db.getselectedDate("01-02-2026 10:00:00").isEmpty());
	}

	/** The menu slides the panel aside and back; its four entries. */
	@Test
	public void sideMenu() {
		MainActivity main = start(MainActivity.class);
		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The open menu shifts the sliding panel left by three quarters of the display width, e.g.
		// 320 px gives -240.
		int open = -(int) (0.75 * metrics.widthPixels);
		assertTrue(open < 0);

		toggleMenu(main);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.menuPanel) instanceof RightMenuFragment);
		assertEquals(open, leftMargin(main));
		// The settings and Tark Manager entries each start a separate activity, and the intents
		// are read back in that order.
		click(main, R.id.menu_settings);
		assertEquals(Settingscreen.class.getName(), nextStarted());
		click(main, R.id.menu_Tark_Manager);
		assertEquals(WhiteListActivity.class.getName(), nextStarted());
		// Toggling again closes the panel and returns the margin to 0.
		toggleMenu(main);
		assertEquals(0, leftMargin(main));

		toggleMenu(main);
		assertEquals(open, leftMargin(main));
		click(main, R.id.menu_update);
		// Closing the panel after the update entry needs posted or delayed work, so one second of
		// main-looper time is run before the margin is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, leftMargin(main));
		assertTrue(content(main) instanceof UpdateFragment);

		toggleMenu(main);
		assertEquals(open, leftMargin(main));
		click(main, R.id.menu_scanner);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, leftMargin(main));
		assertTrue(content(main) instanceof ScaningappsystemFragment);
		// Switching the content fragments started no activity.
		assertNull(nextStarted());
	}

	/** The update screen's button. */
	@Test
	public void updateScreen() {
		MainActivity main = start(MainActivity.class);
		main.UpdateFragment();
		ShadowLooper.idleMainLooper();
		// With no update available, the button leaves the text No Updates.
		click(main, R.id.update_btn);
		assertEquals("No Updates", text(main, R.id.updataText1));
	}

	/** The settings rows and the back key. */
	@Test
	public void settings() {
		// A fresh settings screen is started for each row. Both the back row and the scanner row
		// must return to MainActivity and finish settings.
		for (int row : new int[] {R.id.settingback, R.id.settingscanner}) {
			Settingscreen settings = start(Settingscreen.class);
			click(settings, row);
			assertEquals(MainActivity.class.getName(), nextStarted());
			assertTrue(settings.isFinishing());
		}
		Settingscreen settings = start(Settingscreen.class);
		click(settings, R.id.settingignorelist);
		assertEquals(WhiteListActivity.class.getName(), nextStarted());
		click(settings, R.id.scheduledscan);
		assertEquals(AlarmActivity.class.getName(), nextStarted());
		// The ignore-list and scheduled-scan rows open their screens without finishing settings;
		// only the back key finishes it.
		assertFalse(settings.isFinishing());
		back(settings);
		assertTrue(settings.isFinishing());
		assertNull(nextStarted());
	}

	/** A time already past today is set for tomorrow; the alarm runs a fast scan. */
	@Test
	public void scheduledScan() throws Exception {
		AlarmActivity alarm = start(AlarmActivity.class);
		Calendar at = Calendar.getInstance();
		// One minute ago today, so the chosen time has already passed and the alarm must move to
		// the next day.
		at.add(Calendar.MINUTE, -1);
		int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);
		TimePicker picker = alarm.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		// Taken before saving, so the trigger time can be checked against it.
		long now = System.currentTimeMillis();
		click(alarm, R.id.alarm_save);

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
		long trigger = scheduled.getTriggerAtMs();
		// Example: saving at 10:00 with 09:59 chosen triggers at 09:59:00 the next day, which is
		// less than a full day ahead.
		assertTrue(trigger > now && trigger <= now + AlarmManager.INTERVAL_DAY);
		at.setTimeInMillis(trigger);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// Seconds are zeroed, so the alarm fires on the minute.
		assertEquals(0, at.get(Calendar.SECOND));
		// The alarm's PendingIntent must be a broadcast aimed at ScanAlarmReceiver, which then
		// records the scan.
		assertTrue(shadowOf(scheduled.operation).isBroadcastIntent());
		assertEquals(ScanAlarmReceiver.class.getName(),
				shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(String.format("Scheduled scan at %02d:%02d", hour, minute), ShadowToast.getTextOfLatestToast());
		assertTrue(alarm.isFinishing());

		// Truncated to whole seconds because the stored date has no milliseconds, e.g. 5678 ms
		// becomes 5000.
		long before = System.currentTimeMillis() / 1000 * 1000;
		alarms.fireAlarm(scheduled);
		final SQLAntivirus db = new SQLAntivirus(app);
		// The scan started by the receiver finishes in the background, so the test polls until one
		// history row exists.
		Samples.waitFor(() -> db.number() == 1);
		String date = db.getAllitems().get(0).getDate();
		// The stored format is day-month-year with seconds. Parsed in the default time zone, it
		// must fall between the firing and now.
		long stored = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(date).getTime();
		assertTrue(stored >= before && stored <= System.currentTimeMillis());
		// A newly started start screen must show that same row as the last scan.
		assertEquals("Last Scan :: " + date, text(start(MainActivity.class), R.id.lastScanText));
	}

	/** The Clean screen's rows and button, the Safe screen's home button, both back keys. */
	@Test
	public void cleanAndSafeScreens() {
		CleanViruscreen clean = start(CleanViruscreen.class);
		ListView list = clean.findViewById(R.id.listvirus);
		// The clean list has five rows, named Apps1 to Apps5 in order.
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertEquals("Apps" + (i + 1), rowText(list, i, R.id.virusName));
		// The clean button is found as the Button child of content_clean rather than by id.
		// Clicking it opens Safescreen and finishes this screen.
		ViewGroup ripple = clean.findViewById(R.id.content_clean);
		for (int i = 0; i < ripple.getChildCount(); i++)
			if (ripple.getChildAt(i) instanceof Button)
				ripple.getChildAt(i).performClick();
		assertEquals(Safescreen.class.getName(), nextStarted());
		assertTrue(clean.isFinishing());

		Safescreen safe = start(Safescreen.class);
		click(safe, R.id.safe_home_btn);
		assertEquals(MainActivity.class.getName(), nextStarted());
		assertTrue(safe.isFinishing());

		// The back key on either screen goes to MainActivity and finishes that screen.
		for (Activity screen : new Activity[] {start(CleanViruscreen.class), start(Safescreen.class)}) {
			back(screen);
			assertEquals(MainActivity.class.getName(), nextStarted());
			assertTrue(screen.isFinishing());
		}
	}

	/** The Tark Manager rows and its back image. */
	@Test
	public void tarkManagerScreen() {
		Tarkmanagerscreen tark = start(Tarkmanagerscreen.class);
		ListView list = tark.findViewById(R.id.listviewreadwrite);
		// The expected titles and item counts in list order; each count shows as N items.
		String[] names = {"Bluetooth", "Browser", "Contacts", "Clock", "Music", "Phone"};
		String[] items = {"3", "4", "4", "1", "2", "7"};
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], rowText(list, i, R.id.titlereadwrite));
			assertEquals(items[i] + " items", rowText(list, i, R.id.itemsreadwrite));
		}
		click(tark, R.id.backreadwrite);
		assertEquals(MainActivity.class.getName(), nextStarted());
		assertTrue(tark.isFinishing());
	}

	/** No ad is served, so the banners of the start and update screens stay hidden. */
	@Test
	public void adsStayHidden() {
		MainActivity main = start(MainActivity.class);
		// Ten seconds of looper time let any ad request finish. With nothing served, the banner
		// stays GONE.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		View banner = main.findViewById(R.id.adView);
		// The banner view must be the Google Mobile Ads AdView class itself.
		assertEquals(com.google.android.gms.ads.AdView.class, banner.getClass());
		assertEquals(View.GONE, banner.getVisibility());
		main.UpdateFragment();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// The update fragment has its own banner, which is looked up within the fragment's view.
		assertEquals(View.GONE, content(main).getView().findViewById(R.id.adView).getVisibility());
	}

	private static <T extends Activity> T start(Class<T> type) {
		// setup runs create, start, post-create, resume and visible. Idling afterwards runs
		// anything posted during those steps.
		T activity = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String firstLine(String asset) throws Exception {
		// The path is relative to the working directory, so these tests must run from the module
		// folder.
		return Files.readAllLines(Paths.get("src/main/assets/avl", asset)).get(0).trim();
	}

	private String nextStarted() {
		// Pops the next recorded activity start, or gives null when none is left.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void back(Activity activity) {
		// Only ACTION_DOWN is sent. Activity's default back handling waits for the up event, so
		// the screens must react in onKeyDown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	private static void toggleMenu(MainActivity main) {
		click(main, R.id.menuRightButton);
		// An extra second lets the panel finish moving.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static int leftMargin(MainActivity main) {
		// The panel's position is its left margin inside a FrameLayout: 0 when closed, negative
		// when open.
		return ((FrameLayout.LayoutParams) main.findViewById(R.id.slidingPanel).getLayoutParams()).leftMargin;
	}

	private static android.app.Fragment content(MainActivity main) {
		// The fragment currently shown in the main content container.
		return main.getFragmentManager().findFragmentById(R.id.allfragment);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading the on-screen one, so rows
		// outside the visible area can be checked too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
