/*
 * Keeps at most one live UpdateManager: synchronized getInstance reuses the weakly held instance
 * while others still refer to it, and builds a new one from the given context and AVLA once it has
 * been collected.
 */
package com.cyroza.engine.framework.update;

import android.content.Context;

import com.cyroza.engine.security.AVLA;

import java.lang.ref.WeakReference;

/**
 * 引擎更新管理器提供类
 * 
 * 采用弱引用的方式保证更新管理器的唯一性
 */
public class UpdateManagerProvider
{
	/**
	 * 缓存的更新管理器实例
	 */
	private static WeakReference cachedInstance;

	/**
	 * 获得更新管理器(同步)
	 * 
	 * @param context
	 *            全局上下文
	 * @param avla
	 *            引擎管理器
	 * @return 引擎更新管理器实例
	 */
	public static synchronized UpdateManager getInstance(Context context, AVLA avla) {
		UpdateManager instance = cachedInstance == null ? null : (UpdateManager) cachedInstance.get();
		if (instance == null) {
			instance = new UpdateManager(context, avla);
			cachedInstance = new WeakReference(instance);
		}
		return instance;
	}
}
