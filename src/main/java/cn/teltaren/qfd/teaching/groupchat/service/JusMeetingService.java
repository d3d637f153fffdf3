/*
 * Runs an Android service for a conference group chat: it sends text and command messages through
 * the conference layer, stores received chat messages and replays them in batches, and keeps a
 * per-course mute status in AccountPreferences. Sent messages are wrapped as QueuedMessage entries
 * tagged TEXT_MSG_TYPE or MUTE_MSG_TYPE and added to the pendingMessages queue, while onCreate
 * starts the "parseMsg" thread with running set to true. Parsed chat messages are saved to the
 * database, then reloaded from chatCursor and posted for replay; command messages go to
 * dispatchCommandCallback. Clients bind through a Messenger whose default branch replies with the
 * service instance and sets courseId, which keys every mute-status read and write. onDestroy calls
 * shutdown, which clears running, interrupts the thread, releases GroupChatManager and unregisters
 * both receivers.
 */
package cn.teltaren.qfd.teaching.groupchat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteList;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.impl.CompressUtils;
import cn.teltaren.android.qtapplib.justalk.delegate.CmdDelegate;
import cn.teltaren.android.qtapplib.justalk.delegate.ConferenceDelegate;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;

import cn.teltaren.qfd.teaching.groupchat.GroupChatManager;
import cn.teltaren.qfd.teaching.groupchat.GroupChatManager.GroupChatListener;
import cn.teltaren.qfd.teaching.groupchat.GroupChatSender;

import com.google.gson.Gson;
import com.justalk.cloud.lemon.MtcConf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the GroupChatSender handed to bound clients in the Messenger reply, and as a
 * MeetingCallback whose showMessage forwards to the shared GroupChatManager.
 */
