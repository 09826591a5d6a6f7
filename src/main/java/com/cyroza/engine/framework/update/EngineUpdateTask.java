/*
 * Runs one update of the engine and the virus library on a worker thread. run() reports the start
 * and resets the per-run fields from the manager. It then checks the two info URLs and calls
 * fetchInfo, downloadEngine and downloadLib in that order, stopping at the first false. Each stage
 * reads fields the earlier one filled (download URLs, file paths, signatures, sizes) and checks
 * manager.isCancelled() between steps. Each download is buffered in memory, written under
 * manager.updateDir, verified, installed by the manager and deleted. finish() sends the final
 * progress and end message, and progress runs 1, 4, 8/12, 13, engine 15–31, library 32–99, then
 * 100.
 */
package com.cyroza.engine.framework.update;

import com.cyroza.engine.security.MessgeHelper;
import com.cyroza.engine.security.UpdateCallback;
import com.cyroza.engine.security.report.ErrorReportBuilder;
import com.cyroza.engine.security.report.ReportSender;
import com.cyroza.engine.security.report.UpdateReportBuilder;
import com.cyroza.engine.security.util.FileHelper;
import com.cyroza.engine.framework.net.http.HttpClientImpl;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 引擎更新任务
 */
class EngineUpdateTask implements Runnable
{
	/**
	 * Supplies the app id and key, URL builders, reply parsers, verify and install calls, the
	 * cancel flag and the lock that guards updating.
	 */
	final UpdateManager manager;
	private UpdateCallback uiHandler;

	/**
	 * 更新状态
	 */
	int status;

	/**
	 * 引擎更新地址
	 */
	URL engineUrl;

	/**
	 * 病毒库更新地址
	 */
	URL libUrl;

	/**
	 * 引擎更新信息
	 */
	String engineInfo;

	/**
	 * 病毒库更新信息
	 */
	String libInfo;

	/**
	 * 应用ID
	 */
	String appId;

	/**
	 * 应用Key
	 */
	String appKey;

	/**
	 * 引擎更新信息地址
	 */
	String engineInfoUrl;

	/**
	 * 病毒库更新信息地址
	 */
	String libInfoUrl;

	/**
	 * 引擎更新地址
	 */
	String engineDownloadUrl;

	/**
	 * 引擎更新文件路径
	 */
	String engineFilePath;

	/**
	 * 引擎更新文件签名
	 */
	String engineSign;

	/**
	 * 病毒库更新地址
	 */
	String libDownloadUrl;

	/**
	 * 病毒库更新文件路径
	 */
	String libFilePath;

	/**
	 * 病毒库更新文件签名
	 */
	String libSign;

	/**
	 * 病毒库更新文件版本
	 */
	String libVersion;

	/**
	 * 引擎更新文件大小
	 */
	String engineSize;

	/**
	 * 病毒库更新文件大小
	 */
	String libSize;

	/**
	 * 引擎更新文件附加信息
	 */
	String engineExtra;

	/**
	 * 病毒库更新文件附件信息
	 */
	String libExtra;

	/**
	 * 引擎解压是否成功
	 */
	int engineResult;

	/**
	 * 病毒库解压是否成功
	 */
	int libResult;

	/**
	 * 初始化
	 *
	 * @param manager
	 *            更新管理器
	 * @param handler
	 *            进度反馈句柄
	 */
	EngineUpdateTask(final UpdateManager manager, UpdateCallback handler) {
		this.manager = manager;
		this.uiHandler = handler;
	}

	/**
	 * 重置属性
	 */
	public void reset() {
		// status starts at -1, so any early exit through finish() counts as a failure unless
		// fetchInfo sets 0 or run sets 1.
		status = -1;
		engineUrl = null;
		libUrl = null;
		engineInfo = null;
		libInfo = null;
		// The info URLs are rebuilt from the manager's current app id and key on every run, and
		// checkUrls reports when either builder gave null.
		appId = manager.getAppId();
		appKey = manager.getAppKey();
		engineInfoUrl = this.manager.composeEngineInfoUrlStr(appId);
		libInfoUrl = this.manager.composeLibInfoUrlStr(appKey);
		engineDownloadUrl = null;
		libDownloadUrl = null;
		engineFilePath = null;
		engineSign = null;
		libFilePath = null;
		libSign = null;
		libVersion = null;
		// Sizes start as "0" so finish() can parseInt their sum even when a part was skipped.
		engineSize = "0";
		libSize = "0";
		engineExtra = "";
		libExtra = "";
	}

