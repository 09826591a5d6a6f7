/*
 * Starts an update only when the updating flag is clear, testing and setting it under lock, and
 * gives EngineUpdateTask, which receives this manager, its helpers: the info URLs, reading the
 * answer, the key lookups, the md5 check and an install that copies a file over AVLA's copy and
 * reloads. check does not use that flag: on one pool thread it queries the engine and library info
 * URLs in turn and posts both states to the caller's callback.
 */
package com.cyroza.engine.framework.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.framework.net.http.HttpClientImpl;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.UpdateCallback;
import com.cyroza.engine.security.report.ErrorReportBuilder;
import com.cyroza.engine.security.report.ReportSender;
import com.cyroza.engine.security.util.FileHelper;
import com.cyroza.engine.security.util.ResUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 引擎更新管理器: runs one EngineUpdateTask at a time on the engine's pool, checks for updates and
 * installs the downloaded engine file and virus library. Infos come from the server of the
 * avl_server_url string: "is_new=1" or "url=..&sign=..&size=..&extra=..&version=..".
 */
public class UpdateManager
{
	final Context context;
	final AVLA avla;
	final String appKey;
	final String serverUrl;
	final String updateDir;
	final Object lock = new Object();
	boolean updating;
	long lastUpdateTime;
	private volatile boolean cancelled;

	public UpdateManager(Context context, AVLA avla) {
		this.context = context.getApplicationContext();
		this.avla = avla;
		appKey = context.getString(ResUtil.getStringId(context, "avl_app_key"));
		serverUrl = context.getString(ResUtil.getStringId(context, "avl_server_url"));
		// The download folder sits under the cache dir and is created here, before any update
		// needs it.
		final File dir = new File(context.getCacheDir(), "avl_update");
		dir.mkdirs();
		updateDir = dir.getPath();
	}

	/**
	 * Starts an update unless one is running.
	 *
	 * @return 0 when started, -1 when an update is already running
	 */
	public int startUpdate(AVLUpdateCallback callback) {
		// Testing and setting happen under one lock, so of two concurrent callers only one gets 0;
		// clearing cancelled stops a cancel from an earlier run from stopping this one.
		synchronized (lock) {
			if (updating) {
				return -1;
			}
			updating = true;
			cancelled = false;
		}
		avla.getThreadPool().execute(new EngineUpdateTask(this, new UpdateCallback(callback)));
		return 0;
	}

	/**
	 * Asks the running update to stop; it ends with UpdateEnd(-1).
	 */
	public void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Fetches both infos on the pool and answers UpdateCheckStart and UpdateCheckEnd on the main
	 * thread (per part: 1 newer, 0 current, -1 failed).
	 *
	 * @return 0, the check has started
	 */
	public int check(final UpdateCheckRequest request) {
		// UpdateCheckStart is posted before the fetch is queued, on the same main-looper handler
		// as UpdateCheckEnd, so it always runs first.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.getCallback().UpdateCheckStart();
			}
		});
		avla.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final String engineInfo = fetchInfo(composeEngineInfoUrlStr(getAppId()));
				final String libInfo = fetchInfo(composeLibInfoUrlStr(getAppKey()));
				final AVLCheckUpdate result = new AVLCheckUpdate();
				result.engine_update = checkState(engineInfo);
				// The answer's version is used only for a newer part, and is null if the answer
				// lacks version=; otherwise the current version is reported. Example:
				// url=x&version=2.1 gives state 1 and version 2.1.
				result.engine_version = result.engine_update == 1 ? parseVersion(engineInfo) : avla.GetEngineVersion();
				result.virusLib_update = checkState(libInfo);
				result.virusLib_version = result.virusLib_update == 1 ? parseVersion(libInfo) : avla.GetSigLibVersion();
				handler.post(new Runnable() {
					@Override
					public void run() {
						request.getCallback().UpdateCheckEnd(result);
					}
				});
			}
		});
		return 0;
	}

	private String fetchInfo(String url) {
		try {
			// An IOException yields null, which checkState turns into -1.
			return readResponse(new HttpClientImpl().execute(new HttpGet(url)), url, "0");
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static int checkState(String info) {
		// Example: null gives -1, exactly is_new=1 gives 0, and any other body, an empty one
		// included, gives 1.
		return info == null ? -1 : "is_new=1".equals(info) ? 0 : 1;
	}

	String getAppId() {
		return context.getPackageName();
	}

	String getAppKey() {
		return appKey;
	}

	String composeEngineInfoUrlStr(String appId) {
		// Example: appid com.a and engine version 1.0 give
		// serverUrl/engine?appid=com.a&version=1.0.
		return serverUrl + "/engine?appid=" + Uri.encode(appId) + "&version=" + Uri.encode(avla.GetEngineVersion());
	}

	String composeLibInfoUrlStr(String appKey) {
		return serverUrl + "/lib?appkey=" + Uri.encode(appKey) + "&version=" + Uri.encode(avla.GetSigLibVersion());
	}

	/**
	 * The body of a 200 answer (trimmed); otherwise an error report is sent and null returned.
	 */
	String readResponse(HttpResponse response, String url, String errorIndex) throws IOException {
		// The body is read before the status test so that a failed answer's body goes into the
		// error report; a missing entity reads as empty.
		final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return body.trim();
		}
		ReportSender.send(ErrorReportBuilder.build(ErrorReportBuilder.urlKey(url), url, "10", "1", body, "", "", errorIndex));
		return null;
	}

	/**
	 * The value of key in an info answer, null when absent.
	 */
	private static String parse(String info, String key) {
		// Each pair is split at its first =. A pair with no = or with an empty name is skipped,
		// the first matching name wins, and its value is URL-decoded. Example: url=a%2Fb&size=10
		// gives a/b for url and 10 for size.
		for (final String pair : info.split("&")) {
			final int i = pair.indexOf('=');
			if (i > 0 && pair.substring(0, i).equals(key)) {
				return Uri.decode(pair.substring(i + 1));
			}
		}
		return null;
	}

	String parseDownloadUrl(String info) {
		return parse(info, "url");
	}

	String parseSign(String info) {
		return parse(info, "sign");
	}

	String parseSize(String info) {
		return parse(info, "size");
	}

	String parseExtra(String info) {
		return parse(info, "extra");
	}

	String parseVersion(String info) {
		return parse(info, "version");
	}

	/**
	 * Whether the md5 of the file is extra.
	 */
	boolean verifyFile(String extra, String path) {
		try {
			// Case is ignored, so upper- and lowercase hex digests both match; a read error gives
			// false.
			return FileHelper.md5(path).equalsIgnoreCase(extra);
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	int installEngine(String path, String sign) {
		return install(path, avla.getEngineFile());
	}

	int installLib(String path, String sign, String version) {
		return install(path, avla.getLibFile());
	}

	/**
	 * Puts the file in place of target and reloads the engine: 1, or -1 when it can't be copied.
	 */
	private int install(String path, File target) {
		try {
			// REPLACE_EXISTING lets the copy overwrite the current file; reload runs only after a
			// successful copy and rereads both files.
			Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			e.printStackTrace();
			return -1;
		}
		avla.reload();
		return 1;
	}
}
