/*
 * Drives the engine's scan entry points over packages and files made by Samples. It checks results
 * three ways: the Pass listener's type and name for each path, the start screen's counters and
 * last-scan label, and what ResolveOperation and SQLAntivirus have stored. Each helper starts a
 * scan, then blocks in waitFor, pumping the main looper, until the listener or the screen shows an
 * end. Some tests rewrite AVLA's library file and reload it, so the expected levels depend on the
 * library's contents at that point.
 */
package com.cyroza.engine;

import static com.cyroza.engine.Samples.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.alvedex.androidantivirusapp.MainActivity;
import com.alvedex.androidantivirusapp.R;
import com.alvedex.database.SQLAntivirus;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.ScanHelper;
import com.cyroza.engine.security.UiHandler;
import com.cyroza.engine.security.content.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Engine: scanning. The deep, fast and SD scans from the start screen, the new-install scan, and
 * the rules they rest on: risk levels, the ignore list and the stored results.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Matches the label only after a scan has ended: two digits, dash, two digits, dash, four
	 * digits, then a time with seconds. Before that, waitForLastScan keeps looping.
	 */
	private static final String DATE = "Last Scan :: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d";
	private final Context context = RuntimeEnvironment.getApplication();

	/** One scan pass as a host sees it: each entry's type and virus name by path, and its end. */
	static class Pass implements AVLScanListener {
		/**
		 * Keyed by path, so if a path is reported twice only its last type is kept.
		 */
		final Map<String, Integer> types = new HashMap<String, Integer>();
		final Map<String, String> names = new HashMap<String, String>();
		/**
		 * Null while the scan runs; set by whichever end callback the engine calls, and finish
		 * waits on it.
		 */
		String end;

		public void ScanStart() {
		}

		public void ScanCount(int count) {
		}

		public void ScanSingleIng(String name, String packageName, String path) {
		}

		public void ScanSingleEnd(int type, String path, String name, String info) {
			types.put(path, type);
			// The info argument is stored as the virus name; riskLevels reads it that way, for
			// example RiskWare/Android.MTracker.a for f5.
			names.put(path, info);
		}

		public void ScanFinished() {
			end = "finished";
		}

		public void ScanStop() {
			end = "stopped";
		}

		public void onCrash() {
			end = "crash";
		}
	}

	private static Pass finish(final Pass pass) throws InterruptedException {
		// Waits for any end and then fails unless it was ScanFinished, so a stopped or crashed
		// pass fails the test instead of passing quietly.
		waitFor(() -> pass.end != null);
		assertEquals("finished", pass.end);
		return pass;
	}

	private Pass deepScan() throws InterruptedException {
		Pass pass = new Pass();
		AVLEngine.DeepScan(context, pass);
		return finish(pass);
	}

	private Pass sdScan(File root) throws InterruptedException {
		Pass pass = new Pass();
		// Only this one root is scanned, so other files on storage don't change the results.
		AVLEngine.SDCardScan(context, pass, Collections.singletonList(root.getPath()));
		return finish(pass);
	}

	/** installScanEnd's data with its result under "level"; null when InstallScan refuses. */
	private Bundle installScan(String packageName) throws InterruptedException {
		// A one-element array lets the anonymous listener, which can only capture effectively
		// final locals, pass its Bundle out.
		final Bundle[] end = new Bundle[1];
		int code = AVLEngine.InstallScan(context, packageName, new AVLInstallScanListener() {
			public void installScanSart(String pkgName, String filePath) {
			}

			public void installScanEnd(int result, Bundle data) {
				// Puts the result level into the engine's own Bundle, so the caller gets the level
				// and the AppInfo from one object.
				data.putInt("level", result);
				end[0] = data;
			}
		});
		// A nonzero code means no scan started and installScanEnd will never be called, so waiting
		// would only time out.
		if (code != 0)
			return null;
		waitFor(() -> end[0] != null);
		return end[0];
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static TextView text(MainActivity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Taps a scan button and builds the progress screen at once (its scan starts, the main looper
	 * stays unrun); returns its virus count, junk count and status text.
	 */
	private static TextView[] tap(MainActivity activity, int button) {
		activity.findViewById(button).performClick();
		// Builds the progress fragment now, before the looper runs, so the views captured here are
		// the ones the scan goes on to update.
		activity.getFragmentManager().executePendingTransactions();
		return new TextView[] { text(activity, R.id.num_virus_delete), text(activity, R.id.num_junk_delete),
				text(activity, R.id.scandataText) };
	}

	private static void waitForLastScan(final MainActivity activity) throws InterruptedException {
		waitFor(() -> text(activity, R.id.lastScanText) != null
				&& text(activity, R.id.lastScanText).getText().toString().matches(DATE));
	}

	private static void assertCounts(TextView[] screen, String virus, String junk) {
		// screen[0] is the virus count and screen[1] the junk count, in the order tap returns
		// them.
		assertEquals(virus, screen[0].getText().toString());
		assertEquals(junk, screen[1].getText().toString());
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("US-ASCII"));
		// The positive BigInteger is zero-padded to 32 hex digits. Without the padding, a digest
		// that starts with zero bits would print shorter and not match the library entry.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void fullScanCountsVirusAndJunkAndShowsTheDate() throws Exception {
		Samples.install(context, "com.test.virus", Samples.LEVEL1, 0);
		Samples.install(context, "com.test.junk", Samples.LEVEL2, 0);
		Samples.install(context, "com.test.clean", Samples.CLEAN, 0);
		MainActivity activity = start();
		// A deep scan counts level 1 as virus and level 2 as junk, and the clean package as
		// neither, which gives 1 and 1.
		TextView[] screen = tap(activity, R.id.scan_full_btn);
		waitForLastScan(activity);
		assertCounts(screen, "1", "1");
	}

	@Test
	public void fastScanSkipsSystemApps() throws Exception {
		// Both packages carry the level-1 text. A virus count of 1 shows that the fast scan left
		// out the FLAG_SYSTEM package.
		Samples.install(context, "com.test.system", Samples.LEVEL1, ApplicationInfo.FLAG_SYSTEM);
		Samples.install(context, "com.test.user", Samples.LEVEL1, 0);
		MainActivity activity = start();
		TextView[] screen = tap(activity, R.id.scan_fast_btn);
		waitForLastScan(activity);
		assertCounts(screen, "1", "0");
	}

	@Test
	public void sdScanCountsFilesAndStops() throws Exception {
		// The SD button checks the storage state; when storage is unmounted it only shows a toast,
		// as the next test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		Samples.write(new File(root, "Download/a.apk"), Samples.LEVEL1);
		Samples.write(new File(root, "b/c/d.txt"), Samples.LEVEL2);
		Samples.write(new File(root, "e.txt"), Samples.CLEAN);
		MainActivity activity = start();
		TextView[] screen = tap(activity, R.id.scan_sd_btn);
		waitForLastScan(activity);
		assertCounts(screen, "1", "1");

		// Two thousand extra clean files make the second scan long enough that the stop tap
		// arrives while it is still running.
		for (int i = 0; i < 2000; i++)
			Samples.write(new File(root, "many/" + i), Samples.CLEAN + i);
		final TextView status = tap(activity, R.id.scan_sd_btn)[2];
		activity.findViewById(R.id.scan_stop_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(activity.findViewById(R.id.scan_sd_btn));
		// Waits for either end text and then requires the stop text, so a scan that finished
		// before the stop fails the test instead of timing out.
		waitFor(() -> status.getText().toString().matches("Stop Scaning|Scan Finished"));
		assertEquals("Stop Scaning", status.getText().toString());
		SQLAntivirus db = new SQLAntivirus(context);
		// One stored item after both scans, so the stopped scan must not have added a record of
		// its own.
		assertEquals(1, db.getAllitems().size());
		db.close();
	}

	@Test
	public void sdScanWithoutStorageOnlyToasts() throws Exception {
		// The file is written before storage is marked unmounted, so it exists on disk but must
		// not be counted.
		Samples.write(new File(Environment.getExternalStorageDirectory(), "a.apk"), Samples.LEVEL1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity activity = start();
		TextView[] screen = tap(activity, R.id.scan_sd_btn);
		ShadowLooper.idleMainLooper();
		assertEquals("sdcard no exists", ShadowToast.getTextOfLatestToast());
		// Gives any scan thread, had one started, time to post counts; zeros after this mean no
		// scan ran.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertCounts(screen, "0", "0");
		// The progress screen stays up, shown by its stop button.
		assertNotNull(activity.findViewById(R.id.scan_stop_btn));
	}

	// the new-install scan, the engine side
	@Test
	public void installScanGivesTheLevel() throws Exception {
		Samples.install(context, "com.test.newapp", Samples.LEVEL1, 0);
		Bundle data = installScan("com.test.newapp");
		assertEquals(1, data.getInt("level"));
		AppInfo app = (AppInfo) data.getSerializable(UiHandler.KEY_APP_INFO);
		// The library maps the level-1 sample to this virus name.
		assertEquals("AvTest/Android.Sample.a", app.getVirusName());
		// A package that isn't installed makes InstallScan return nonzero, so the helper returns
		// null.
		assertNull(installScan("com.test.unknown"));
	}

	@Test
	public void riskLevelsFromNamesAndUnreadableFilesAreClean() throws Exception {
		String[] names = { "Trojan/Android.T.a", "Virus/Android.V.a", "Worm/Android.W.a", "AvTest/Android.S.a",
				"WhiteList/Android.W.a", "RiskWare/Android.MTracker.a", "RiskWare/Android.MTracker.b",
				"Adware/Android.A.a" };
		// Expected level for the name at the same index. Trojan, Virus, Worm and AvTest give 1,
		// WhiteList and MTracker.a give 0, and MTracker.b and Adware give 2.
		int[] levels = { 1, 1, 1, 1, 0, 0, 2, 2 };
		File dir = new File(context.getCacheDir(), "risk");
		// Library text: a first line, then one line per sample made of MD5, tab, virus name, tab,
		// description.
		StringBuilder lib = new StringBuilder("2");
		for (int i = 0; i < names.length; i++) {
			Samples.write(new File(dir, "f" + i), "sample " + i);
			lib.append('\n').append(md5("sample " + i)).append('\t').append(names[i]).append("\tpay:none");
		}
		// Overwriting the library and reloading it replaces the library's entries, so each file f
		// i matches the i-th name by its MD5.
		Samples.write(AVLA.getInstance().getLibFile(), lib.toString());
		AVLA.getInstance().reload();
		File unreadable = new File(dir, "unreadable");
		// A link to a file that doesn't exist can't be opened, which makes the unreadable case; it
		// must come back as type 0.
		Files.createSymbolicLink(unreadable.toPath(), new File(dir, "missing").toPath());

		Pass pass = sdScan(dir);
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], (Integer) levels[i], pass.types.get(new File(dir, "f" + i).getPath()));
		// f4 and f5 are both level 0, but only f5 reports its virus name.
		assertNull(pass.names.get(new File(dir, "f4").getPath()));
		assertEquals("RiskWare/Android.MTracker.a", pass.names.get(new File(dir, "f5").getPath()));
		assertEquals((Integer) 0, pass.types.get(unreadable.getPath()));
	}

	@Test
	public void ignoredEntriesAreNotCounted() throws Exception {
		File dir = new File(context.getCacheDir(), "sd");
		File kept = Samples.write(new File(dir, "kept.apk"), Samples.LEVEL1);
		File ignored = Samples.write(new File(dir, "ignored.apk"), Samples.LEVEL1);
		Samples.install(context, "com.test.ignored", Samples.LEVEL1, 0);
		ResolveOperation op = new ResolveOperation(context);
		// One ignore record for a file path and one for a package name; the second argument is 1
		// for the file and 0 for the package.
		op.addRecord(ignored.getPath(), 1, "AvTest/Android.Sample.a", 1);
		op.addRecord("com.test.ignored", 0, "AvTest/Android.Sample.a", 1);
		// The records are saved and the store closed before the scans read them.
		op.save();
		op.close();

		Pass pass = sdScan(dir);
		assertEquals((Integer) 1, pass.types.get(kept.getPath()));
		// The ignored file still gets an entry, but at type 0 instead of being skipped.
		assertEquals((Integer) 0, pass.types.get(ignored.getPath()));
		// The install scan also honours the ignore record for the package.
		assertEquals(0, installScan("com.test.ignored").getInt("level"));
	}

	@Test
	public void storedVerdictsStandUntilTheLibraryChanges() throws Exception {
		String apk = Samples.install(context, "com.test.a.virus", Samples.LEVEL1, 0).applicationInfo.sourceDir;
		Samples.install(context, "com.test.b.clean", Samples.CLEAN, 0);
		assertEquals((Integer) 1, deepScan().types.get(apk));
		Map<String, AppInfo> saved = new HashMap<String, AppInfo>();
		ResolveOperation op = new ResolveOperation(context);
		for (AppInfo app : op.getSavedApps())
			saved.put(app.getPackageName(), app);
		op.close();
		assertEquals("AvTest/Android.Sample.a", saved.get("com.test.a.virus").getCachedVirusName());
		// The virus package stores its verdict and the time it was scanned.
		assertNotNull(saved.get("com.test.a.virus").getCachedScanTime());
		// the clean app scanned after it caches nothing of it
		assertNull(saved.get("com.test.b.clean").getCachedVirusName());
		assertNull(saved.get("com.test.b.clean").getCachedScanTime());

		// the stored verdict is reused: the changed file is not read again
		Samples.write(new File(apk), Samples.LEVEL2);
		// The file now holds LEVEL2, yet the type stays 1, which shows the stored verdict was used
		// and the file was not read.
		assertEquals((Integer) 1, deepScan().types.get(apk));

		// a new library version rescans it
		File lib = AVLA.getInstance().getLibFile();
		String text = new String(Files.readAllBytes(lib.toPath()), "US-ASCII");
		// Keeps every entry line and replaces only the first line, so that line is the only change
		// between the two deep scans.
		Samples.write(lib, "20991231" + text.substring(text.indexOf('\n')));
		AVLA.getInstance().reload();
		// With the new first line the stored verdict no longer applies, the LEVEL2 text is read,
		// and the result is 2.
		assertEquals((Integer) 2, deepScan().types.get(apk));

		// so does another scan type
		Samples.write(new File(apk), Samples.LEVEL1);
		Pass fast = new Pass();
		AVLEngine.FastScan(context, fast);
		// After LEVEL1 is written back, a fast scan gives 1, so a verdict stored by a deep scan
		// isn't reused by a different scan type.
		assertEquals((Integer) 1, finish(fast).types.get(apk));
	}

	@Test
	public void aSingleFileScansWithoutThePackageList() throws Exception {
		File file = Samples.write(new File(context.getCacheDir(), "single.apk"), Samples.LEVEL1);
		ScanHelper helper = new ScanHelper(context);
		// scanStart comes first. scanSingleing, with a null first argument, builds the entry from
		// the path alone, and scanSingleEnd applies AVLA's result to it.
		helper.scanStart();
		AppInfo app = helper.scanSingleing(null, file.getPath(), "sdcard", "sd");
		helper.scanSingleEnd(app, AVLA.getInstance().scan(file.getPath()));
		assertEquals(1, app.getRiskLevel());
	}
}
