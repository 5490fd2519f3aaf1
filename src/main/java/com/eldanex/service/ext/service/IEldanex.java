/*
 * Adds string keys to the base interface for binary version, revision and build values,
 * diagnostics, device statistics and one client preference, along with a few integer defaults and
 * UI item heights.
 */
package com.eldanex.service.ext.service;

public interface IEldanex extends com.eldanex.base.service.IEldanex {

	/**
	 * The keys form matching MS_ and PC_ groups of version, revision and build, and each value is
	 * the same as its constant's name.
	 */
	public static final String MS_BIN_VER = "MS_BIN_VER";
	public static final String MS_BIN_REV = "MS_BIN_REV";
	public static final String MS_BIN_BUILD = "MS_BIN_BUILD";
	public static final String PC_BIN_VER = "PC_BIN_VER";
	public static final String PC_BIN_REV = "PC_BIN_REV";
	public static final String PC_BIN_BUILD = "PC_BIN_BUILD";
	public static final String CLIENTFAILEDXFERWORK = "CLIENTFAILEDXFERWORK";

	/**
	 * These two values are lowercase, unlike the other keys, so any lookup must match the exact
	 * strings.
	 */
	public static final String SEND_DIAGNOSTICS = "senddiagnostics";
	public static final String RECEIVE_DIAGNOSTICS = "receivediagnostics";

	public static final String TOTALFREESPACE = "TOTALFREESPACE";
	public static final String TOTALDRIVESIZE = "TOTALDRIVESIZE";
	public static final String CPULOAD = "CPULOAD";
	public static final String FREERAM = "FREERAM";
	public static final String TOTALRAM = "TOTALRAM";
	public static final String DRIVENAME = "DRIVENAME";

	// Client level preferences
	public static final String FIRSTLOGIN = "FIRSTLOGIN";

	/**
	 * No unit is given here, so callers decide how the poll interval and the item heights are
	 * read.
	 */
	public static final int DEFAULTDEVICESTATSPOLLINTERVAL = 1;
	public static final int UI_LEFTNAV_ITEM_HEIGHT = 60;
	public static final int UI_MASTERDETAIL_ITEM_HEIGHT = 40;

}
