/*
 * Plain result holder. Both status fields start at -1, so a check that never fills them in reads
 * as failed.
 */
package com.cyroza.engine;

/**
 * The answer of an update check: 1 newer, 0 current, -1 failed, for the engine and the library.
 */
public class AVLCheckUpdate {

	public int engine_update = -1;
	public int virusLib_update = -1;
	public String engine_version;
	public String virusLib_version;
}
