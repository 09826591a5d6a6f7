/*
 * Holds one scan result, either an installed app or a file on storage, as plain fields that the
 * scan code and the screens set and read through accessors. The class is Serializable, so a whole
 * entry can be passed or stored at once. The icon is transient and comes back null after
 * deserialization; IconHelper.createIcon can rebuild it from the path of an APK file entry. The
 * int codes stay 0 until set, and only appType 1 and legitimateType 1 have a documented meaning.
 */
package com.cyroza.engine.security.content;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One scanned app or file and what the engine found in it.
 */
public class AppInfo implements Serializable {

	/**
	 * The serialization version is fixed. Changing it makes entries serialized earlier fail to
	 * read with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String packageName;
	private String appName;
	private String path;
	private String virusName;
	private String description;
	private String source;
	private String scanType;
	private String sigVersion;
	private String cachedVirusName;
	private String cachedScanTime;
	private int riskLevel;
	private int scanModel;
	private int scanState;
	private int appType;
	private int legitimateType;
	private long installTime;
	/**
	 * Written through setFile and read through isApkFile. WhiteListActivity uses it to put an
	 * entry in the files list or the apps list.
	 */
	private boolean apkFile;
	/**
	 * Bitmap is not Serializable, so the icon is left out of serialization and is null in a
	 * deserialized copy until it is set again.
	 */
	private transient Bitmap icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public String getSigVersion() {
		return sigVersion;
	}

	public void setSigVersion(String sigVersion) {
		this.sigVersion = sigVersion;
	}

	public String getCachedVirusName() {
		return cachedVirusName;
	}

	public void setCachedVirusName(String cachedVirusName) {
		this.cachedVirusName = cachedVirusName;
	}

	public String getCachedScanTime() {
		return cachedScanTime;
	}

	public void setCachedScanTime(String cachedScanTime) {
		this.cachedScanTime = cachedScanTime;
	}

	public int getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(int riskLevel) {
		this.riskLevel = riskLevel;
	}

	public int getScanModel() {
		return scanModel;
	}

	public void setScanModel(int scanModel) {
		this.scanModel = scanModel;
	}

	public int getScanState() {
		return scanState;
	}

	public void setScanState(int scanState) {
		this.scanState = scanState;
	}

	/**
	 * 1 for a system app.
	 */
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 1 when the risky app is a legitimate one.
	 */
	public int getLegitimateType() {
		return legitimateType;
	}

	public void setLegitimateType(int legitimateType) {
		this.legitimateType = legitimateType;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	/**
	 * True for an APK or other file found on storage, false for an installed app.
	 */
	public boolean isApkFile() {
		return apkFile;
	}

	/**
	 * Despite its name, this writes the same flag that isApkFile returns.
	 */
	public void setFile(boolean apkFile) {
		this.apkFile = apkFile;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
