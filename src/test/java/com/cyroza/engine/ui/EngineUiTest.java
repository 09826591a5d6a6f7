/*
 * Runs real deep and SD scans over Samples data, then drives the engine's list, dialog and
 * install-card screens under Robolectric. It checks what the screens show, what the host callback
 * is told and what ResolveOperation stores. Each callback call is recorded in host as a string, so
 * whole sequences of counts, uninstalls and ignores can be compared in order. Helpers pump the
 * main looper after each click so posted UI updates land, read visible texts by walking view
 * trees, and drain started activities to see which uninstalls were requested.
 */
package com.cyroza.engine.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvedex.androidantivirusapp.R;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.Samples;
import com.cyroza.engine.framework.manager.app.action.ApkManager;
import com.cyroza.engine.framework.ui.manager.observer.ScanObserverHub;
import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.UiHandler;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.dialog.DetailDialog;
import com.cyroza.engine.ui.list.BlackListFragment;
import com.cyroza.engine.ui.list.WhiteListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * Engine UI library (jobs 9, 10, 14, 15, 17) on the results of real scans of the samples.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineUiTest {

	/**
	 * Labels are the last part of the package name, so BAD and RISKY show as bad and risky. V1 and
	 * V2 are the names the library gives the level-1 and level-2 samples.
	 */
	static final String BAD = "com.test.bad", RISKY = "com.test.risky", CLEAN = "com.test.clean",
			V1 = "AvTest/Android.Sample.a", V2 = "Adware/Android.Sample.b";

	Application app;
	/** What the host's callback was told: "malware,risky", "uninstall <virus>", "ignore". */
	final List<String> host = new ArrayList<String>();
	final AVLScanResultCallback callback = new AVLScanResultCallback() {
		public void ScanResult(int malware, int risky) {
			host.add(malware + "," + risky);
		}
		public boolean doUninstall(String pkgName, String filePath, String virusName) {
			host.add("uninstall " + virusName);
			// Returns false every time; uninstall requests are checked separately through the
			// started ACTION_DELETE intents.
			return false;
		}
		public void doIgnore() {
			host.add("ignore");
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The engine's singletons outlive a test here: point them at this test's application.
		ScanObserverHub.getInstance().release();
		ApkManager.getInstance().setCallback(app, null);
	}

	/** Installs the packages (name, text pairs) and deep-scans to ScanFinished. */
	void deepScan(String... packages) throws Exception {
		// Arguments come in name and text pairs; an odd count throws at packages[i + 1]. With no
		// arguments, the scan covers what earlier calls installed.
		for (int i = 0; i < packages.length; i += 2)
			Samples.install(app, packages[i], packages[i + 1], 0);
		AtomicBoolean done = new AtomicBoolean();
		AVLEngine.DeepScan(app, listener(done));
		Samples.waitFor(done::get);
	}

	/** Writes a level-1 sample file and SD-scans its folder to ScanFinished. */
	File sdScan() throws Exception {
		File file = Samples.write(new File(app.getFilesDir(), "sd/sample.apk"), Samples.LEVEL1);
		AtomicBoolean done = new AtomicBoolean();
		// Only the sample's folder is scanned.
		AVLEngine.SDCardScan(app, listener(done), List.of(file.getParent()));
		Samples.waitFor(done::get);
		return file;
	}

	static AVLScanListener listener(AtomicBoolean done) {
		// The proxy answers every listener method with null and marks only ScanFinished. Returning
		// null works because every AVLScanListener method returns void.
		return (AVLScanListener) Proxy.newProxyInstance(AVLScanListener.class.getClassLoader(),
				new Class<?>[] { AVLScanListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("ScanFinished"))
						done.set(true);
					return null;
				});
	}

	<T> T store(Function<ResolveOperation, T> query) {
		// Each query opens and closes its own store, so polling it in waitFor doesn't leave stores
		// open.
		ResolveOperation op = new ResolveOperation(app);
		T result = query.apply(op);
		op.close();
		return result;
	}

	List<String> ignored() {
		return store(ResolveOperation::getIgnoredPackages);
	}

	void ignoreAll() {
		for (AppInfo info : store(ResolveOperation::getThreats))
			ApkManager.getInstance().ignore(info, null);
	}

	/** An activity hosting the fragment as a host app would: callback first, then the fragment. */
	Activity host(BlackListFragment fragment) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback is set before the fragment is added, so the fragment's first counts reach
		// host; groupsFollow... expects 0,0 from an empty store.
		fragment.setScanCallback(callback);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		return activity;
	}

	/** Runs the main looper, layout frames included. */
	static void idle() {
		// idleFor moves the clock ahead 50 ms, so delayed messages such as layout frames due in
		// that time also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static View root(Object screen) {
		// Anything that isn't a Dialog is cast to Activity.
		return (screen instanceof Dialog ? ((Dialog) screen).getWindow() : ((Activity) screen).getWindow()).getDecorView();
	}

	/** The texts of the visible TextViews under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its whole subtree. Unlike Launcher's printTexts, empty texts are
		// kept.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView)
				texts.add(((TextView) view).getText().toString());
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	static String text(Object screen, int id) {
		return ((TextView) root(screen).findViewById(id)).getText().toString();
	}

	static void click(Object screen, int id) {
		root(screen).findViewById(id).performClick();
		idle();
	}

	/** Clicks the view `button` of the list row whose view `nameId` shows the name. */
	static void clickRow(ViewGroup list, int nameId, String name, int button) {
		// Idles first so the list has laid out its rows. Only laid-out children are searched, so a
		// row scrolled out of view is not found.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = list.getChildAt(i).findViewById(nameId);
			// isShown requires the name view and all its parents to be visible.
			if (nameView != null && nameView.isShown() && name.equals(nameView.getText().toString())) {
				list.getChildAt(i).findViewById(button).performClick();
				idle();
				return;
			}
		}
		fail("no row " + name + " in " + texts(list));
	}

	/** The packages whose uninstall the system was asked for (ACTION_DELETE). */
	Set<String> uninstallsAsked() {
		Set<String> asked = new HashSet<String>();
		// Draining the started-activity queue means a second call sees only requests made after
		// the first.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			if (Intent.ACTION_DELETE.equals(intent.getAction()))
				asked.add(intent.getData().getSchemeSpecificPart());
		return asked;
	}

	/** PACKAGE_ADDED to the manifest's receiver (Robolectric drops the filter's data scheme). */
	void added(String packageName) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED))
				receiver.getBroadcastReceiver().onReceive(app, intent);
		idle();
	}

	@Test
	public void whiteListActivityListsIgnoredEntriesAndRemovesOne() throws Exception {
		deepScan(BAD, Samples.LEVEL1);
		ignoreAll();
		File file = sdScan();
		// A deep scan and an SD scan, each followed by ignoreAll, leave two ignored entries: the
		// package and the file path.
		ignoreAll();
		ListView list = Robolectric.buildActivity(WhiteListActivity.class).setup().get().findViewById(R.id.white_list_lv);
		idle();
		assertTrue(texts(list).containsAll(asList("bad", file.getPath())));
		// Removing bad leaves only the file in the ignore list and one row in the adapter.
		clickRow(list, R.id.w_item_name, "bad", R.id.w_item_btn);
		assertEquals(asList(file.getPath()), ignored());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(texts(list).contains("bad"));
	}

	@Test
	public void newInstallOfAFlaggedPackageShowsItsCard() throws Exception {
		Samples.install(app, CLEAN, Samples.CLEAN, 0);
		Samples.install(app, BAD, Samples.LEVEL1, 0);
		Samples.install(app, RISKY, Samples.LEVEL2, 0);
		added(CLEAN);
		// Waits until the clean package's result is stored; a clean install must not open a
		// dialog.
		Samples.waitFor(() -> store(ResolveOperation::getSavedApps).size() == 1);
		Thread.sleep(100); // the result leaves the pool right after it is saved
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		added(BAD);
		Samples.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(root(dialog)).containsAll(asList("bad", V1, "AvTest", "none, a test sample")));
		// Closing the card ignores the package, as the ignore list then shows.
		click(dialog, R.id.close);
		assertEquals(asList(BAD), ignored());
		assertFalse(dialog.isShowing());

		added(RISKY);
		// Waits for a new dialog object, because the closed one remains the latest until another
		// opens.
		Samples.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
		click(ShadowDialog.getLatestDialog(), R.id.uninstall);
		assertEquals(Set.of(RISKY), uninstallsAsked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void blackListShowsBothGroupsAndReportAllResolvesThem() throws Exception {
		deepScan(BAD, Samples.LEVEL1, RISKY, Samples.LEVEL2, CLEAN, Samples.CLEAN);
		BlackListFragment fragment = new BlackListFragment();
		Activity activity = host(fragment);
		assertTrue(texts(root(activity)).containsAll(asList("Malicious(1)", "bad", "Risky(1)", "risky")));
		// showErrorView asks the system to uninstall every listed package.
		fragment.showErrorView();
		assertEquals(Set.of(BAD, RISKY), uninstallsAsked());

		File file = sdScan();
		// The SD scan adds the file, and the counts become 1,0.
		Samples.waitFor(() -> host.contains("1,0"));
		fragment.showErrorView();
		idle();
		assertFalse(file.exists());
		// Expected sequence: counts after the deep scan, one uninstall per package, counts after
		// the SD scan, the file's uninstall, then 0,0 once the file is deleted.
		assertEquals(asList("1,1", "uninstall " + V1, "uninstall " + V2, "1,0", "uninstall " + V1, "0,0"), host);
	}

	@Test
	public void detailDialogShowsTheThreatAndUninstallsAppsAndFiles() throws Exception {
		deepScan(BAD, Samples.LEVEL1);
		ExpandableListView list = host(new BlackListFragment()).findViewById(R.id.black_list);
		// Clicking a row's layout_c opens its detail dialog.
		clickRow(list, R.id.scan_content_name, "bad", R.id.layout_c);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("bad", text(detail, R.id.t_name));
		assertEquals(V1, text(detail, R.id.virus_name));
		assertEquals("AvTest", text(detail, R.id.t_virus));
		assertEquals("Sample family", text(detail, R.id.t_family));
		assertEquals("none, a test sample", text(detail, R.id.virus_describe1));
		click(detail, R.id.uninstall);
		assertEquals(Set.of(BAD), uninstallsAsked());
		assertFalse(detail.isShowing());

		File file = sdScan();
		// Waits for three host entries, so the list reflects the SD scan before the file row is
		// clicked.
		Samples.waitFor(() -> host.size() == 3);
		// File rows show the path in scan_content instead of a name.
		clickRow(list, R.id.scan_content, file.getPath(), R.id.layout_c);
		// The same dialog object now shows the file, so the detail dialog is reused between rows.
		assertEquals(file.getPath(), text(detail, R.id.file_path));
		click(detail, R.id.uninstall);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Delete this file? It cannot be restored.", text(ask, R.id.misinformation_virusname));
		// A file needs confirmation first, and it stays on disk until confirm is clicked.
		assertTrue(file.exists());
		click(ask, R.id.misinformation_confirm);
		assertFalse(file.exists());
		assertEquals("0,0", host.get(host.size() - 1));
	}

	@Test
	public void detailDialogMoreMenuIgnoresAndChecksTheReport() throws Exception {
		deepScan(BAD, Samples.LEVEL1, RISKY, Samples.LEVEL2);
		ExpandableListView list = host(new BlackListFragment()).findViewById(R.id.black_list);
		clickRow(list, R.id.scan_content_name, "bad", R.id.layout_c);
		click(ShadowDialog.getLatestDialog(), R.id.t_more);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popup_ignore).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Ignore this threat?", text(ask, R.id.misinformation_name));
		click(ask, R.id.misinformation_confirm);
		assertEquals(asList(BAD), ignored());
		// Ignoring bad drops it from the counts, so 1,1 becomes 0,1.
		assertEquals(asList("1,1", "ignore", "0,1"), host);
		assertFalse(texts(list).contains("bad"));

		clickRow(list, R.id.scan_content_name, "risky", R.id.layout_c);
		click(ShadowDialog.getLatestDialog(), R.id.t_more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_misinformation).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		click(report, R.id.misinformation_confirm);
		// Confirming before ticking a box only shows a toast.
		assertEquals("Tick the box first", ShadowToast.getTextOfLatestToast());
		// A disconnected active network stops the report at the network check, and the dialog
		// stays open.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED));
		click(report, R.id.is_risky);
		click(report, R.id.misinformation_confirm);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isShowing());
	}

	@Test
	public void whiteListFragmentRestoresEveryShownEntry() throws Exception {
		deepScan(BAD, Samples.LEVEL1, RISKY, Samples.LEVEL2);
		ignoreAll();
		Activity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		((WhiteListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).showErrorView();
		// The white list's showErrorView restores every entry: the ignore list empties and both
		// threats are back.
		assertEquals(asList(), ignored());
		assertEquals(2, store(ResolveOperation::getThreats).size());
	}

	@Test
	public void groupsFollowTheListsThatHoldEntries() throws Exception {
		ExpandableListView list = host(new BlackListFragment()).findViewById(R.id.black_list);
		// With an empty store there are no groups, and the fragment reports 0,0.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		deepScan(RISKY, Samples.LEVEL2);
		Samples.waitFor(() -> host.size() == 2);
		idle();
		assertEquals(asList("0,0", "0,1"), host);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Only the group that has entries appears, with its count in the title; the family text
		// starts with a space.
		assertEquals(asList("Risky(1)", "risky", "Adware", " Sample family"), texts(list));
	}

	@Test
	public void descriptionTagsShowAndHideTheirRows() throws Exception {
		deepScan(BAD, Samples.LEVEL1);
		AppInfo info = store(ResolveOperation::getThreats).get(0);
		DetailDialog detail = new DetailDialog(Robolectric.buildActivity(Activity.class).setup().get());
		detail.setInfo(info);
		detail.show();
		idle();
		View view = root(detail), row1 = view.findViewById(R.id.virus_describe1),
				row2 = view.findViewById(R.id.virus_describe2), row3 = view.findViewById(R.id.virus_describe3);
		assertTrue(row2.isShown() && row3.isShown());
		// Tag parts are separated by &&&. Here pay: fills row1, row2 is hidden and row3 stays
		// shown.
		info.setDescription("pay:x&&&prv:");
		detail.setInfo(info);
		assertEquals("x", text(detail, R.id.virus_describe1));
		assertTrue(row1.isShown() && !row2.isShown() && row3.isShown());
		// a level with no icon still shows the text
		info.setRiskLevel(0);
		info.setDescription("pay:y");
		detail.setInfo(info);
		assertEquals("y", text(detail, R.id.virus_describe1));
		info.setDescription(null);
		info.setVirusName("Adware/Android.Unknown.c");
		detail.setInfo(info);
		idle();
		// With no description, the whole description title is hidden.
		assertFalse(view.findViewById(R.id.miaoshu_title).isShown());

		info.setDescription("pay:x&&&prv:");
		Bundle data = new Bundle();
		data.putSerializable(UiHandler.KEY_APP_INFO, info);
		// The install card is built from the same AppInfo passed in a Bundle; with this
		// description its second description layout is GONE.
		View card = AVLEngine.getInstallScanView(app, data, null);
		assertTrue(texts(card).contains("x"));
		assertEquals(View.GONE, card.findViewById(R.id.virus_describe_layout2).getVisibility());
	}

	@Test
	public void anIgnoredEntryStaysOutOfTheResultsUntilRestored() throws Exception {
		deepScan(BAD, Samples.LEVEL1, RISKY, Samples.LEVEL2);
		host(new BlackListFragment());
		AppInfo bad = store(ResolveOperation::getThreats).stream().filter(i -> BAD.equals(i.getPackageName())).findFirst().get();
		// Ignoring through ApkManager with the host callback reports ignore and then the new
		// counts.
		ApkManager.getInstance().ignore(bad, callback);
		deepScan();
		Samples.waitFor(() -> host.size() == 4);
		// The rescan keeps bad out, so the counts stay 0,1.
		assertEquals(asList("1,1", "ignore", "0,1", "0,1"), host);
		ApkManager.getInstance().restore(asList(bad), new ArrayList<Object>());
		deepScan();
		Samples.waitFor(() -> host.size() == 6);
		// After restore, the next deep scan counts bad again, giving 1,1.
		assertEquals(asList("0,1", "1,1"), host.subList(4, 6));
	}
}
