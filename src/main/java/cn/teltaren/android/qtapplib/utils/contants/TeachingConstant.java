/*
 * Holds the classroom session's fixed codes (lesson states, tool and plan ids, string keys)
 * together with mutable static state that the whole app reads and writes directly. Doodling is
 * gated by two flags: isDoodleEnable combines the private doodle flag with the pen flag, using the
 * tool that getCurrentToolType derives from DoodleConfig's brush bits. onDestroy restores only
 * part of the state to its defaults. The channel name, course title, plan id, in-class flag and
 * preview tab keep their values across it.
 */
package cn.teltaren.android.qtapplib.utils.contants;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;

public class TeachingConstant {
	public static final int STATE_LESSON_PREPARE = 0;
	public static final int STATE_LESSON_PREPARE_OK = 1;
	public static final int STATE_LESSON_ON = 2;
	public static final int STATE_LESSON_OFF = 3;
	public static final byte OPEN_ALBUM = 3;
	public static final byte OPEN_CAMERA = 4;
	public static final byte OPEN_SYSTEM_CAMERA = 100;

	public static String CHANNEL_NAME = "";
	/**
	 * -1 is the value this field starts with and the value onDestroy restores.
	 */
	public static int CURRENT_TYPE = -1;

	public static final int COURSETYPE = 1;
	public static final int ASSISTANT_COURSETYPE = 2;
	public static final int DRAFTTYPE = 3;
	public static final int CAPUTERTYPE = 4;

	public static String COURSE_TITLE;
	public static String COURSE_WARES_DIR;
	public static final String DRAFT_URL = "draft.png";

	public static final int ACTION_DRAW = 0;
	public static final int ACTION_ERASE = 1;

	public static final String SEND_ASSISTANT_VISIBLE = "send_assistant_visible";
	public static final String SEND_CONF_IMAGE_URL = "send_conf_image_url";
	public static final String SEND_CONF_PAGE_IMAGE_URLS = "send_conf_page_image_urls";
	public static final String SEND_CONF_IMAGE_URL_CONFIRM = "send_conf_image_url_confirm";
	public static final String SEND_CONF_IMAGE_URL_STU = "send_conf_image_url_stu";

	public static final int STATE_ASSISTANT_VISIBLE = 0;
	public static final int STATE_ASSISTANT_INVISIBLE = 1;


	public static final int STATE_ASSISTANT_HINT = 0;
	public static final int STATE_ASSISTANT_NOT_HINT = 1;

	public static final int STATE_MIC_OFF = 0;
	public static final int STATE_MIC_ON = 1;

	public static final int STATE_REQUEST_MIC_FAILED = 0;
	public static final int STATE_REQUEST_MIC_SUCCESS = 1;


	public static final String SEND_MICROPHONE_STATUS = "send_microphone_status";

	public static final String COMPLETE_EXAM = "complete_exam";
	public static final String ANSWER_EXAM = "answer_exam";
	public static final String REQUIRE_EXAM_RESULT = "require_exam_result";
	public static final String REPORT_EXAM = "report_exam";
	public static final String SEND_EXAM = "send_exam";
	public static final String REQUEST_MIC = "request_mic";
	public static final String REQUEST_MIC_RESULT = "request_mic_result";

	public static final String CLOSE_USER_MIC = "close_user_mic";

	public static final String TeacherCameraStatus = "teacher_camera_status";

	public static final String SEND_MUTE = "send_mute";
	public static final String SEND_CHAT = "chat";
	public static final String DATA_NAME_CLEAN = "data_name_clean";
	public static final String DATA_NAME_SCROLL = "data_name_scroll";
	public static final String DATA_NAME_SELECT = "data_name_select";
	public static final String DATA_NAME_ACTION = "data_name_action";
	public static final String DATA_NAME_COURSESTATE = "data_name_coursestate";
	public static final String DATA_NAME_COURSESTATE_URI = "data_name_coursestate_uri";


