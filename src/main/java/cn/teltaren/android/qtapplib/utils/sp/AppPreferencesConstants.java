/*
 * Holds the preference names for AppPreferences. TELTAREN_SHAREDPREFERENCE names the file itself
 * rather than a key inside it. The other values are keys, and changing one leaves data saved under
 * the old name unreachable.
 */
package cn.teltaren.android.qtapplib.utils.sp;

/**
 * APP的preference常量
 */

public interface AppPreferencesConstants {
    String PROVINCES_STATE = "provinces_state";
    String TELTAREN_SHAREDPREFERENCE = "teltaren_sharepreference";
    String IS_DATABASES_DELETED = "is_databases_deleted";
    /**
     * Only a prefix; AppPreferences appends a version string to form the full key, giving one
     * guide flag per version.
     */
    String GUIDE_APP = "guide_app";
    String ACCOUNT_ID = "account_id";
    String PASSWORLD = "passworld";
    String LOGIN_COMPLETE = "login_complete";
    String SELECTED_USER_INDEX = "selected_user_index";
    String USER_INFO = "user_info";
    String DATA_BEAN = "databean";
    
    String USER_IM_INFO = "user_im_info";
    String MAIN_PROCESS_MAX_MEMORY = "main_process_max_memory";
    String USER_INFO_COUSTOM_EVENT = "coustom_event_user_info";
    String USER_INFO_COUSTOM_EVENT_TS = "coustom_event_user_info_ts";
    String PLATFORM_TYPE = "platform_type";
    String PLATFORM_OPENID = "platform_openid";
    String NOTICE_ID = "notice_id";
    String TXT_NOTICE_ID = "txt_notice_id";
    String APP_OPEN_TIME = "app_open_time";//app打开时间。
}
