/*
 * Plain holder for one scan-history row. id stays 0 until it is set, and the date-only constructor
 * builds a new row before it is stored.
 */
package com.alvedex.database;

/**
 * One row of the scan history: its id and the date of the scan.
 */
public class DBAntivirus {
	private int id;
	private String date;

	public DBAntivirus() {
	}

	public DBAntivirus(String date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
