/*
 * Runs UpdateDialog, AVLEngine.Update and the report senders against a local UpdateServer bound to
 * the port named by the app's avl_server_url string. A test calls serve to fill a temporary folder
 * with an engine file and a library. It then shows the dialog or calls the engine directly, and
 * checks views, toasts, installed versions and scan results. Failing, slow or wrong answers come
 * from swapping the server's contexts with removeContext and createContext. Reports reaching
 * /avl/report are appended to reports.log, which waitForLog reads until an expected fragment
 * appears.
 */
package com.cyroza.engine.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvedex.androidantivirusapp.R;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.Samples;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.list.BlackListFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.UpdateServer;

/**
 * UpdateDialog against the stand-in update server; the error, update and usage reports reach
 * its log; the misinformation report.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	/**
	 * Text of a file that scans clean until serve's library, which adds its MD5 under NEW_VIRUS,
	 * is installed.
	 */
	static final String NEW_SAMPLE = "AVL test sample new - harmless";
	static final String NEW_VIRUS = "AvTest/Android.Sample.c";

	/**
	 * Gives each test a fresh root for the served folder and the report log, removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Activity activity;
	File folder;
	File log;
	HttpServer server;

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		folder = tmp.newFolder("server");
		// Only a path: the server creates the file with its first report, so waitForLog checks
		// exists() first.
		log = new File(tmp.getRoot(), "reports.log");
	}

	@After
	public void tearDown() {
		// Stops at once without waiting for open exchanges, freeing the fixed port for the next
		// test's serve.
		if (server != null)
			server.stop(0);
	}

	/** Serves an engine file and a virus.lib (the installed one plus the new sample's line). */
	void serve(String engineVersion, String libVersion) throws Exception {
		// The first line is the version that UpdateServer.info compares with the client's version
		// query; the rest is filler.
		Samples.write(new File(folder, "engine"), engineVersion + "\nengine of the test\n");
		// Starts from the installed library so every old signature is kept, which lets the update
		// test still find Sample.a in old.apk; only the first line, the version, is replaced.
		List<String> lines = Files.readAllLines(AVLA.getInstance().getLibFile().toPath());
		lines.set(0, libVersion);
		// Same tab-separated layout as the library's lines: a 32-digit MD5, the virus name, then
		// the ampersand-joined fields.
		lines.add(md5(NEW_SAMPLE) + "\t" + NEW_VIRUS + "\tpay:none&&&prv:none&&&behavior:a new test sample");
		Samples.write(new File(folder, "virus.lib"), String.join("\n", lines) + "\n");
		// Taking the port from the app's own URL makes the dialog's requests reach this server
		// with no extra setup.
		server = UpdateServer.start(Uri.parse(serverUrl()).getPort(), folder, log);
	}

	String serverUrl() {
		return activity.getString(R.string.avl_server_url);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("US-ASCII"));
		// BigInteger drops leading zero bytes and signum 1 keeps the value positive, so %032x pads
		// back to 32 digits; a digest starting 0x0a would otherwise print only 31.
		return String.format("%032x", new BigInteger(1, digest));
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	void waitForLog(final String part) throws InterruptedException {
		Samples.waitFor(() -> {
			try {
				// A read error counts as not yet found, so a log caught mid-write just makes the
				// check run again.
				return log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(part);
			} catch (IOException e) {
				return false;
			}
		});
	}

	UpdateDialog openChecked() throws InterruptedException {
		final UpdateDialog dialog = new UpdateDialog(activity);
		dialog.show();
		dialog.checkUpdate();
		// The loading layout leaves VISIBLE whether the check succeeded or failed, so this marks
		// its end in both cases.
		Samples.waitFor(() -> dialog.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		return dialog;
	}

	static String text(UpdateDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static int visibility(UpdateDialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	void update(final UpdateDialog dialog) throws InterruptedException {
		dialog.findViewById(R.id.avl_but_update).performClick();
		// Both a finished and a failed update close the dialog, so closing is the common end the
		// tests wait for.
		Samples.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void updateInstallsNewerEngineAndLibrary() throws Exception {
		serve("2.0.0", "20270101");
		File sample = Samples.write(new File(activity.getCacheDir(), "new.apk"), NEW_SAMPLE);
		// Holds the LEVEL1 sample so the test can show that signatures from before the update
		// still match after the library is replaced.
		File old = Samples.write(new File(activity.getCacheDir(), "old.apk"), Samples.LEVEL1);
		assertNull(AVLA.getInstance().scan(sample.getPath()));

		UpdateDialog dialog = openChecked();
		// The label prefix is joined directly to the version, e.g. prefix + "2.0.0", with no
		// separator.
		String newVersion = activity.getString(R.string.avl_new_version);
		assertEquals(newVersion + "2.0.0", text(dialog, R.id.avl_content_e_t));
		assertEquals(newVersion + "20270101", text(dialog, R.id.avl_content_v_t));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.avl_but_update));
		assertEquals(View.GONE, visibility(dialog, R.id.avl_but_cancel));

		update(dialog);
		// Read after the dialog closed: a finished download leaves the bar full.
		assertEquals(100, dialog.progressBar.getProgress());
		assertEquals(activity.getString(R.string.avl_update_over), ShadowToast.getTextOfLatestToast());
		assertEquals("2.0.0", AVLEngine.GetEngineVersion());
		assertEquals("20270101", AVLEngine.GetVirusDatabaseVersion());
		assertEquals(NEW_VIRUS, AVLA.getInstance().scan(sample.getPath()));
		assertEquals("AvTest/Android.Sample.a", AVLA.getInstance().scan(old.getPath()));
		// the update's success report
		waitForLog("type=update&result=0&appid=" + activity.getPackageName());
	}

	@Test
	public void progressNeverStepsBackWithinADownload() throws Exception {
		serve("2.0.0", "20270101");
		// a small engine file (one read) and a library of many reads
		StringBuilder more = new StringBuilder();
		// Each padding line is 89 bytes, so the library grows by about 178,000 bytes while its
		// version line stays 20270101.
		for (int i = 0; i < 2000; i++)
			more.append(md5("pad " + i)).append("\tAdware/Android.Pad.a\tpay:none&&&prv:none&&&behavior:pad\n");
		// Appending after serve works because the server reads the file and computes its MD5 on
		// each request.
		Files.write(new File(folder, "virus.lib").toPath(), more.toString().getBytes("US-ASCII"), StandardOpenOption.APPEND);
		final List<Integer> progress = new ArrayList<>();
		// 99 marks that UpdateEnd has not run yet; the wait ends when any other value arrives.
		final int[] result = { 99 };
		AVLEngine.Update(new AVLUpdateCallback() {
			public void UpdateStart() {
			}

			public void UpdateProgress(int value) {
				progress.add(value);
			}

			public void UpdateEnd(int value) {
				result[0] = value;
			}
		});
		Samples.waitFor(() -> result[0] != 99);
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
		assertTrue(progress.toString(), progress.contains(50));
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertEquals("20270101", AVLEngine.GetVirusDatabaseVersion());
	}

	/** The UpdateEnd values of one AVLEngine.Update: the failure's own end, then run's. */
	List<Integer> updateEnds() throws InterruptedException {
		final List<Integer> ends = new ArrayList<>();
		AVLEngine.Update(new AVLUpdateCallback() {
			public void UpdateStart() {
			}

			public void UpdateProgress(int value) {
			}

			public void UpdateEnd(int value) {
				ends.add(value);
			}
		});
		// Returns once the second end is recorded; the list stays shared with the callback, so a
		// later end would still be appended to it.
		Samples.waitFor(() -> ends.size() == 2);
		return ends;
	}

	@Test
	public void aFailedRequestEndsTheUpdate() throws Exception {
		String engine = AVLEngine.GetEngineVersion(), lib = AVLEngine.GetVirusDatabaseVersion();
		serve("2.0.0", "20270101");
		// Closes the exchange without sending headers, so the client sees the request fail.
		HttpHandler noAnswer = ex -> ex.close();
		// the engine's download fails: the library is not installed after it
		server.createContext("/avl/files/engine", noAnswer);
		assertEquals(Arrays.asList(-1, -1), updateEnds());
		assertEquals(lib, AVLEngine.GetVirusDatabaseVersion());
		// the library's info fails after the engine's was read: the engine is not installed
		server.removeContext("/avl/files/engine");
		server.removeContext("/avl/lib");
		server.createContext("/avl/lib", noAnswer);
		assertEquals(Arrays.asList(-1, -1), updateEnds());
		// The engine's newer info was read, yet its version is unchanged once the library step
		// fails.
		assertEquals(engine, AVLEngine.GetEngineVersion());
	}

	@Test
	public void upToDateOffersClose() throws Exception {
		String engine = AVLEngine.GetEngineVersion();
		serve(engine, AVLEngine.GetVirusDatabaseVersion());
		UpdateDialog dialog = openChecked();

		assertEquals(activity.getString(R.string.avl_engine_not_update), text(dialog, R.id.avl_content_e));
		assertEquals(activity.getString(R.string.avl_now_version) + engine, text(dialog, R.id.avl_content_e_t));
		assertEquals(activity.getString(R.string.avl_not_update), text(dialog, R.id.avl_content_v));
		assertEquals(View.GONE, visibility(dialog, R.id.avl_but_update));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.avl_but_cancel));
		assertEquals(activity.getString(R.string.avl_close), text(dialog, R.id.avl_but_cancel));
		dialog.findViewById(R.id.avl_but_cancel).performClick();
		// Checked right after the click: the close button dismisses the dialog without waiting.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void checkFailsWithoutServerOrInfo() throws Exception {
		String fail = activity.getString(R.string.avl_check_update_fail);
		// serve has not run yet, so nothing listens on the port and the check must fail.
		UpdateDialog dialog = openChecked();
		assertEquals(fail, text(dialog, R.id.avl_text_prompt));
		assertTrue(dialog.findViewById(R.id.avl_text_prompt).isShown());
		assertEquals(View.GONE, visibility(dialog, R.id.avl_but_update));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.avl_but_cancel));
		dialog.dismiss();

		// the engine is current but the library's info is missing: failed wins over current
		serve(AVLEngine.GetEngineVersion(), "20270101");
		// Deleted after the server started; since it reads the folder per request, /avl/lib now
		// answers 404.
		new File(folder, "virus.lib").delete();
		dialog = openChecked();
		assertEquals(fail, text(dialog, R.id.avl_text_prompt));
		assertEquals(View.GONE, visibility(dialog, R.id.avl_but_update));
		// the failed request's error report
		waitForLog("type=error&key=lib");
	}

	@Test
	public void fileFailingItsMd5IsNotInstalled() throws Exception {
		String libVersion = AVLEngine.GetVirusDatabaseVersion();
		serve(AVLEngine.GetEngineVersion(), "20270101");
		// Built from the app's URL so the download itself succeeds; only the hash in extra
		// disagrees.
		final String url = serverUrl() + "/files/virus.lib";
		final long size = new File(folder, "virus.lib").length();
		// The engine is served at its installed version, so the library is the only file
		// downloaded.
		final String wrong = md5("other");
		server.removeContext("/avl/lib");
		server.createContext("/avl/lib", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Uri.encode escapes the URL's colons and slashes so it fits as one query value.
				answer(ex, "url=" + Uri.encode(url) + "&sign=s&size=" + size + "&extra=" + wrong + "&version=20270101");
			}
		});
		File sample = Samples.write(new File(activity.getCacheDir(), "new.apk"), NEW_SAMPLE);

		update(openChecked());
		assertEquals(activity.getString(R.string.avl_update_def), ShadowToast.getTextOfLatestToast());
		assertEquals(libVersion, AVLEngine.GetVirusDatabaseVersion());
		assertNull(AVLA.getInstance().scan(sample.getPath()));
		// the verification's error report
		waitForLog("type=error&key=virus.lib&url=" + Uri.encode(url) + "&code=15");
	}

	@Test
	public void backKeyStopsRunningUpdate() throws Exception {
		String libVersion = AVLEngine.GetVirusDatabaseVersion();
		serve(AVLEngine.GetEngineVersion(), "20270101");
		UpdateDialog dialog = openChecked();
		// the update's engine info waits until the back key is down; then it says "current",
		// so only a stop keeps the newer library out
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch pressed = new CountDownLatch(1);
		// Replaced after openChecked, so the check saw the normal engine info and offered the
		// update.
		server.removeContext("/avl/engine");
		server.createContext("/avl/engine", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Signals that the update has reached the engine request, so the back key lands
				// while it is running.
				asked.countDown();
				try {
					// The bounded wait keeps the handler from blocking forever if the key is never
					// sent.
					pressed.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				answer(ex, "is_new=1");
			}
		});

		dialog.findViewById(R.id.avl_but_update).performClick();
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		// Only the key-down event is sent; the test expects that alone to stop the update.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Released after the key was handled, so the stop is already requested when "current"
		// comes back.
		pressed.countDown();
		Samples.waitFor(() -> !dialog.isShowing());
		assertEquals(activity.getString(R.string.avl_update_def), ShadowToast.getTextOfLatestToast());
		assertEquals(libVersion, AVLEngine.GetVirusDatabaseVersion());
	}

	@Test
	public void usageReportReachesServer() throws Exception {
		serve(AVLEngine.GetEngineVersion(), AVLEngine.GetVirusDatabaseVersion());
		// commitNow attaches the fragment synchronously; its start is what sends the usage report
		// awaited below.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, new BlackListFragment()).commitNow();
		waitForLog("type=usage&event=init&appid=" + activity.getPackageName() + "&code=3");
	}

	@Test
	public void misinformationReportReachesServer() throws Exception {
		serve(AVLEngine.GetEngineVersion(), AVLEngine.GetVirusDatabaseVersion());
		AppInfo info = new AppInfo();
		info.setPath(Samples.write(new File(activity.getCacheDir(), "s.apk"), Samples.LEVEL1).getPath());
		info.setVirusName("AvTest/Android.Sample.a");
		info.setRiskLevel(1);
		info.setFile(true);
		final MisinformationDialog dialog = new MisinformationDialog(activity);
		dialog.setInfo(info, 34);
		dialog.show();

		dialog.confirmButton.performClick();
		assertEquals(activity.getString(R.string.avl_no_select), ShadowToast.getTextOfLatestToast());
		dialog.riskCheckBox.performClick();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the dialog report no network and stay open.
		shadowOf(cm).setActiveNetworkInfo(null);
		dialog.confirmButton.performClick();
		assertEquals(activity.getString(R.string.avl_no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// With the saved network restored, the same confirm sends the report and closes the
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.confirmButton.performClick();
		Samples.waitFor(() -> !dialog.isShowing());
		assertEquals(activity.getString(R.string.avl_submit_ok), ShadowToast.getTextOfLatestToast());
		waitForLog("type=misinformation&path=" + Uri.encode(info.getPath()) + "&name="
				+ Uri.encode(activity.getString(R.string.avl_app_black_file)) + "&virus=" + Uri.encode(info.getVirusName()));
	}
}
