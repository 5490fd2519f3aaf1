package com.eldanex.service.ext.service;

public interface IMessage
	extends com.eldanex.base.service.IMessage
{

	public static final boolean debug = false;

	//Message type specific constants for rule objects
	public static final String XMLRULES = "xmlrules";
	public static final String XMLRULE = "xmlrule";
	public static final String METHOD = "PROTOCOL_METHOD";

	public static final String MSG_NO_REPLY = "0";

	public static final String MSG_PC_UPDATES_AVAILABLE = "41";

	public static final String MSG_PC_SEND_VERSION_REQUEST = "42";
	public static final String MSG_PC_SEND_VERSION_REPLY = "43";

	public static final String MSG_PC_UPDATE_CLIENT_VERSION_REQUEST = "44";
	public static final String MSG_PC_UPDATE_CLIENT_VERSION_REPLAY = "45";

	public static final String MSG_PC_UPDATES_APPLIED = "46";

	public static final String MSG_XFER_FAILED_REQUEST = "3000.1";
	public static final String MSG_XFER_FAILED_REPLY = "3000.2";
	public static final String MSG_SYNC_RULES_GET_REQUEST = "3002.1";
	public static final String MSG_SYNC_RULES_GET_REPLY = "3002.2";
	public static final String MSG_SYNC_RULE_ADD_REQUEST = "3004.1";
	public static final String MSG_SYNC_RULE_ADD_REPLY = "3004.2";
	public static final String MSG_SYNC_RULE_DELETE_REQUEST = "3006.1";
	public static final String MSG_SYNC_RULE_DELETE_REPLY = "3006.2";
	public static final String MSG_SYNC_RULE_EXECUTE_REQUEST = "3007.1";
	public static final String MSG_SYNC_RULE_EXECUTE_REPLY = "3007.2";
	public static final String MSG_SYNC_RULE_DELETE_SENT_FILES_REQUEST = "3009.1";
	public static final String MSG_SYNC_RULE_DELETE_SENT_FILES_REPLY = "3009.2";
	public static final String MSG_SYNC_RULE_CLEAR_SYNC_SPACE_REQUEST = "3010.1";
	public static final String MSG_SYNC_RULE_CLEAR_SYNC_SPACE_REPLY = "3010.2";
	public static final String MSG_SYNC_RULE_MEMBERS_GET_REQUEST = "3011.1";
	public static final String MSG_SYNC_RULE_MEMBERS_GET_REPLY = "3011.2";
	public static final String MSG_SYNC_CONTACTS_GET_REQUEST = "3013.1";
	public static final String MSG_SYNC_CONTACTS_GET_REPLY = "3013.2";
	public static final String MSG_SYNC_FOLDER_DATA_GET_REQUEST = "3015.1";
	public static final String MSG_SYNC_FOLDER_DATA_GET_REPLY = "3015.2";
	public static final String MSG_SYNC_RULE_UPDATE_REQUEST = "3017.1";
	public static final String MSG_SYNC_RULE_UPDATE_REPLY = "3017.2";
	public static final String MSG_SYNC_RULE_ENABLE_GET_REQUEST = "3018.1";
	public static final String MSG_SYNC_RULE_ENABLE_GET_REPLY = "3018.2";
	public static final String MSG_SYNC_RULE_ENABLE_SET_REQUEST = "3018.3";
	public static final String MSG_SYNC_RULE_ENABLE_SET_REPLY = "3018.4";
	public static final String MSG_SYNC_RTS_SET_REQUEST = "3019.1";
	public static final String MSG_SYNC_RTS_SET_REPLY = "3019.2";
	public static final String MSG_SYNC_RULE_GET_REQUEST = "3020.1";
	public static final String MSG_SYNC_RULE_GET_REPLY = "3020.2";
	public static final String MSG_SYNC_RULE_OPTION_SET_REQUEST = "3024.1";
	public static final String MSG_SYNC_RULE_OPTION_SET_REPLY = "3024.2";
	public static final String MSG_SYNC_RULES_EXECUTE_REQUEST = "3025.1";
	public static final String MSG_SYNC_RULES_EXECUTE_REPLY = "3025.2";
	public static final String MSG_SYNC_CPU_STATS_GET_REQUEST = "3026.1";
	public static final String MSG_SYNC_CPU_STATS_GET_REPLY = "3026.2";
	public static final String MSG_SYNC_LOGS_GET_REQUEST = "3028.1";
	public static final String MSG_SYNC_LOGS_GET_REPLY = "3028.2";
	public static final String MSG_SYNC_COMPRESSION_LOG_REQUEST = "3030.1";
	public static final String MSG_SYNC_COMPRESSION_LOG_REPLY = "3030.2";
	public static final String MSG_SYNC_SCRIPT_JOB_EXECUTE_V5_REQUEST = "3031";
	public static final String MSG_SYNC_SCRIPT_JOB_EXECUTE_V5_REPLY = "3031.r";
	public static final String MSG_SYNC_SCRIPT_JOB_COMPLETED_V5_REQUEST = "3032";
	public static final String MSG_SYNC_SCRIPT_JOB_COMPLETED_V5_REPLY = "3032.r";
	public static final String MSG_SYNC_SCRIPT_JOB_EXECUTE_REQUEST = "3031.1";
	public static final String MSG_SYNC_SCRIPT_JOB_EXECUTE_REPLY = "3031.2";
	public static final String MSG_SYNC_SCRIPT_JOB_COMPLETED_REQUEST = "3032.1";
	public static final String MSG_SYNC_SCRIPT_JOB_COMPLETED_REPLY = "3032.2";
	public static final String MSG_SYNC_SETTINGS_GET_REQUEST = "3033.1";
	public static final String MSG_SYNC_SETTINGS_GET_REPLY = "3033.2";
	public static final String MSG_SYNC_SETTINGS_UPDATE_REQUEST = "3035.1";
	public static final String MSG_SYNC_SETTINGS_UPDATE_REPLY = "3035.2";
	public static final String MSG_ERRORS_GET_REQUEST = "3036.1";
	public static final String MSG_ERRORS_GET_REPLY = "3036.2";
	public static final String MSG_ERRORS_DELETE_REQUEST = "3036.3";
	public static final String MSG_ERRORS_DELETE_REPLY = "3036.4";
	public static final String MSG_ERRORS_STATS_GET_REQUEST = "3036.5";
	public static final String MSG_ERRORS_STATS_GET_REPLY = "3036.6";
	public static final String MSG_SYNC_DIAGNOSTICS_CONNECTIVITY_REQUEST = "3039.1";
	public static final String MSG_SYNC_DIAGNOSTICS_CONNECTIVITY_REPLY = "3039.2";
	public static final String MSG_SYNC_DIAGNOSTICS_WRITE_PERMS_REQUEST = "3041.1";
	public static final String MSG_SYNC_DIAGNOSTICS_WRITE_PERMS_REPLY = "3041.2";
	public static final String MSG_SYNC_DIAGNOSTICS_CHECK_SEND_REQUEST = "3043.1";
	public static final String MSG_SYNC_DIAGNOSTICS_CHECK_SEND_REPLY = "3043.2";
	public static final String MSG_SYNC_DIAGNOSTICS_CHECK_RECEIVE_REQUEST = "3045.1";
	public static final String MSG_SYNC_DIAGNOSTICS_CHECK_RECEIVE_REPLY = "3045.2";
	public static final String MSG_SYNC_NOTIFICATION_GET_EMAIL_REQUEST = "3047.1";
	public static final String MSG_SYNC_NOTIFICATION_GET_EMAIL_REPLY = "3047.2";
	public static final String MSG_SYNC_NOTIFICATION_SET_EMAIL_REQUEST = "3049.1";
	public static final String MSG_SYNC_NOTIFICATION_SET_EMAIL_REPLY = "3049.2";
	public static final String MSG_SYNC_NOTIFICATION_GET_STATUS_REQUEST = "3051.1";
	public static final String MSG_SYNC_NOTIFICATION_GET_STATUS_REPLY = "3051.2";
	public static final String MSG_SYNC_NOTIFICATION_SET_STATUS_REQUEST = "3052.1";
	public static final String MSG_SYNC_NOTIFICATION_SET_STATUS_REPLY = "3052.2";
	public static final String MSG_SYNC_REPORT_TRANSFER_REQUEST = "3053.1";
	public static final String MSG_SYNC_REPORT_TRANSFER_REPLY = "3053.2";
	public static final String MSG_SYNC_GET_FILE_REQUEST = "3057.1";
	public static final String MSG_SYNC_GET_FILE_REPLY = "3057.2";
	public static final String MSG_SYNC_DELETE_FILE_REQUEST = "3059.1";
	public static final String MSG_SYNC_DELETE_FILE_REPLY = "3059.2";
	public static final String MSG_SYNC_TRANSFER_ADD_REQUEST = "3060.1";
	public static final String MSG_SYNC_TRANSFER_ADD_REPLY = "3060.2";
	public static final String MSG_SYNC_REPORT_CLEAR_REQUEST = "3063.1";
	public static final String MSG_SYNC_REPORT_CLEAR_REPLY = "3063.2";
	public static final String MSG_SYNC_TRANSFERS_GET_REQUEST = "3064.1";
	public static final String MSG_SYNC_TRANSFERS_GET_REPLY = "3064.2";
	public static final String MSG_SYNC_TRANSFER_DELETE_REQUEST = "3066.1";
	public static final String MSG_SYNC_TRANSFER_DELETE_REPLY = "3066.2";
	public static final String MSG_SYNC_FILES_DELETE_PENDING_REQUEST = "3067.1";
	public static final String MSG_SYNC_FILES_DELETE_PENDING_REPLY = "3067.2";
	public static final String MSG_SYNC_POLLTIME_SET_REQUEST = "3068.1";
	public static final String MSG_SYNC_POLLTIME_SET_REPLY = "3068.2";
	public static final String MSG_SYNC_POLLTIME_GET_REQUEST = "3070.1";
	public static final String MSG_SYNC_POLLTIME_GET_REPLY = "3070.2";
	public static final String MSG_SYNC_RULE_REPORT_GET_REQUEST = "3072.1";
	public static final String MSG_SYNC_RULE_REPORT_GET_REPLY = "3072.2";
	public static final String MSG_SYNC_SPACE_OPTION_GET_REQUEST = "3074.1";
	public static final String MSG_SYNC_SPACE_OPTION_GET_REPLY = "3074.2";
	public static final String MSG_SYNC_SPACE_FOLDER_GET_REQUEST = "3076.1";
	public static final String MSG_SYNC_SPACE_FOLDER_GET_REPLY = "3076.2";
	public static final String MSG_SYNC_MONTHLY_DATA_GET_REQUEST = "3078.1";
	public static final String MSG_SYNC_MONTHLY_DATA_GET_REPLY = "3078.2";
	public static final String MSG_SYNC_CONTACT_ADD_REQUEST = "3080.1";
	public static final String MSG_SYNC_CONTACT_ADD_REPLY = "3080.2";
	public static final String MSG_SYNC_CONTACT_REMOVE_REQUEST = "3082.1";
	public static final String MSG_SYNC_CONTACT_REMOVE_REPLY = "3082.2";
	public static final String MSG_SYNC_PERSISTENCE_SIZE_GET_REQUEST = "3083.1";
	public static final String MSG_SYNC_PERSISTENCE_SIZE_GET_REPLY = "3083.2";
	public static final String MSG_SYNC_PERSISTENCE_RECORD_GET_REQUEST = "3085.1";
	public static final String MSG_SYNC_PERSISTENCE_RECORD_GET_REPLY = "3085.2";
	public static final String MSG_SYNC_SCRIPTJOB_TABLE_GET_REQUEST = "3087.1";
	public static final String MSG_SYNC_SCRIPTJOB_TABLE_GET_REPLY = "3087.2";
	public static final String MSG_SYNC_SCRIPTJOB_RULE_GET_REQUEST = "3089.1";
	public static final String MSG_SYNC_SCRIPTJOB_RULE_GET_REPLY = "3089.2";
	public static final String MSG_SYNC_SETTING_IMPORT_DATA_REQUEST = "3091.1";
	public static final String MSG_SYNC_SETTING_IMPORT_DATA_REPLY = "3091.2";
	public static final String MSG_SYNC_RESOLVE_FAILED_XFER_REQUEST = "3092.1";
	public static final String MSG_SYNC_RESOLVE_FAILED_XFER_REPLY = "3092.2";
	public static final String MSG_SYNC_COMPRESSION_TOTAL_SIZE_REQUEST = "3093.1";
	public static final String MSG_SYNC_COMPRESSION_TOTAL_SIZE_REPLY = "3093.2";
	public static final String MSG_SYNC_COMPRESSION_COST_SET_REQUEST = "3095.1";
	public static final String MSG_SYNC_COMPRESSION_COST_SET_REPLY = "3095.2";
	public static final String MSG_SYNC_COMPRESSION_COST_GET_REQUEST = "3096.1";
	public static final String MSG_SYNC_COMPRESSION_COST_GET_REPLY = "3096.2";
	public static final String MSG_SYNC_AMOUNT_SAVED_GET_REQUEST = "3098.1";
	public static final String MSG_SYNC_AMOUNT_SAVED_GET_REPLY = "3098.2";
	public static final String MSG_SYNC_AMOUNT_SPENT_GET_REQUEST = "3100.1";
	public static final String MSG_SYNC_AMOUNT_SPENT_GET_REPLY = "3100.2";
	public static final String MSG_SYNC_DATA_SAVED_GET_REQUEST = "3102.1";
	public static final String MSG_SYNC_DATA_SAVED_GET_REPLY = "3102.2";
	public static final String MSG_SYNC_TOTAL_COMPRESSED_SIZE_REQUEST = "3104.1";
	public static final String MSG_SYNC_TOTAL_COMPRESSED_SIZE_REPLY = "3104.2";
	public static final String MSG_SYNC_COMPRESSION_PERCENTAGE_REQUEST = "3106.1";
	public static final String MSG_SYNC_COMPRESSION_PERCENTAGE_REPLY = "3106.2";
	public static final String MSG_SYNC_NETWORK_DETAIL_GET_REQUEST = "3108.1";
	public static final String MSG_SYNC_NETWORK_DETAIL_GET_REPLY = "3108.2";
	public static final String MSG_SYNC_USER_INFO_GET_REQUEST = "3110.1";
	public static final String MSG_SYNC_USER_INFO_GET_REPLY = "3110.2";
	public static final String MSG_PREFERENCES_GET_REQUEST = "3114.1";
	public static final String MSG_PREFERENCES_GET_REPLY = "3114.2";
	public static final String MSG_PREFERENCES_SET_REQUEST = "3116.1";
	public static final String MSG_PREFERENCES_SET_REPLY = "3116.2";
	public static final String MSG_SYNC_SERVICE_EXECUTE_TRANSFERS_REQUEST = "3126.1";
	public static final String MSG_SYNC_SERVICE_EXECUTE_TRANSFERS_REPLY = "3126.2";

	public static final String MSG_REPORT_CREATE_REQUEST = "3149.1";
	public static final String MSG_REPORT_CREATE_REPLY = "3149.2";
	public static final String MSG_SPACE_BY_TYPE_GET_REQUEST = "3151.1";
	public static final String MSG_SPACE_BY_TYPE_GET_REPLY = "3151.2";
	public static final String MSG_SPACE_BY_ID_GET_REQUEST = "3152.1";
	public static final String MSG_SPACE_BY_ID_GET_REPLY = "3152.2";
	public static final String MSG_SPACE_IS_MEMBER_REQUEST = "3153.1";
	public static final String MSG_SPACE_IS_MEMBER_REPLY = "3153.2";
	public static final String MSG_SPACE_ADD_REQUEST = "3154.1";
	public static final String MSG_SPACE_ADD_REPLY = "3154.2";
	public static final String MSG_SPACE_GET_REQUEST = "3155.1";
	public static final String MSG_SPACE_GET_REPLY = "3155.2";
	public static final String MSG_SPACE_OPTION_UPDATE_REQUEST = "3156.1";
	public static final String MSG_SPACE_OPTION_UPDATE_REPLY = "3156.2";
	public static final String MSG_SPACE_DELETE_REQUEST = "3157.1";
	public static final String MSG_SPACE_DELETE_REPLY = "3157.2";

	public static final String MSG_SECURITY_PERMITTEDFOLDERS_ADD_REQUEST = "3167.1";
	public static final String MSG_SECURITY_PERMITTEDFOLDERS_ADD_REPLY = "3167.2";
	public static final String MSG_SECURITY_PERMITTEDFOLDERS_GET_REQUEST = "3168.1";
	public static final String MSG_SECURITY_PERMITTEDFOLDERS_GET_REPLY = "3168.2";
	public static final String MSG_SECURITY_ENTRY_ADD_REQUEST = "3169.1";
	public static final String MSG_SECURITY_ENTRY_ADD_REPLY = "3169.2";
	public static final String MSG_SECURITY_ENTRIES_GET_REQUEST = "3170.1";
	public static final String MSG_SECURITY_ENTRIES_GET_REPLY = "3170.2";
	public static final String MSG_SECURITY_ENTRY_REMOVE_REQUEST = "3172.1";
	public static final String MSG_SECURITY_ENTRY_REMOVE_REPLY = "3172.2";

	public static final String MSG_FILES_SENTCOUNT_REQUEST = "3201.1";
	public static final String MSG_FILES_SENTCOUNT_RESPONSE = "3201.2";
	public static final String MSG_FILE_CREATE_REQUEST = "3202.1";
	public static final String MSG_FILE_CREATE_REPLY = "3202.2";
	public static final String MSG_FILE_GET_DIRECTORY_REQUEST = "3203.1";
	public static final String MSG_FILE_GET_DIRECTORY_REPLY = "3203.2";
	public static final String MSG_FILE_GET_NESTED_LISTING_REQUEST = "3204.1";
	public static final String MSG_FILE_GET_NESTED_LISTING_REPLY = "3204.2";
	public static final String MSG_FILES_GET_REQUEST = "3205.1";
	public static final String MSG_FILES_GET_REPLY = "3205.2";
	public static final String MSG_FILES_BYSPACEID_GET_REQUEST = "3206.1";
	public static final String MSG_FILES_BYSPACEID_GET_REPLY = "3206.2";
	public static final String MSG_FILES_BYSTATUS_GET_REQUEST = "3207.1";
	public static final String MSG_FILES_BYSTATUS_GET_REPLY = "3207.2";
	public static final String MSG_FILES_TRANSFERCOUNTS_GET_REQUEST = "3208.1";
	public static final String MSG_FILES_TRANSFERCOUNTS_GET_REPLY = "3208.2";

	public static final String MSG_CONTACT_UPDATEINFO_REQUEST = "3179.1";
	public static final String MSG_CONTACT_UPDATEINFO_REPLY = "3179.2";

	public static final String MSG_XFERLOG_GET_REQUEST = "3180.1";
	public static final String MSG_XFERLOG_GET_REPLY = "3180.2";

	public static final String MSG_UPDATE_REQUEST = "3181.1";
	public static final String MSG_UPDATE_REPLY = "3181.2";

	public static final String MSG_STOPSERVICE_REQUEST = "3182.1";
	public static final String MSG_STOPSERVICE_REPLY = "3182.2";

}
