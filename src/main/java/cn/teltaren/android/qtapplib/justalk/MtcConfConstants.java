/*
 * Gathers conference constants in one interface, whose fields are implicitly public static final,
 * so they can be referenced through the interface or inherited unqualified. The ints are
 * single-bit flags, masks built by OR-ing those bits, and small counting values. The Strings are
 * literals, most ending in Key, Notification or a Cmd name. Several names share one value, such as
 * SIXTEEN_FLAG and SIXTEEN_FLAG_ALT (both 16) or TITLE_KEY and TITLE_KEY_COPY, so either name
 * compares equal and finds the same map entry.
 */
package cn.teltaren.android.qtapplib.justalk;

public interface MtcConfConstants {
    int FOURTEEN_FLAG = 14;

    int FIFTEEN_FLAG = 15;

    /**
     * 0x10 is 16, the same value SIXTEEN_FLAG_ALT reaches by doubling from ONE_FLAG.
     */
    int SIXTEEN_FLAG = 0x10;

    int NONE_FLAG = 0;

    /**
     * Each doubling keeps exactly one bit set (1, 2, 4, 8, 16), so these can be OR-ed together and
     * tested with & without overlap.
     */
    int ONE_FLAG = 0x01;
    int TWO_FLAG = ONE_FLAG * 2;
    int FOUR_FLAG = TWO_FLAG * 2;
    int EIGHT_FLAG = FOUR_FLAG * 2;
    int SIXTEEN_FLAG_ALT = EIGHT_FLAG * 2;


    int FLAG_256 = 0x100;
    int FLAG_512 = FLAG_256 * 2;
    int FLAG_1024 = FLAG_512 * 2;

    /**
     * 256 | 512 | 1024 = 1792 (0x700), so masking keeps only those three bits; e.g. 0x305 & 1792 =
     * 0x300.
     */
    int FLAG_MASK_1792 = FLAG_256 | FLAG_512 | FLAG_1024;


    int ONE_ENUM = 1;
    int TWO_ENUM = 2;
    int THREE_ENUM = 3;
    int FOUR_ENUM = 4;
    int SEVEN_ENUM = 7;
    int EIGHT_ENUM = 8;

    int FLAG_256_ALT = 0x0100;
    /**
     * Built from FLAG_256 and FLAG_512 rather than the _ALT names, which still gives 512 and 1024
     * because the bases are equal.
     */
    int FLAG_512_ALT = FLAG_256 * 2;
    int FLAG_1024_ALT = FLAG_512 * 2;

    /**
     * Same 1792 as FLAG_MASK_1792, from the same three bits.
     */
    int FLAG_MASK_1792_ALT = FLAG_256 | FLAG_512 | FLAG_1024;


    int FLAG_256_SECOND = 256;
    /**
     * Also 512 and 1024, matching the other two sets.
     */
    int FLAG_512_SECOND = FLAG_256 * 2;
    int FLAG_1024_SECOND = FLAG_512 * 2;

    /**
     * Two parallel counting runs follow: the _ALT run stops at 11 and ZERO_MODE through
     * THIRTEEN_MODE at 13, with equal numbers being equal values across both.
     */
    int ZERO_OPTION = 0;
    int DEFAULT_FLAG = 1;
    int SECOND_MODE = 2;
    int THREE_MODE_ALT = 3;
    int FOUR_MODE_ALT = 4;
    int FIVE_MODE_ALT = 5;
    int SIX_MODE_ALT = 6;
    int SEVEN_MODE_ALT = 7;
    int EIGHT_MODE_ALT = 8;
    int NINE_MODE_ALT = 9;
    int TEN_MODE_ALT = 10;
    int ELEVEN_MODE_ALT = 11;

    int ZERO_MODE = 0;
    int ONE_MODE = 1;
    int TWO_MODE = 2;
    int THREE_MODE = 3;
    int FOUR_MODE = 4;
    int FIVE_MODE = 5;
    int SIX_MODE = 6;
    int SEVEN_MODE = 7;
    int EIGHT_MODE = 8;
    int NINE_MODE = 9;
    int TEN_MODE = 10;
    int ELEVEN_MODE = 11;
    int TWELVE_MODE = 12;
    int THIRTEEN_MODE = 13;

    int ENUM_TYPE_1 = 1;
    int ENUM_TYPE_2 = 2;

    int ENUM_KIND_1 = 1;
    int ENUM_KIND_2 = 2;
    int ENUM_KIND_3 = 3;

