/*
 * Runs one scan pass over installed packages or APK files and reports progress as Message codes to
 * scanHandler. scanStart loads the ignore list, the saved app records and the signature version;
 * getInstalledPackages lists packages, collects their paths and names and builds the
 * SignatureMatcher. For each app, scanSingleing decides from the ignore list, a one-day cache and
 * the saved records whether the app needs a full scan, and scanSingleEnd records the outcome.
 * scanFinished or scanStop writes the records and threats out. processScanResult leaves its result
 * in the matched, virusName, lastVirusName and scanTime fields, which the per-app methods read
 * afterwards, so each app's calls are expected to run in sequence.
 */
package com.cyroza.engine.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.format.DateUtils;

import com.cyroza.engine.sig.match.SignatureMatcher;
import com.cyroza.engine.security.content.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanHelper {
    private Context appContext = null;
    private ScanHandler scanHandler = null;
    private UiHandler uiHandler = null;
    /**
     * Stored app records loaded by scanStart; they serve as the one-day result cache and decide
     * whether an app needs rescanning.
     */
    private List<AppInfo> savedApps;
    /**
     * Package names or file paths to skip, reloaded by scanStart and installStart.
     */
    private List<String> ignoredPackages;
    /**
     * Source paths of every listed package, filled by filterPackages and handed to the
     * SignatureMatcher.
     */
    private List<String> scanPaths;
    /**
     * Names of every listed package; saveResults uses it to find session threats outside the scan
     * list.
     */
    private List<String> packageNames;
    /**
     * Apps graded above level 0 during this pass.
     */
    private List<AppInfo> threats = new ArrayList();
    private List<ScanRecord> records = new ArrayList();
    private SignatureMatcher matcher;
    /**
     * Result of the latest processScanResult; scanSingleEnd copies it into the app's cache fields.
     */
    private String lastVirusName;
    private String scanTime;
    
    private String sigVersion;
    /**
     * Verdict applied by scanSingleing when an app is not rescanned.
     */
    private String virusName;
    
    /**
     * Stays -1 until setScanModel; a value of 1 forces a rescan of apps saved under another model.
     */
    private int scanModel = -1;
    /**
     * ApplicationInfo flag mask; packages that have any of these bits are left out of the filtered
     * list.
     */
    private int ignoreFlag = 0;
    /**
     * Whether the latest processScanResult found a saved record for the app.
     */
    private boolean matched;
    
    public ScanHelper(Context context) {
	initContext(context);
    }
    
    public ScanHelper(Context context, ScanHandler scanHandler) {
	this.scanHandler = scanHandler;
	initContext(context);
    }
    
    /**
     * Looks up by package name when one is given, otherwise by path. The loop does not stop at a
     * match, so the last fresh match wins, and entries whose time does not parse are skipped. An
     * entry scanned 20 hours ago is used; one scanned 25 hours ago is not.
     */
    private String findCachedVirusName(String packageName, String path) {
	String virusInfo = null;
	AppInfo info = null;
	Iterator iterator = this.savedApps.iterator();
	long now = System.currentTimeMillis();
	while (iterator.hasNext()) {
	    info = (AppInfo) iterator.next();
    	    try {
    		long timeMs = Long.parseLong(info.getCachedScanTime());

    		// cached results are only used for one day
    		if (packageName != null) {
    			if (packageName.equals(info.getPackageName()) && (now - timeMs) <= DateUtils.DAY_IN_MILLIS)
    				virusInfo = info.getCachedVirusName();
    		} else if (path != null) {
    			if (path.equals(info.getPath()) && (now - timeMs) <= DateUtils.DAY_IN_MILLIS)
    				virusInfo = info.getCachedVirusName();
    		} 
    	    } catch (Exception e) {
    		continue;
    	    }
	}

	return virusInfo;
    }
    
    /**
     * Every package's path and name are recorded before the flag check, so excluded packages still
     * reach scanPaths and packageNames. A null input returns null.
     */
    private List<PackageInfo> filterPackages(List<PackageInfo> packageInfos, int ignoreFlag) {
	List installedPackages = null;
	if (packageInfos != null) {
	    installedPackages = new ArrayList();
	    Iterator iterator = packageInfos.iterator();
	    while (iterator.hasNext()) {
		PackageInfo pi = (PackageInfo) iterator.next();
		ApplicationInfo app = pi.applicationInfo;
		String path = app.sourceDir;
		scanPaths.add(path);
		String packageName = app.packageName;
		packageNames.add(packageName);
		// Any shared bit excludes the package; a mask of 0 excludes none.
		if ((app.flags & ignoreFlag) > 0)
		    continue;
		installedPackages.add(pi);
	    }
	}

	return installedPackages;
    }

    /**
     * Adds session threats whose package is not among the listed names, i.e. apps reported through
     * installEnd during the pass. It then clears the caches, saves the threats and signature
     * version, and finishes the session. Because savedApps is cleared, scanStart must run again
     * before further per-app calls.
     */
    private void saveResults() {
	CopyOnWriteArrayList blackList = ThreatSession.getInstance().getThreats();
	if(blackList != null && blackList.size() > 0){
        	Iterator iterator = blackList.iterator();
        	AppInfo info = null;
        	while(iterator.hasNext()){
        	    info = (AppInfo) iterator.next();
        	    String packageName = info.getPackageName();
        	    if(packageName != null && !packageNames.contains(packageName)){
        		threats.add(info);
        	    }
        	}
	}
	
	ignoredPackages.clear();
	savedApps.clear();
	scanPaths.clear();
	
	ResolveOperation op = new ResolveOperation(appContext);
	op.saveThreats(threats);
	op.setSigVersion(sigVersion);
	op.close();
	ThreatSession.getInstance().finish();
	
    }

    // -10086 marks an argument that is left unset
    private void sendMessage(int what, int arg1, int arg2,
	    Object obj) {
	// Fields left unset keep the obtained message's defaults.
	Message msg = Message.obtain();
	msg.what = what;
	if (arg1 != -10086) {
	    msg.arg1 = arg1;
	}
	if (arg2 != -10086) {
	    msg.arg2 = arg2;
	}
	if (obj != null) {
	    msg.obj = obj;
	}
	// Without a scan handler the message is dropped.
	if (this.scanHandler != null)
	    this.scanHandler.sendMessage(msg);
    }
    
    private void initContext(Context context) {
	// Keeping the application context stops the helper from holding a shorter-lived context.
	this.appContext = context.getApplicationContext();
	this.scanPaths = new ArrayList();
	this.packageNames = new ArrayList();
    }
    
    private boolean isIgnored(String key) {
	boolean returnValue = false;
	// Returns false for a null key or before any ignore list has been loaded.
	if ((key != null) && (this.ignoredPackages != null)) {
	    returnValue = this.ignoredPackages.contains(key);
	}
	return returnValue;
    }
    
    // returns true when the app still has to be scanned
    private boolean processScanResult(String packageName, String path,
	    String source, String scanType) {
	boolean needScan = true;
	String result = null;
	lastVirusName = null;
	scanTime = null;
	// The matcher runs only when matching is enabled, getInstalledPackages has built a matcher and
	// checkState does not return -1, and only when the cache has no fresh result.
	if (SignatureMatcher.enabled){
	    if(matcher != null && matcher.checkState(this.appContext) != -1){
        	result = findCachedVirusName(packageName, path);
        	if (result == null) {
        	    result = matcher.match(path);
        	}
	    }
	}
	AppInfo info = null;
	// Finds the first saved record with the same package name, or with the same path when no
	// package name is given.
	if (packageName != null){
            Iterator iterator = this.savedApps.iterator();
            while (iterator.hasNext()) {
        	AppInfo candidate = (AppInfo) iterator.next();
        	String tmp = candidate.getPackageName();
        	if (tmp != null && (tmp.equals(packageName))) {
        	    info = candidate;
        	    break;
        	}
            }
	} else if (path != null){
	    Iterator iterator = this.savedApps.iterator();
            while (iterator.hasNext()) {
        	AppInfo candidate = (AppInfo) iterator.next();
        	String tmp = candidate.getPath();
        	if (tmp != null && (tmp.equals(path))) {
        	    info = candidate;
        	    break;
        	}
            }
	}
	
	// A level-0 result sets only scanTime and leaves virusName as it was.
	if (result != null){
	    if(getRiskLevel(result) != 0){
        	virusName = result;
        	lastVirusName = result;
	    }
	    scanTime = String.valueOf(System.currentTimeMillis());
	}
	// The record is queued only when a saved record exists but is stale.
	ScanRecord record = new ScanRecord(this);
	if (info != null) {
	    info.setPackageName(packageName);
	    info.setPath(path);
	    info.setSource(source);
	    matched = true;
	    int savedScanModel = info.getScanModel();
	    // A saved record is stale when the scan type or signature version differs or is null; it
	    // is refreshed and queued, and needScan stays true.
	    if (scanType == null || !scanType.equals(info.getScanType())
		    || sigVersion == null
		    || !sigVersion.equals(info.getSigVersion())) {
		info.setScanType(scanType);
		info.setScanModel(scanModel);
		record.matched = matched;
		record.info = info;
		records.add(record);
	    } else {
		// The saved verdict is reused, and an empty or level-0 name becomes null.
		virusName = info.getVirusName();
		if(virusName != null){
		    if(virusName.length() == 0){
			virusName = null;
		    } else if(getRiskLevel(virusName) == 0){
			virusName = null;
		    }
		}
		// If the record was saved under model 0 and the current model is 1, the result is true and
		// the app is rescanned; if both are 1, it is false.
		needScan = savedScanModel != scanModel && scanModel == 1;
	    }
	} else {
	    // With no saved record the app is always scanned.
	    matched = false;
	}
	return needScan;
    }
    
    /**
     * Grades by prefix: "Trojan/x" gives 1, "White" names and the listed tracker name give 0, any
     * other non-null name gives 2, and null gives 0.
     */
    private int getRiskLevel(String virusName){
	int level = 0;
	if(virusName != null){
	    if (virusName.startsWith("Trojan") || virusName.startsWith("Virus") || virusName.startsWith("Worm") || virusName.startsWith("AvTest"))
            	level = 1;
            else if(virusName.startsWith("White") || virusName.startsWith("RiskWare/Android.MTracker.a"))
            	level = 0;
            else
                level = 2;
	}
	return level;
    }
    
    /**
     * Writes the queued records; scanFinished and scanStop call it before saveResults clears the
     * state.
     */
    private void persistRecords() {
        ResolveOperation op = new ResolveOperation(appContext);
        op.saveRecords(records);
        op.close();
    }

    /**
     * Must run before scanning so that scanPaths, packageNames and the matcher exist. The matcher
     * is built after filterPackages so it sees the collected paths. With ignoreFlag 0 the
     * unfiltered list is returned, and a missing context returns null.
     */
    public List getInstalledPackages() {
	List ret = null;
	if (this.appContext != null) {
	    List list = this.appContext.getPackageManager().getInstalledPackages(0);
	    ret = filterPackages(list, ignoreFlag);
	    
	    if(SignatureMatcher.enabled){
		matcher = new SignatureMatcher(appContext,scanPaths);
    	    }
	    
	    if(ignoreFlag == 0){
		ret = list;
	    }
	}

	return ret;
    }

    /**
     * Returns null when the package is not found.
     */
    public PackageInfo getPackageInfo(String packageName) {
	PackageInfo pi = null;
	if (this.appContext != null) {
	    PackageManager pm = this.appContext.getPackageManager();
		try {
		    pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
	}
	return pi;
    }

    public String getPackagePath(PackageInfo packageInfo) {
	String path = null;
	if (packageInfo != null) {
	    path = packageInfo.applicationInfo.sourceDir;
	}
	return path;
    }

    /**
     * Returns the live list, which saveResults clears.
     */
    public List getScanPaths() {
	return this.scanPaths;
    }

    /**
     * Does nothing without a UI handler. It saves the graded app, posts code 5 and adds the app to
     * an active session so that saveResults picks it up.
     */
    public void installEnd(AppInfo info, String result) {
	if (this.uiHandler != null) {
	    info.setVirusName(result);
	    info.setRiskLevel(getRiskLevel(result));
	    ResolveOperation op = new ResolveOperation(appContext);
	    op.saveAppInfo(info);
	    op.close();
	    Message msg = Message.obtain();
	    msg.what = 5;
	    msg.obj = info;
	    this.uiHandler.sendMessage(msg);
	    ThreatSession session = ThreatSession.getInstance();
    	    if (session.isActive()) {
	    	session.add(info);
    	    }
	}
    }

    /**
     * Expects setUIHandler to have been called. It posts code 4 and reloads the ignore list; an
     * ignored package is reported with code 5 at risk 0 and null is returned. Otherwise the caller
     * scans the app and then calls installEnd.
     */
    public AppInfo installStart(PackageInfo pi, String path, String source,
	    String scanType) {
	AppInfo app = AppInfoFactory.create(pi, this.appContext.getPackageManager());
	if (app != null) {
	    app.setSource(source);
	    app.setScanType(scanType);
	    Message msg = Message.obtain();
	    msg.what = 4;
	    msg.obj = app;
	    this.uiHandler.sendMessage(msg);
	    ResolveOperation op = new ResolveOperation(appContext);
	    ignoredPackages = op.getIgnoredPackages();
	    op.close();
	    if (ignoredPackages.contains(app.getPackageName())) {
		msg = Message.obtain();
		msg.what = 5;
		app.setRiskLevel(0);
		msg.obj = app;
		this.uiHandler.sendMessage(msg);
		app = null;
	    }
	}

	return app;
    }

    public void onCrash() {
	sendMessage(6, -10086, -10086, null);
    }

    public void scanCount(int count) {
	sendMessage(1, count, -10086, null);
    }

    /**
     * Records are written before saveResults clears the state; then code 5 is posted.
     */
    public void scanFinished() {
	persistRecords();
	saveResults();
	sendMessage(5, -10086, -10086, null);
    }

    /**
     * Names starting with "White" are not stored but are still graded, at level 0. Any risk above
     * 0 adds the app to threats, and code 3 is posted.
     */
    public void scanSingleEnd(AppInfo app, String virusName) {
	if(virusName != null){
	    if (!virusName.startsWith("White"))
		app.setVirusName(virusName);
	}
	int risky = getRiskLevel(virusName);
	app.setRiskLevel(risky);
	if(risky > 0)
	    threats.add(app);
	sendMessage(3, -10086, -10086, app);
	
	if(app.getScanState() == 1){ //补充分析结果，即病毒名和扫描时间
	    // Only apps that scanSingleing returned for a full scan carry state 1 and get a cache
	    // record.
	    ScanRecord record = new ScanRecord(this);
	    record.matched = matched;
	    // These come from this app's processScanResult call; null when it produced no result.
	    app.setCachedVirusName(lastVirusName);
	    app.setCachedScanTime(scanTime);
	    record.info = app;
	    records.add(record);
	}
    }

    /**
     * A null path returns null. With a PackageInfo the key is the package name; otherwise the path
     * is treated as an APK file. The method returns the app with state 1 when the caller must scan
     * it and then call scanSingleEnd; otherwise it posts code 3 with state 0 and returns null.
     */
    public AppInfo scanSingleing(PackageInfo packageInfo, String path,
	    String source, String scanType) {
	AppInfo app = null;
	if (path != null) {
	    String ignoreKey = null;
	    String packageName = null;
	    if (packageInfo != null) {
	        app = AppInfoFactory.create(packageInfo,
			this.appContext.getPackageManager());
		ignoreKey = app.getPackageName();
		packageName = ignoreKey;
		sendMessage(7, -10086, -10086, app);
	    } else if (path != null) {
		app = new AppInfo();
		app.setPath(path);
		app.setFile(true);
		ignoreKey = path;
		sendMessage(7, -10086, -10086, app);
	    }
	    
	    if (app != null) {
		app.setSource(source);
		app.setScanType(scanType);
		app.setSigVersion(sigVersion);
		app.setScanModel(scanModel);
		// Ignored apps are reported without a verdict.
		if (isIgnored(ignoreKey)) {
		    app.setScanState(0);
		    sendMessage(3, -10086, -10086, app);
		    app = null;
		} else {
		    boolean result = processScanResult(packageName, path, source, scanType);
		    // Not rescanned: the verdict comes from the virusName field set by processScanResult.
		    if (!result) {
			app.setScanState(0);
			app.setVirusName(this.virusName);
			int level = getRiskLevel(this.virusName);
			app.setRiskLevel(level);
			if (level > 0)
			    threats.add(app);
			sendMessage(3, -10086, -10086, app);
			app = null;
		    } else {
			app.setScanState(1);
		    }
		}
	    }
	}

	return app;
    }

    /**
     * Must precede the per-app calls, since savedApps, which the cache lookup and
     * processScanResult iterate, is loaded here.
     */
    public void scanStart() {
	sendMessage(0, -10086, -10086, null);
	ThreatSession.getInstance().start();
	packageNames.clear();
	sigVersion = AVLA.getInstance().GetSigLibVersion();
	ResolveOperation op = new ResolveOperation(appContext);
	ignoredPackages = op.getIgnoredPackages();
	savedApps = op.getSavedApps();
	op.close();
	records.clear();
	threats.clear();
    }

    /**
     * Same steps as scanFinished, but posts code 4.
     */
    public void scanStop() {
	persistRecords();
	saveResults();
	sendMessage(4, -10086, -10086, null);
    }

    /**
     * Takes effect at the next getInstalledPackages call.
     */
    public void setIgnoreFlag(int ignoreFlag) {
	this.ignoreFlag = ignoreFlag;
    }

    /**
     * Copied into each app and compared with the saved model in processScanResult.
     */
    public void setScanModel(int scanModel) {
	this.scanModel = scanModel;
    }

    public void setUIHandler(UiHandler handler) {
	this.uiHandler = handler;
    }

}