	/**
	 * 报告URL错误
	 *
	 * @param errorIndex
	 *            错误序号
	 */
	public void reportUrlError(final String errorIndex) {
		// errorCode joins the stage index ("1" engine, "2" library) with the category code, here
		// 1603 for a bad URL. The 1602 and 1601 variants below differ only in that code, and each
		// one sets status to -1.
		final String errorSource = UpdateReportBuilder.errorCode(errorIndex, "1603");
		ReportSender.send(UpdateReportBuilder.build(errorSource, appId, appKey, engineSign, libSign, libVersion, manager.appKey));
		status = -1;
	}

	/**
	 * 报告通信错误
	 *
	 * @param errorIndex
	 *            错误序号
	 */
	public void reportIoError(final String errorIndex) {
		final String errorSource = UpdateReportBuilder.errorCode(errorIndex, "1602");
		ReportSender.send(UpdateReportBuilder.build(errorSource, appId, appKey, engineSign, libSign, libVersion, manager.appKey));
		status = -1;
	}

	/**
	 * 报告协议错误
	 *
	 * @param errorIndex
	 *            错误序号
	 */
	public void reportProtocolError(final String errorIndex) {
		final String errorSource = UpdateReportBuilder.errorCode(errorIndex, "1601");
		ReportSender.send(UpdateReportBuilder.build(errorSource, appId, appKey, engineSign, libSign, libVersion, manager.appKey));
		status = -1;
	}