    int ENUM_SUB_1 = 1;
    int ENUM_SUB_2 = 2;
    int ENUM_SUB_3 = 3;

    int ENUM_TYPE_0 = 0;
    int ENUM_TYPE_ONE = 1;
    int ENUM_TYPE_TWO = 2;

    int ENUM_NONE = 0;
    int ENUM_256 = 256;
    int ENUM_512 = ENUM_256 * 2;
    /**
     * 256 * 3 = 768 has both the 256 and 512 bits set, so it equals ENUM_256 | ENUM_512 rather
     * than being a separate bit.
     */
    int ENUM_768 = ENUM_256 * 3;
    int ENUM_1024 = ENUM_256 * 4;

    int ENUM_SCOPE_1 = 1;
    int ENUM_SCOPE_2 = 2;
    int ENUM_SCOPE_3 = 3;

    /**
     * String literals are interned, so a key matches any other constant with the same text by
     * equals and by identity, including the _COPY names.
     */
    String EVENT_KEY = "MtcConfEventKey";
    String REASON_KEY = "MtcConfReasonKey";
    String URI_KEY = "MtcConfUriKey";
    String NUMBER_KEY = "MtcConfNumberKey";
    String ID_KEY = "MtcConfIdKey";

    String USER_URI_KEY = "MtcConfUserUriKey";
    String VIEW_MODE_KEY = "MtcConfViewModeKey";

    String KICK_OK_NOTIFICATION = "MtcConfKickOkNotification";
    String KICK_FAILED_NOTIFICATION = "MtcConfKickDidFailNotification";

    String PARTICIPANT_CHANGED_NOTIFICATION = "MtcConfParticipantChangedNotification";
    String PROPERTY_CHANGED_NOTIFICATION = "MtcConfPropertyChangedNotfication";

    String VOLUME_CHANGED_NOTIFICATION = "MtcConfVolumeChangedNotification";

    String NETWORK_CHANGED_NOTIFICATION = "MtcConfNetworkChangedNotification";

    String RENDER_CHANGED_NOTIFICATION = "MtcConfRenderChangedNotification";
    String RENDER_TAG_CHANGED_NOTIFICATION = "MtcConfRenderTagChangedNotification";

    String TEXT_RECEIVED_NOTIFICATION = "MtcConfTextReceivedNotification";
    String DATA_RECEIVED_NOTIFICATION = "MtcConfDataReceivedNotification";
    String BYPASS_DATA_RECEIVED_NOTIFICATION = "MtcConfBypassDataReceivedNotification";

    String ERROR_NOTIFICATION = "MtcConfErrorNotification";

    String CMD_START_FORWARD = "MtcConfCmdStartForward";
    String CMD_STOP_FORWARD = "MtcConfCmdStopForward";

    String CMD_REQUEST_VIDEO = "MtcConfCmdRequestVideo";

    String CMD_CHANGE_TITLE = "MtcConfCmdChangeTitle";

    String CMD_INVITE_USERS = "MtcConfCmdInviteUsers";

    String CMD_SET_PARTP_PROP = "MtcConfCmdSetPartpProp";

    /**
     * Each _COPY string has the same text as a plain key (TITLE_KEY, NUMBER_KEY, CAPACITY_KEY,
     * URI_KEY) and is interchangeable with it.
     */
    String TITLE_KEY_COPY = "MtcConfTitleKey";
    String NUMBER_KEY_COPY = "MtcConfNumberKey";
    String CAPACITY_KEY_COPY = "MtcConfCapacityKey";
    String PASSWORD_KEY = "MtcConfPasswordKey";
    String START_TIME_KEY = "MtcConfStartTimeKey";
    String DURATION_KEY = "MtcConfDurationKey";
    String URI_KEY_COPY = "MtcConfUriKey";
    String SCREEN_URI = "ScreenURI";
    String TIME_REMAINING_KEY = "MtcConfTimeRemainingKey";
    String QUALITY_GRADE_KEY = "MtcConfQualityGradeKey";
    String VIDEO_SQUARE_KEY = "MtcConfVideoSquareKey";

    /**
     * Repeat the exact text of PASSWORD_KEY, START_TIME_KEY and DURATION_KEY.
     */
    String PASSWORD_KEY_COPY = "MtcConfPasswordKey";
    String START_TIME_KEY_COPY = "MtcConfStartTimeKey";
    String DURATION_KEY_COPY = "MtcConfDurationKey";