    public static final int PLAN_ID_JUSTALK = 0;
	public static final int PLAN_ID_AGORA = 1;


    public static final String TAG_AGORA = "[Agora]";
    public static final String TAG_JUSTALK = "[Justalk]";

    public static final int TAG_UN_CLICKED = 0;
    public static final int TAG_CLICKED = 1;



	/**
	 * Private so reads go through isDoodleEnable, which can report false even when this flag is
	 * true.
	 */
	private static boolean IS_DOODLE_ENABLE = false;
	public static int PLAN_ID = PLAN_ID_AGORA;
	public static boolean IS_PEN_ENABLE = true;

	// Returns the first tool bit set in the doodle configuration, 4 if none matches
	public static int getCurrentToolType(){
		// The brush bits are read once into a local so every test sees the same value. Bits are
		// tested in the order 2, 4, 8, 16, 32, 512, so the lowest listed bit wins. For example 6
		// (2|4) yields 2, while 0 or 64 falls through to 4.
		final int localBrushType = DoodleConfig.localBrushType;
		if (2 == (localBrushType & 2)) {
			return 2;
		} else if(4 == (localBrushType & 4)){
			return 4;
		}else if(8 == (localBrushType & 8)){
			return 8;
		}else if(16 == (localBrushType & 16)){
			return 16;
		}else if(32 == (localBrushType & 32)){
			return 32;
		}else if(512 == (localBrushType & 512)){
			return 512;
		}
		return 4;
	}

	public static boolean isPenEnable() {
		return IS_PEN_ENABLE;
	}

	public static void setPenEnable(boolean isPenEnable) {
		IS_PEN_ENABLE = isPenEnable;
	}

	/**
	 * When the flag is true and the tool resolves to 4, the pen flag decides the result. That
	 * includes the fallback case where no listed bit is set. Example: flag true, pen false, brush
	 * bits 4 gives false, but brush bits 2 gives true. When the flag is false the result is always
	 * false.
	 */
	public static boolean isDoodleEnable() {
		if(IS_DOODLE_ENABLE){

			switch (getCurrentToolType()){
				case 4:
					return isPenEnable();
				default:break;
			}
		}
		return IS_DOODLE_ENABLE;
	}

	public static void setIsDoodleEnable(boolean isDoodleEnable) {
		IS_DOODLE_ENABLE = isDoodleEnable;
	}

	public static boolean IS_IN_CLASS = false;

	/**
	 * Holds one of the two tab constants below. The setter does not check the range, so any int
	 * can be stored.
	 */
	public static int COURSEWARE_PREVIEW_TAB_SELECTED = 1;
	public static final int COURSEWARE_PREVIEW_TAB_1 = 1;
	public static final int COURSEWARE_PREVIEW_TAB_2 = 2;


	public static void setPreviewTabSelected(int selected) {
		TeachingConstant.COURSEWARE_PREVIEW_TAB_SELECTED = selected;
	}

	public static int getPreviewTabSelected() {
		return TeachingConstant.COURSEWARE_PREVIEW_TAB_SELECTED;
	}

	public static boolean IS_OPEN_CAMERA_TAKE_PHOTO = false;

	public static boolean IS_LOCAL_VIDEO_OPEN = false;


	/**
	 * Private and reachable only through the accessor pair below; onDestroy clears it.
	 */
	private static boolean hasJoinOk = false;


	public static boolean isHasJoinOk() {
		return hasJoinOk;
	}

	public static void setHasJoinOk(boolean join) {
		hasJoinOk = join;
	}

	/**
	 * Resets the per-session flags to their initial values. The pen flag goes back to true,
	 * matching its initializer, so a new session starts with the pen allowed and doodling off.
	 */
	public static void onDestroy() {
		CURRENT_TYPE = -1;
		IS_DOODLE_ENABLE = false;
		IS_PEN_ENABLE = true;
		IS_OPEN_CAMERA_TAKE_PHOTO = false;
		IS_LOCAL_VIDEO_OPEN = false;
		hasJoinOk = false;
	}
}