	/**
	 * 报告错误响应
	 *
	 * @param urlConn
	 *            连接
	 * @param downloadUrl
	 *            下载地址
	 * @param sign
	 *            文件签名
	 */
	public void reportErrorStream(final HttpURLConnection urlConn, final String downloadUrl, final String sign) {
		try {
			// The server's error body is sent with type "10". The stream can be null, hence the
			// check before closing it, and an IOException is only printed.
			final InputStream errorStream = urlConn.getErrorStream();
			final String errorSource = ErrorReportBuilder.build(ErrorReportBuilder.urlKey(downloadUrl), downloadUrl, "10", "1",
					ErrorReportBuilder.readStream(errorStream), "", sign, "0");
			ReportSender.send(errorSource);
			if (errorStream != null) {
				errorStream.close();
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测URL正确性
	 *
	 * @param engineInfoUrl
	 *            引擎信息地址
	 * @param libInfoUrl
	 *            病毒库信息地址
	 * @param errorIndex
	 *            错误序号
	 * @return 检测结果
	 */
	private Boolean checkUrls(final String engineInfoUrl, final String libInfoUrl, final String errorIndex) {
		// Returns true when a URL is missing, after reporting which one with type "11". For
		// example, only the engine URL null gives "engine_url_is_null", and both null falls to the
		// else branch.
		Boolean missing = false;
		if (engineInfoUrl == null || libInfoUrl == null) {
			String errorMessage = "";
			if (engineInfoUrl == null && libInfoUrl != null) {
				errorMessage = "engine_url_is_null";
			} else if (engineInfoUrl != null && libInfoUrl == null) {
				errorMessage = "lib_url_is_null";
			} else {
				errorMessage = "engine_and_url_is_null";
			}
			ReportSender.send(ErrorReportBuilder.build("", errorMessage, "11", "", "", "", "", errorIndex));
			missing = true;
		}
		return missing;
	}

	/**
	 * 检测URL字符串中是否至少有一个非空URL字符串
	 *
	 * @param engineUrl
	 *            引擎地址
	 * @param libUrl
	 *            病毒库地址
	 * @return 检测结果
	 */
	private boolean hasAnyUrl(final String engineUrl, final String libUrl) {
		// Used both on the raw info replies and on the parsed download URLs.
		return engineUrl != null || libUrl != null;
	}

	/**
	 * 更新进度并通知
	 *
	 * @param progress
	 *            进度
	 */
	private void reportProgress(final int progress) {
		MessgeHelper.UpdateProgress(uiHandler, progress);
	}

	/**
	 * 更新进度范围并通知
	 *
	 * @param beginProgress
	 *            开始进度
	 * @param endProgress
	 *            结束进度
	 */
	private void reportProgressRange(final int beginProgress, final int endProgress) {
		// Sends every step from beginProgress+1 through endProgress, for example (13, 30) sends 14
		// to 30, which is 17 calls.
		for (int i = beginProgress; i < endProgress; ++i) {
			reportProgress(i + 1);
		}
	}

	/**
	 * 报告更新开始
	 */
	private void reportStart() {
		MessgeHelper.UpdateStart(uiHandler);
	}

	/**
	 * 是否这两个解压都成功
	 *
	 * @param engineRet
	 *            引擎解压结果
	 * @param libRet
	 *            病毒库解压结果
	 * @return 结果
	 */
	private boolean bothSucceeded(final int engineRet, final int libRet) {
		// downloadEngine and downloadLib set their result to 1 before starting, so a skipped part
		// also passes here.
		return engineRet == 1 && libRet == 1;
	}

	/**
	 * 结束更新
	 */
	public void finish() {
		// Status 0 (nothing to download) and 1 (installed) both reach 100, while -1 does not.
		if (status == 0 || status == 1) {
			reportProgress(100);
		}
		// Byte total from the info replies, for example engineSize "2048" plus libSize "0" gives
		// 2048. It is passed on only when status is 1.
		final int maxProgress = Integer.parseInt(engineSize) + Integer.parseInt(libSize);

		if (status == 1) {
			// A success report uses "0" as its error source.
			ReportSender.send(UpdateReportBuilder.build("0", appId, appKey, engineSign, libSign, libVersion, manager.appKey));
		}
		reportEnd(status, maxProgress);
	}

	/**
	 * 报告更新结束
	 *
	 * @param status
	 *            更新状态
	 * @param netSize
	 *            更新流量
	 */
	private void reportEnd(final int status, final int netSize) {
		// The callback gets the byte total on success, otherwise the status itself (0 or -1).
		if (status == 1) {
			MessgeHelper.UpdateEnd(uiHandler, netSize);
		} else {
			MessgeHelper.UpdateEnd(uiHandler, status);
		}
		// Clearing updating under manager.lock is the last step of every run that reaches
		// finish().
		synchronized (manager.lock) {
			manager.updating = false;
		}

	}

	/**
	 * 请求引擎和病毒库信息 返回true：请求成功 返回false：请求失败
	 *
	 * @return 请求结果
	 */
	public boolean fetchInfo() {
		// Records which request failed for the error report: "1" for the engine info, "2" for the
		// library info.
		String errorIndex = "1";
		final HttpClient httpClient = new HttpClientImpl();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(engineInfoUrl));
			engineInfo = this.manager.readResponse(httpResponse, engineInfoUrl, "0");

			// A cancel between the two requests returns false with status unchanged, and run()
			// then calls finish().
			if (this.manager.isCancelled()) {
				return false;
			}
			errorIndex = "2";
			httpResponse = httpClient.execute(new HttpGet(libInfoUrl));
			libInfo = this.manager.readResponse(httpResponse, libInfoUrl, "0");
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
			reportProtocolError(errorIndex);
			finish();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			reportIoError(errorIndex);
			finish();
			return false;
		}

		if (manager.isCancelled()) {
			return false;
		}
		reportProgress(4);
		// When both replies are null there is nothing to parse, so this returns false and status
		// stays -1.
		if (!hasAnyUrl(engineInfo, libInfo)) {
			return false;
		}

		// A reply of exactly "is_new=1" skips that part, and any other reply is parsed for its
		// URL, signature, size and extra field.
		if (engineInfo != null && !engineInfo.equals("is_new=1")) {
			engineDownloadUrl = this.manager.parseDownloadUrl(engineInfo);
			// The current time in milliseconds prefixes the file name, so files from different
			// runs get different names.
			engineFilePath = this.manager.updateDir + "/" + System.currentTimeMillis() + "_"
					+ FileHelper.toFileName(engineDownloadUrl);
			engineSign = this.manager.parseSign(engineInfo);
			engineSize = this.manager.parseSize(engineInfo);
			engineExtra = this.manager.parseExtra(engineInfo);
			reportProgress(8);
		}
		if (libInfo != null && !libInfo.equals("is_new=1")) {
			libDownloadUrl = this.manager.parseDownloadUrl(libInfo);
			libFilePath = this.manager.updateDir + "/" + System.currentTimeMillis() + "_"
					+ FileHelper.toFileName(libDownloadUrl);
			libSign = this.manager.parseSign(libInfo);
			libVersion = this.manager.parseVersion(libInfo);
			libSize = this.manager.parseSize(libInfo);
			libExtra = this.manager.parseExtra(libInfo);
			reportProgress(12);
		}
		reportProgress(13);
		// No download URL for either part sets status 0, so finish() reports 100 and an end with
		// status 0 instead of a byte total.
		if (!hasAnyUrl(engineDownloadUrl, libDownloadUrl)) {
			status = 0;
			return false;
		} else if (manager.isCancelled()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 on success, 1 on a null stream or an I/O failure, and 2 on cancel (after calling
	 * finish). The whole body is read into memory in 512-byte reads and written only after the
	 * stream ends, so a cancel leaves no file behind.
	 */
	private int downloadToFile(final InputStream in, final String saveFilePath, final int beginProgress,
			final int endProgress, final int netSize) {
		int result = 1;
		FileOutputStream fileOutputStream = null;

		final int loopLen = 512;
		final byte[] data = new byte[loopLen];
		int readBytes = 0;
		int readCount = 0;

		// loopTime is the number of read calls per progress step. For example, netSize 51200 over
		// 15–30 gives count 100 and loopTime 100/15+1 = 7.
		final int count = netSize / loopLen;
		final int loopTime = count / (endProgress - beginProgress) + 1;
		if (in == null) {
			return result;
		}
		try {
			final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			while ((readBytes = in.read(data)) != -1) {
				if (this.manager.isCancelled()) {
					finish();
					result = 2;
					return result;
				}
				byteOut.write(data, 0, readBytes);
				// Counts read calls, not bytes.
				readCount++;
				if (readCount % loopTime == 0) {
					// For example, readCount 21 with loopTime 7 and begin 15 gives 18. Short reads
					// can push this past endProgress, which the check below caps.
					final int progress = readCount / loopTime + beginProgress;
					if (progress < endProgress) {
						reportProgress(progress);
					}
				}
			}

			byteOut.close();
			final byte[] resultData = byteOut.toByteArray();

			fileOutputStream = new FileOutputStream(saveFilePath);

			fileOutputStream.write(resultData);

			// Fills up from the progress reached in the loop.
			if (readCount / loopTime + beginProgress < endProgress - 1) {
				// For example, a loop that stopped at 18 of a range ending at 30 sends 19 to 30
				// here, and endProgress is sent once more after.
				reportProgressRange(readCount / loopTime + beginProgress, endProgress);
			}
			reportProgress(endProgress);
			return 0;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (final IOException e) {
			e.printStackTrace();
			return result;
		} finally {
			// Runs on every return, including a cancel, so both the file and the network stream
			// are closed.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when the engine was installed or its reply was "is_new=1", and false on any
	 * failure or cancel. run() then calls finish() with status still -1.
	 */
	public boolean downloadEngine() {
		engineResult = 1;
		if (engineDownloadUrl != null) {
			try {
				engineUrl = new URL(engineDownloadUrl);
				final HttpURLConnection urlConn = (HttpURLConnection) engineUrl.openConnection();
				urlConn.setConnectTimeout(3000);
				urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				// A non-200 reply sends the error body and fails without touching engineResult.
				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					reportErrorStream(urlConn, engineDownloadUrl, engineSign);
					return false;
				}
				final InputStream in = urlConn.getInputStream();
				reportProgress(15);
				if (manager.isCancelled()) {
					return false;
				}
				// Maps the engine download onto progress 15–30, paced by the size parsed in
				// fetchInfo.
				final int ret = downloadToFile(in, engineFilePath, 15, 30, Integer.parseInt(engineSize));
				// 返回2表示被中断
				if (ret == 2) {
					return false;
				}
				if (ret == 1) {
					engineResult = -1;
					FileHelper.delete(engineFilePath);
					ReportSender.send(ErrorReportBuilder.build(ErrorReportBuilder.urlKey(engineDownloadUrl), engineDownloadUrl, "14", "1", "", "",
							engineSign, "0"));
					return false;
				}
				if (manager.isCancelled()) {
					return false;
				}
				// verifyFile checks the file against the extra field from the info reply. On
				// failure the file is deleted and type "14" is sent with the info URL.
				if (!this.manager.verifyFile(engineExtra, engineFilePath)) {
					engineResult = -1;
					FileHelper.delete(engineFilePath);
					ReportSender.send(ErrorReportBuilder.build(ErrorReportBuilder.urlKey(engineInfoUrl), engineInfoUrl, "14", "1", "", "",
							engineSign, "0"));
					return false;
				}

				// installEngine returns 1 on success, and any other value is reported under code
				// 1700 with index "1".
				engineResult = this.manager.installEngine(engineFilePath, engineSign);
				if (manager.isCancelled()) {
					return false;
				}
				FileHelper.delete(engineFilePath);
				if (engineResult != 1) {
					final String errorIndex = UpdateReportBuilder.errorCode("1", "1700");
					ReportSender.send(UpdateReportBuilder.build(errorIndex, appId, appKey, engineSign, libSign, libVersion,
							manager.appKey));
					return false;
				}
				urlConn.disconnect();
				reportProgress(31);
			} catch (final MalformedURLException e) {
				e.printStackTrace();
				reportUrlError("1");
				finish();
				return false;
			} catch (final IOException e) {
				e.printStackTrace();
				reportIoError("1");
				finish();
				return false;
			}
		} else {
			// No engine download URL fills progress 14–30, and it succeeds only when the reply was
			// "is_new=1".
			reportProgressRange(13, 30);
			if (!engineInfo.equals("is_new=1")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does the same stages for the library over progress 32–99. The connection has its own try, so
	 * later failures come back through downloadToFile's return codes, and installLib also gets
	 * libVersion.
	 */
	public boolean downloadLib() {
		InputStream in = null;
		libResult = 1;
		HttpURLConnection urlConn = null;

		if (libDownloadUrl != null) {
			try {
				libUrl = new URL(libDownloadUrl);
				urlConn = (HttpURLConnection) libUrl.openConnection();
				urlConn.setConnectTimeout(3000);
				urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					reportErrorStream(urlConn, libDownloadUrl, libSign);
					return false;
				}
				in = urlConn.getInputStream();
			} catch (final MalformedURLException e) {
				e.printStackTrace();
				reportUrlError("2");
				finish();
				return false;
			} catch (final IOException e) {
				e.printStackTrace();
				reportIoError("2");
				finish();
				// Here the connection is closed on an I/O error, after finish() has already run.
				if (urlConn != null) {
					urlConn.disconnect();
				}
				return false;
			}

			reportProgress(32);
			if (manager.isCancelled()) {
				return false;
			}
			final int ret = downloadToFile(in, libFilePath, 32, 99, Integer.parseInt(libSize));
			// 返回2表示被中断
			if (ret == 2) {
				return false;
			}

			if (ret == 1) {
				libResult = -1;
				FileHelper.delete(libFilePath);
				ReportSender.send(ErrorReportBuilder.build(ErrorReportBuilder.urlKey(libDownloadUrl), libDownloadUrl, "14", "1", "", "",
						libSign, "0"));
				return false;
			}

			if (manager.isCancelled()) {
				return false;
			}
			// A failed check sends type "15" with the download URL.
			if (!this.manager.verifyFile(libExtra, libFilePath)) {
				libResult = -1;
				FileHelper.delete(libFilePath);
				ReportSender.send(ErrorReportBuilder.build(ErrorReportBuilder.urlKey(libDownloadUrl), libDownloadUrl, "15", "1", "", "",
						libSign, "0"));
				return false;
			}

			libResult = this.manager.installLib(libFilePath, libSign, libVersion);
			FileHelper.delete(libFilePath);
			if (libResult != 1) {
				final String errorIndex = UpdateReportBuilder.errorCode("2", "1700");
				ReportSender.send(UpdateReportBuilder.build(errorIndex, appId, appKey, engineSign, libSign, libVersion,
						manager.appKey));
				return false;
			}
		} else {
			// No library URL fills 33–99 and returns true with no "is_new=1" check.
			reportProgressRange(32, 99);
		}
		return true;
	}

	@Override
	public void run() {
		reportStart();
		reportProgress(1);

		// Set before reset, so a failed attempt also records its time.
		manager.lastUpdateTime = System.currentTimeMillis();
		reset();

		// 检查信息请求URL
		if (checkUrls(engineInfoUrl, libInfoUrl, "0")) {
			finish();
			return;
		}
		if (manager.isCancelled()) {
			finish();
			return;
		}

		// When this returns false, status is -1, or 0 if there was nothing to download, and
		// finish() reports it.
		if (!fetchInfo()) {
			finish();
			return;
		}

		if (manager.isCancelled()) {
			finish();
			return;
		}

		if (!downloadEngine()) {
			finish();
			return;
		}

		if (!downloadLib()) {
			finish();
			return;
		}

		// “两者都成功”或“两者都忽略”属于成功
		if (bothSucceeded(engineResult, libResult)) {
			status = 1;
		} else {
			status = -1;
		}

		finish();
	}
}