    String CDN_PUSH_ADDRESS_KEY = "MtcConfCdnPushAddressKey";
    String CDN_VIEW_MODE_KEY = "MtcConfCdnViewModeKey";
    String CDN_PICTURE_SIZE_KEY = "MtcConfCdnPictureSizeKey";

    String CREATE_OK_NOTIFICATION = "MtcConfCreateOkNotification";
    String CREATE_FAILED_NOTIFICATION = "MtcConfCreateDidFailNotification";
    String QUERY_OK_NOTIFICATION = "MtcConfQueryOkNotification";
    String QUERY_FAILED_NOTIFICATION = "MtcConfQueryDidFailNotification";
    String RESERVE_OK_NOTIFICATION = "MtcConfReserveOkNotification";
    String RESERVE_FAILED_NOTIFICATION = "MtcConfReserveDidFailNotification";
    String CANCEL_RESERVATION_OK_NOTIFICATION = "MtcConfCancelReservationOkNotification";
    String CANCEL_RESERVATION_FAILED_NOTIFICATION = "MtcConfCancelReservationDidFailNotification";
    String INVITE_RECEIVED_NOTIFICATION = "MtcConfInviteReceivedNotification";
    String CANCEL_RECEIVED_NOTIFICATION = "MtcConfCancelReceivedNotification";

    String JOIN_OK_NOTIFICATION = "MtcConfJoinOkNotification";
    String JOIN_FAILED_NOTIFICATION = "MtcConfJoinDidFailNotification";
    String JOINED_NOTIFICATION = "MtcConfJoinedNotification";
    String DID_LEAVE_NOTIFICATION = "MtcConfDidLeaveNotification";
    String LEAVED_NOTIFICATION = "MtcConfLeavedNotification";

    String INVITE_OK_NOTIFICATION = "MtcConfInviteOkNotification";
    String INVITE_FAILED_NOTIFICATION = "MtcConfInviteDidFailNotification";

    String DELIVERY_URI_KEY = "DeliveryURI";

    String DATA_KEY_COPY = "MtcConfDataKey";

    String DSR_URI_KEY = "DSR.Uri";
    String DSR_PAGE_ID_KEY = "DSR.PageId";


    String STS_CONFIG_KEY = "MtcConfStsConfig";
    String STS_NETWORK_KEY = "MtcConfStsNetwork";
    String STS_TRANSPORT_KEY = "MtcConfStsTransport";
    String STS_PARTICIPANT_KEY = "MtcConfStsParticipant";

    int STS_ENUM_1 = 1;
    int STS_ENUM_2 = 2;

    String RENDER_TAG_KEY = "MtcConfRenderTagKey";
    String TITLE_KEY = "MtcConfTitleKey";
    String DATA_KEY = "MtcConfDataKey";

    String SCREEN_USER_KEY = "MtcConfScreenUserKey";

    String IS_VIDEO_KEY = "MtcConfIsVideoKey";

    String STATE_KEY = "MtcConfStateKey";
    String STATE_MASK_KEY = "MtcConfStateMaskKey";
    String ROLE_KEY = "MtcConfRoleKey";
    String ROLE_MASK_KEY = "MtcConfRoleMaskKey";
    String DISPLAY_NAME_KEY = "MtcConfDisplayNameKey";

    String TEXT_KEY = "MtcConfTextKey";
    String DATA_TYPE_KEY = "MtcConfDataTypeKey";
    String DATA_CONTENT_KEY = "MtcConfDataContentKey";

    String PARTP_LIST_KEY = "MtcConfPartpLstKey";

    String PICTURE_SIZE_KEY = "MtcConfPictureSizeKey";

    String FRAME_RATE_KEY = "MtcConfFrameRateKey";

    String MEDIA_OPTION_KEY = "MtcConfMediaOptionKey";

    String VOLUME_KEY = "MtcConfVolumeKey";

    String NETWORK_KEY = "MtcConfNetworkKey";

    String VIDEO_STATE_KEY = "MtcConfVideoStateKey";

    String SCREEN_STATE_KEY = "MtcConfScreenStateKey";

    String PARTP_VOLUME_LIST_KEY = "MtcConfPartpVolumeLstKey";
    String PARTP_NETWORK_LIST_KEY = "MtcConfPartpNetworkLstKey";
    String PARTP_VIDEO_STATE_LIST_KEY = "MtcConfPartpVideoStateLstKey";
    String PARTP_VIDEO_TAG_LIST_KEY = "MtcConfPartpVideoTagLstKey";

    String CAPACITY_KEY = "MtcConfCapacityKey";
}
