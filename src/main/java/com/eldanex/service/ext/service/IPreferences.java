/*
 * Extends the base preferences interface with string keys for notification, sync, transfer,
 * contact-status, branding, folder and device settings, each key's value spelled the same as its
 * constant name. It also nests an enum of download-limit scopes whose display labels map back to
 * constants through getEnum.
 */
package com.eldanex.service.ext.service;

public interface IPreferences extends com.eldanex.base.service.IPreferences {
	static final String NOTIFICATION_EMAIL_SUBSCRIBER = "NOTIFICATION_EMAIL_SUBSCRIBER";
	static final String NOTIFICATION_LICENSE_EXPIRY = "NOTIFICATION_LICENSE_EXPIRY";
	static final String NOTIFICATION_OUT_OF_SPACE = "NOTIFICATION_OUT_OF_SPACE";
	static final String NOTIFICATION_PC_CLIENT_OFFLINE = "NOTIFICATION_PC_CLIENT_OFFLINE";
	static final String NOTIFICATION_FILE_ABANDONED = "NOTIFICATION_FILE_ABANDONED";
	static final String NOTIFICATION_LICENSE_EXPIRY_EMAIL_LAST_SENT = "NOTIFICATION_LICENSE_EXPIRY_EMAIL_LAST_SENT";
	static final String REALTIME_SYNC = "REALTIME_SYNC";
	static final String SETTING_BUFFER = "SETTING_BUFFER";
	static final String SETTING_BUFFER_COUNT = "SETTING_BUFFER_COUNT";
	static final String FILE_TRANSFER_API = "FILE_TRANSFER_API";
	static final String TRANSFER_API_URI = "TRANSFER_API_URI";
	static final String CONTACT_STATUS_API = "CONTACT_STATUS_API";
	static final String CONTACT_STATUS_API_URI = "CONTACT_STATUS_API_URI";
	static final String IS_MFA_ENABLED = "IS_MFA_ENABLED";
	static final String COBRANDING_LOGO = "COBRANDING_LOGO";
	static final String COBRANDING_HEADER = "COBRANDING_HEADER";
	static final String PERMITTED_FOLDERS = "PERMITTED_FOLDERS";
	static final String REALSYSTEMPATH = "REALSYSTEMPATH";
	static final String DEVICE_NAME = "DEVICE_NAME";
	static final String ACCESS_URL = "ACCESS_URL";
	static final String DEVICESTATSPOLLINTERVAL = "DEVICESTATSPOLLINTERVAL";
	static final String DIAGNOSTICS_URL = "DIAGNOSTICS_URL";

	/**
	 * Each scope carries a label with a space instead of an underscore, and that label, not the
	 * constant name, is what value returns and what getEnum matches.
	 */
	static enum DOWNLOAD_LIMIT_TYPE {
		PER_USER("PER USER"), PER_IP("PER IP"), TOTAL("TOTAL");

		private String label;

		private DOWNLOAD_LIMIT_TYPE(String label) {
			this.label = label;
		}

		public final String value() {
			return label;
		}

		/**
		 * Scans every constant and compares its label ignoring case, so "per ip" returns PER_IP.
		 * The underscored name "PER_IP" does not equal the label "PER IP", so it matches nothing.
		 * A null argument makes every equalsIgnoreCase call return false, so it also reaches the
		 * throw.
		 */
		public static DOWNLOAD_LIMIT_TYPE getEnum(String text) {
			for (DOWNLOAD_LIMIT_TYPE type : DOWNLOAD_LIMIT_TYPE.values()) {
				if (type.value().equalsIgnoreCase(text))
					return type;
			}
			// Thrown with no message whenever no label matches.
			throw new IllegalArgumentException();
		}

	}
}