public class JusMeetingService extends Service implements GroupChatSender,
		MeetingCallback {

	public static final String MEETING_END_ACTION = "com.justalk.cloud.jusmeeting.service.MEETING_END";
	public static final int FLAG_NONE = 0;
	public static final String TEXT_MSG_TYPE = "text_msg";
	public static final String MUTE_MSG_TYPE = "mute_msg";

	private static final int FOREGROUND_ID = 123456;

	private Messenger messenger;

	private Thread parseThread;
	private BroadcastReceiver stopMeetingReceiver;
	/**
	 * Counts messages saved since the last replay; addMessageAndRefresh resets it to 0 whenever it
	 * triggers a reload.
	 */
	private int pendingCount = 0;
	/**
	 * Serves both as the forced-refresh threshold and as the number of rows requested from the
	 * database on each reload.
	 */
	private static final int MAX_PENDING_MESSAGES = 15;
	static String EXTRA_INFO_KEY = "extra_info";
	/**
	 * Created on the first addListener call; weak references keep the service from holding
	 * listeners alive.
	 */
	List<WeakReference<GroupChatListener>> listeners;

	/**
	 * Start position passed to MsgDbHelper.getChatMsg on every reload; changed only through
	 * setChatCursor.
	 */
	long chatCursor = 0;

	/**
	 * Static, assigned in onCreate and used by showMessage.
	 */
	private static GroupChatManager chatManager;

	/**
	 * Static, so it outlives a single service instance in the process; holds the dt of the last
	 * type "1" message and detects only back-to-back duplicates.
	 */
	private static String lastMsgDt = "";

	/**
	 * Unbounded queue, so add never fails for lack of capacity.
	 */
	LinkedBlockingQueue<QueuedMessage> pendingMessages = new LinkedBlockingQueue<QueuedMessage>();

	/**
	 * Stays empty until a bound client sends a non-empty course id; all AccountPreferences
	 * mute-status calls use it as the key.
	 */
	private String courseId = "";

	boolean running = false;

	/**
	 * Created with the instance, so it exists before registerTextReceiver runs in onCreate.
	 */
	BroadcastReceiver textReceiver = new TextMessageReceiver(this);

	/**
	 * Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach the
	 * stop receiver.
	 */
	private void registerStopReceiver() {
		stopMeetingReceiver = new StopMeetingReceiver(this);
		LocalBroadcastManager
				.getInstance(getApplicationContext())
				.registerReceiver(
						stopMeetingReceiver,
						new IntentFilter(
								"com.justalk.cloud.jusmeeting.MeetingAction.ACTION_STOP_MEETING"));
	}

	private void registerTextReceiver() {
		LocalBroadcastManager
				.getInstance(getApplicationContext())
				.registerReceiver(
						textReceiver,
						new IntentFilter("MtcConfTextReceivedNotification"));

	}

	/**
	 * Decompresses the content into a MessageBean stamped with the current time as both dt and
	 * recDt, then handles msgtype "5" and "6" lists; every failure, including decompression or
	 * Gson parsing, ends in the Throwable catch and the message is dropped.
	 */
	private void handleMuteMessage(String content, boolean isSender){
		if (content != null) {
			content = CompressUtils.decompress(content);
			try {
				MessageBean messageBean = new MessageBean(content);
				messageBean.setDt(String.valueOf(System.currentTimeMillis()));
				messageBean.setRecDt(String.valueOf(System.currentTimeMillis()));
				if (messageBean.getMsgtype().equals("5")) {
					MuteList muteList = (new Gson()).fromJson(
							messageBean.getContent(), MuteList.class);

					if (muteList != null) {
						// The "isAll" callback fires every time, but the message is stored only if
						// the status was not already "3", so a repeated all-broadcast shows once.
						if (muteList.isAll()) {
							dispatchCommandCallback("isAll", "5");
							if (!"3".equals(AccountPreferences.getInstance()
									.getMuteStatus(courseId))) {
								addMessageAndRefresh(messageBean);
							}
							AccountPreferences.getInstance().setMuteStatus(
									courseId, 3);
						} else {
							if (muteList.getUsers() != null) {
								List<MuteListBean> tempList = muteList
										.getUsers();
								for (MuteListBean bean : tempList) {
									// A null user id ends the whole loop rather than skipping one
									// entry; later entries are not processed, yet the callback
									// below still receives the full list.
									if (bean.getUserid() == null) {
										break;
									}
									// User ids take the form uid_role_schoolCode, the same layout
									// sendCommand splits by first and last underscore; "42_1_A7"
									// matches uid 42, role 1, school A7.
									if (bean.getUserid().equals(
											UserInfoHelper.getUserInfo()
													.getUid()
													+ "_"
													+ UserInfoHelper
															.getUserInfo()
															.getRole()
													+ "_"
													+ UserInfoHelper
															.getUserInfo()
															.getSchoolCode())) {
										// Once set to 2 here, the check below leaves it alone,
										// since it only rewrites a null or "4" status.
										AccountPreferences.getInstance()
												.setMuteStatus(courseId, 2);
									}
									if (UserInfoHelper.getUserInfo().getLevel() == 3
											|| UserInfoHelper.getUserInfo()
													.getRole() == 1) {
										ConferenceDelegate.onUserMuted(bean.getUserid());
									}
									// Example: status "4" and any entry in the list turn the
									// status into "1"; statuses "2" and "3" are kept.
									if (AccountPreferences.getInstance()
											.getMuteStatus(courseId) == null
											|| AccountPreferences.getInstance()
													.getMuteStatus(courseId)
													.equals("4")) {

										AccountPreferences.getInstance()
												.setMuteStatus(courseId, 1);
									}
									// Each processed entry, whoever it is, is given mute state 1.
									ConferenceDelegate.setUserMuteState(bean.getUserid(),
											1);
								}
								dispatchCommandCallback(tempList.toString(), "5");
							}
						}
					}
				} else if (messageBean.getMsgtype().equals("6")) {
					MuteList muteList = (new Gson()).fromJson(
							messageBean.getContent(), MuteList.class);
					if (muteList != null) {
						// Unlike type "5", the message, the callback and the new status "4" all
						// depend on the status not already being "4", so a repeat does nothing.
						if (muteList.isAll()) {
							if (!"4".equals(AccountPreferences.getInstance()
									.getMuteStatus(courseId))) {
								addMessageAndRefresh(messageBean);
								dispatchCommandCallback("isAll", "6");
								AccountPreferences.getInstance().setMuteStatus(
										courseId, 4);
							}
						} else {
							if (muteList.getUsers() != null) {
								List<MuteListBean> tempList = muteList
										.getUsers();
								// Read once before the loop, so setting status 1 inside it does
								// not change the test for later entries.
								String muteStatus = AccountPreferences
										.getInstance().getMuteStatus(courseId);
								for (MuteListBean bean : tempList) {
									if (bean.getUserid() == null) {
										break;
									}
									// Status becomes "1" when the entry is this user or the stored
									// status is null, empty, "3" or "4".
									if (bean.getUserid().equals(
											UserInfoHelper.getUserInfo()
													.getUid()
													+ "_"
													+ UserInfoHelper
															.getUserInfo()
															.getRole()
													+ "_"
													+ UserInfoHelper
															.getUserInfo()
															.getSchoolCode())
											|| muteStatus == null
											|| muteStatus.equals("")
											|| muteStatus.equals("3")
											|| muteStatus.equals("4")) {
										AccountPreferences.getInstance()
												.setMuteStatus(courseId, 1);
									}

									if (UserInfoHelper.getUserInfo().getLevel() != 3
											&& UserInfoHelper.getUserInfo()
													.getRole() == 1) {
									}
									// Each processed entry is given mute state 0.
									ConferenceDelegate.setUserMuteState(bean.getUserid(),
										0);
								}
								dispatchCommandCallback(tempList.toString(), "6");
							}
						}
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With isSender true the whole string is decompressed and used as the message JSON; otherwise
	 * the string is a JSON object whose "MtcConfTextKey" value is decompressed into the message
	 * JSON. The tokenizer runs in both cases, so text that is not valid JSON ends in the
	 * JSONException catch.
	 */
	final void parseReceivedMessage(String msgTest, boolean isSender,
								   String senderUid) {

		if (msgTest != null) {
			if (isSender) {
				msgTest = CompressUtils.decompress(msgTest);
			}
			try {
				JSONTokener jsonTokener = new JSONTokener(msgTest);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String textJson = msgTest;
				if (!isSender) {
					textJson = CompressUtils.decompress(jsonObject
							.optString("MtcConfTextKey"));
				}
				MessageBean messageBean = new MessageBean(textJson);
				messageBean.setRecDt(String.valueOf(System.currentTimeMillis()));
				DebugUtils.printLogE("chat",
						"service rec msg: " + textJson + " isSender = "
								+ isSender);
				// 去重复检测
				boolean doublMsgDt = false;
				// Flags a duplicate only when dt equals lastMsgDt and is non-empty; dt values A, A
				// skip the second, while A, B, A stores all three.
				if (messageBean.getDt() != null) {
					if (lastMsgDt.equals(messageBean.getDt())
							&& !lastMsgDt.equals("")) {
						DebugUtils
								.printLogE("chat", "rec double msg, doublMsgDt: "
										+ lastMsgDt + " localMessageBean.getDt() = " + messageBean.getDt());
						doublMsgDt = true;
					}
				}
				if (messageBean.getMsgtype() != null) {
					if (messageBean.getMsgtype().equals("1")) {
						// Updated only for type "1", and also when the message was a duplicate.
						lastMsgDt = messageBean.getDt();
						DebugUtils.printLogE("chat", "set doublMsgDt: "
								+ lastMsgDt + " this content = " + messageBean.getContent());
						if (!doublMsgDt) {
							addMessageAndRefresh(messageBean);
						} else {
							DebugUtils.printLogE("chat", "do not add double msg");
						}
					} else if (messageBean.getMsgtype().equals("3")) {
						dispatchCommandCallback(messageBean.getContent(), messageBean.getMsgtype());
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Null input is ignored; anything else is queued as a text message.
	 */
	private void parseRecMsg(String info, boolean isSender) {
		if (info != null) {
			DebugUtils.printLogE("chat", "parseRecMsg");
			enqueueMessage(info, isSender, TEXT_MSG_TYPE);
		}
	}

	/**
	 * Wraps the arguments in a QueuedMessage and adds it to pendingMessages; any exception is
	 * printed and the message is lost.
	 */
	@Override
	public void enqueueMessage(String content, boolean isSender, String type) {
		try {
			QueuedMessage queuedMessage = new QueuedMessage(content, isSender,
					type);
			pendingMessages.add(queuedMessage);
			DebugUtils.printLogE("chat", "list size = " + pendingMessages.size());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner non-static class, so each entry keeps a reference to the service that created it.
	 */
	public class QueuedMessage {
		private String content;
		private boolean isSender;
		private String type;

		public QueuedMessage() {

		}

		public QueuedMessage(String content, boolean isSender, String type) {
			this.content = content;
			this.isSender = isSender;
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public boolean isSender() {
			return isSender;
		}

		public void setSender(boolean sender) {
			isSender = sender;
		}
	}

	/**
	 * A missing key becomes "", and splitting "" on "JUPHOON" yields a single empty string, not an
	 * empty array.
	 */
	private String[] getMeetingUserUris(Bundle data) {
		String usrUris = data.getString("JuphoonMeetingUserUris");
		if (usrUris == null)
			usrUris = "";
		return usrUris.split("JUPHOON");

	}

	/**
	 * Releases resources before stopSelf so the thread and receivers are stopped first.
	 */
	private void shutdown() {
		releaseResources();
		stopSelf();
	}

	/**
	 * running is cleared before the interrupt; stopForeground(true) also removes the notification.
	 */
	private void releaseResources() {
		running = false;
		parseThread.interrupt();
		GroupChatManager.getInstance().release();
		stopForegroundService();
		unregisterStopReceiver();
		unregisterTextReceiver();
	}

	private void unregisterStopReceiver() {
		if (stopMeetingReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(stopMeetingReceiver);
		}
	}

	private void unregisterTextReceiver() {
		if (textReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(textReceiver);
		}
	}

	private void stopForegroundService() {
		stopForeground(true);
	}

	/**
	 * Returns the binder of the Messenger built in onCreate, so every client request reaches
	 * ServiceMessageHandler.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/**
	 * The parse thread starts before the Messenger and receivers exist, so it is already running
	 * when the first broadcast or client request arrives.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtils.printLogD("onCreate");

		startParseThread();
		messenger = new Messenger(new ServiceMessageHandler(this));
		chatManager = GroupChatManager.getInstance();
		registerStopReceiver();
		registerTextReceiver();
	}

	private void startParseThread() {
		running = true;
		parseThread = new Thread(new ParseMsgRunnable(this), "parseMsg");
		parseThread.start();
	}

	@Override
	public void onDestroy() {
		DebugUtils.printLogD("onDestroy");
		shutdown();
		super.onDestroy();
	}

	/**
	 * A null intent stops the service and returns START_NOT_STICKY; an intent without the meeting
	 * bundle throws; otherwise START_STICKY. When the meeting id is 0, the fields are read with
	 * defaults of video true and picture size -1.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugUtils.printLogD("onStartCommand");

		if (intent == null) {
			DebugUtils
					.printLogD("JusMeetingService should be started with intent that not null");
			stopSelf();
			return START_NOT_STICKY;
		} else {
			Bundle data = intent.getBundleExtra("JuphoonMeetingDataInBundle");
			if (data == null)
				throw new RuntimeException(
						"JusMeetingService should be started with bundle that contains meeting data");

			int confID = data.getInt("JuphoonMeetingId", 0);
			if (confID == 0) {
				String[] usrUris = getMeetingUserUris(data);
				boolean isVideo = data.getBoolean("JuphoonMeetingIsVideo", true);
				String title = data.getString("JuphoonMeetingTitle");
				String livAddr = data.getString("JuphoonMeetingLiveAddr");
				int livePicSize = data.getInt("JuphoonMeetingLivePicSize", -1);
			}
		}
		return START_STICKY;
	}

	/**
	 * Saves first, then replays: below 15 pending it reloads only when pendingMessages is empty,
	 * and at 15 it reloads regardless. With 20 queued messages, the 15th forces a reload and the
	 * 20th reloads again once the queue has drained.
	 */
	private void addMessageAndRefresh(MessageBean MessageBean) {
		saveMessage(MessageBean);
		pendingCount++;
		if (pendingCount < MAX_PENDING_MESSAGES) {
			if (pendingMessages.isEmpty()) {
				pendingCount = 0;
				DebugUtils.printLogE("chat", "list isEmpty notifyUpdateUi ");
				replayMessages(loadChatMessages(chatCursor,
						MAX_PENDING_MESSAGES));
			}
		} else {
			pendingCount = 0;
			DebugUtils.printLogE("chat", "list > 15 notifyUpdateUi ");
			replayMessages(loadChatMessages(chatCursor, MAX_PENDING_MESSAGES));
		}
	}

	/**
	 * A new BundleDbHelper is created for each insert.
	 */
	private void saveMessage(MessageBean MessageBean) {
		new BundleDbHelper().insertData(MessageBean.class,
				MessageBean);
	}

	/**
	 * Passes the cursor and count directly to MsgDbHelper.getChatMsg.
	 */
	private List<MessageBean> loadChatMessages(long ch, int count) {
		List<MessageBean> list = new MsgDbHelper()
				.getChatMsg(ch, count);
		return list;
	}

	/**
	 * Null listeners are ignored; adding the same listener twice stores two references.
	 */
	@Override
	public void addListener(GroupChatListener listener) {

		if (listener != null) {
			if (listeners == null) {
				listeners = new ArrayList<WeakReference<GroupChatListener>>(0);
			}
			listeners.add(new WeakReference<GroupChatListener>(listener));
		}
	}

	/**
	 * Passes the list to ReplayMsgTask through ThreadPoolManager.postMainThread rather than
	 * handling it inline.
	 */
	public void replayMessages(List<MessageBean> MessageBeans) {
		ThreadPoolManager.postMainThread(new ReplayMsgTask(this, "replayMsg", MessageBeans));
	}

	/**
	 * Builds a type "1" message; a null or empty result shows a toast and stops. The sensitive
	 * string is passed to replaceAll, so it is read as a regular expression.
	 */
	@Override
	public void sendTextMessage(final String text) {
		String sendJson = MessageBean.getMessageJson(text, "1");
		if (sendJson != null && !sendJson.equals("")) {
			String containSensitiveStr = StringUtils
					.isContainSensitive(sendJson);
			if (!containSensitiveStr.equals("")) {
				sendJson = sendJson.replaceAll(containSensitiveStr, "***");
			}
		} else {
			Toast.makeText(JusMeetingService.this, "发送失败!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A null or empty status is stored as 1 before the check, so a first message in a course
		// is sent.
		String muteStatus = AccountPreferences.getInstance()
				.getMuteStatus(courseId);
		if (muteStatus == null || muteStatus.equals("")) {
			muteStatus = "1";
			AccountPreferences.getInstance().setMuteStatus(courseId, 1);
		}
		// Only statuses "1" and "4" send through the conference; a successful send is queued
		// locally with isSender true, and a failure shows a toast.
		if (muteStatus.equals("1") || muteStatus.equals("4")) {
			boolean isSuccess = sendConfText(ConferenceDelegate.getConfId(),
					null, sendJson);
			if (isSuccess) {
				parseRecMsg(sendJson, true);
			} else {
				Toast.makeText(JusMeetingService.this, "发送失败!",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// muted: the message is only shown locally, not sent
			parseRecMsg(sendJson, true);
		}

	}

	/**
	 * Success means Mtc_ConfSendText returned 0; callers always pass null for info.
	 */
	private boolean sendConfText(int confId, String info, String msg) {
		boolean ret = false;
		int result = MtcConf.Mtc_ConfSendText(confId, info, msg);
		if (result == 0) {
			DebugUtils.printLogE("msgRec",
					"mTextReceiver service send msg: " + msg);
			ret = true;
		}
		return ret;

	}

	/**
	 * Type "5" and "6" build mute commands from msg, type "3" wraps msg as-is, and any other type
	 * leaves sendCmd empty, so nothing is sent.
	 */
	@Override
	public void sendCommand(String msg, String type) {
		String sendCmd = "";
		if (type.equals("5")) {
			JSONObject sendCmdJson = new JSONObject();
			// The "isAll" command is wrapped but not compressed, while the per-user commands below
			// go through CompressUtils.compress.
			if (msg.equals("isAll")) {
				try {
					sendCmdJson.put("isAll", true);
					sendCmd = MessageBean
							.getMessageJson(sendCmdJson.toString(), type);
				} catch (JSONException e) {
				}
			} else {
				try {
					String muteStatus = AccountPreferences.getInstance()
							.getMuteStatus(courseId);
					if (muteStatus == null || muteStatus.equals("")) {
						muteStatus = "1";
						AccountPreferences.getInstance().setMuteStatus(
								courseId, 1);
					}
					// With status "3" nothing is sent or queued.
					if (muteStatus.equals("3")) {
						return;
					}
					// "sync" sends {"isAll":false} with no users array.
					if (!msg.equals("sync")) {
						MuteListBean muteListBean = new MuteListBean();
						int firstPos = msg.indexOf("_");
						int lastPos = msg.lastIndexOf("_");
						String uid = msg.substring(0, firstPos);
						String role1 = msg.substring(firstPos + 1, lastPos);
						int role = 0;
						// A role that is not a number leaves role at 0.
						try {
							role = Integer.parseInt(role1);
						} catch (NumberFormatException e) {

						}
						String schoolCode = msg.substring(lastPos + 1);
						muteListBean.setCourseId(courseId);
						muteListBean.setUserid(msg);
						muteListBean.setUid(uid);
						muteListBean.setRole(role);
						muteListBean.setSchoolCode(schoolCode);
						JSONArray usersArray = new JSONArray();
						usersArray.put(new JSONObject(new Gson().toJson(muteListBean)));
						sendCmdJson.put("users", usersArray);
					}
					sendCmdJson.put("isAll", false);
					sendCmd = MessageBean
							.getMessageJson(sendCmdJson.toString(), type);
					sendCmd = CompressUtils.compress(sendCmd);
					DebugUtils.printLogE("chat",
							"send mute cmd, after compress = " + sendCmd);
				} catch (JSONException e) {
				}
			}

		} else if (type.equals("6")) {
			if (msg.equals("isAll")) {
				JSONObject sendCmdJson = new JSONObject();
				try {
					sendCmdJson.put("isAll", true);
					sendCmd = MessageBean
							.getMessageJson(sendCmdJson.toString(), type);
				} catch (JSONException e) {
				}
			} else {
				try {
					String muteStatus = AccountPreferences.getInstance()
							.getMuteStatus(courseId);
					if (muteStatus == null || muteStatus.equals("")) {
						muteStatus = "1";
						AccountPreferences.getInstance().setMuteStatus(
								courseId, 1);
					}
					if (muteStatus.equals("3")) {
						return;
					}
					// The type "6" command carries only the full userId string in each user entry.
					JSONObject sendCmdJson = new JSONObject();
					JSONArray usersArray = new JSONArray();
					String uid = "";
					String schoolCode = "";
					String role1 = "";

					int firstPos = msg.indexOf("_");
					int lastPos = msg.lastIndexOf("_");
					uid = msg.substring(0, firstPos);
					role1 = msg.substring(firstPos + 1, lastPos);
					schoolCode = msg.substring(lastPos + 1);
					JSONObject userIdJson = new JSONObject();
					userIdJson.put("userId", msg);
					usersArray.put(userIdJson);
					sendCmdJson.put("users", usersArray);
					sendCmd = MessageBean
							.getMessageJson(sendCmdJson.toString(), type);
					sendCmd = CompressUtils.compress(sendCmd);
				} catch (JSONException e) {
				}

			}
		} else if (type.equals("3")) {
			sendCmd = MessageBean.getMessageJson(msg, type);
		}

		// Type "3" goes through the conference text channel and is queued as text; types "5" and
		// "6" go through CmdDelegate and are queued as mute messages, each only after a successful
		// send.
		if (type.equals("3")) {
			boolean isSuccess = sendConfText(ConferenceDelegate.getConfId(),
					null, sendCmd);
			if (isSuccess) {
				enqueueMessage(sendCmd, true, TEXT_MSG_TYPE);
			}
		} else if (type.equals("6") || type.equals("5")) {
			boolean isSuccess = CmdDelegate.sendCmdMsg(sendCmd, null);
			if (isSuccess) {
				DebugUtils.printLogE("chat", "sendcmd");
				enqueueMessage(sendCmd, true, MUTE_MSG_TYPE);
			}
		}
	}

	@Override
	public void setChatCursor(long cursor) {
		this.chatCursor = cursor;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Notifies the shared manager, then shows the content in a long toast.
	 */
	@Override
	public void showMessage(final MessageBean MessageBean) {
		chatManager.notifyMessage(MessageBean);
		Toast.makeText(JusMeetingService.this, MessageBean.getContent(),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Codes 101 and 102 are ignored; any other code replies with a message whose what is the
	 * request's arg1 and whose obj is the service itself, so this exchange relies on the client
	 * running in the same process.
	 */
	private class ServiceMessageHandler extends Handler {

		JusMeetingService service;

		ServiceMessageHandler(JusMeetingService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:
				break;
			case 102:
				break;
			default:
				Messenger replyMessenger = msg.replyTo;
				String courseId = (String) msg.obj;
				if (replyMessenger != null) {
					Message responseMessage = Message.obtain(null, msg.arg1);
					responseMessage.obj = service;
					try {
						replyMessenger.send(responseMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				// Only a non-empty string replaces courseId; null or "" keeps the current one.
				if (courseId != null && courseId.length() > 0) {
					JusMeetingService.this.courseId = (String) msg.obj;
				}
				break;
			}

		}
	}

	/**
	 * Posts content and type to CmdCallbackTask through ThreadPoolManager.postMainThread rather
	 * than running the callback inline.
	 */
	private void dispatchCommandCallback(String content, String type) {
		ThreadPoolManager.postMainThread(new CmdCallbackTask(JusMeetingService.this, "cmdRecevieCallback", content, type));
	}

	/**
	 * Posts the list to MsgCallbackTask through ThreadPoolManager.postMainThread.
	 */
	private void dispatchMessageCallback(List<MessageBean> list) {
		ThreadPoolManager.postMainThread(new MsgCallbackTask(JusMeetingService.this,"msgRecevieCallback",list));
	}
}
