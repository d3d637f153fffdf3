/*
 * Queries and updates chat messages, push messages and mute-list entries, scoping most queries to
 * the inherited userUniqueLable field. Most methods first call checkMainThread and
 * checkUserUniqueLable. They then build an ORMLite query or update, or run raw SQL on dbHelper's
 * readable database and copy cursor columns into beans by name. In the builder-based methods,
 * failures are printed and reported, and the method returns its empty starting list or zero. Push
 * messages are summarised per senderType with an unread count, and updateUnReadCount marks a
 * sender's messages read, which lowers those counts.
 */
package cn.teltaren.android.qtapplib.datamanager;

import android.database.Cursor;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.teltaren.android.qtapplib.report.ReportHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 获取聊天，推送消息记录在数据库中
 */
public class MsgDbHelper extends BundleDbHelper {
	private String TAG = MsgDbHelper.class.getSimpleName();
	/**
	 * @Description:更大的数字
	 */
	public final static int GREATER_THAN_VALUE = 0;
	/**
	 * @Description: 更小的数字
	 */
	public final static int LESS_THAN_VALUE = 1;

	/**
	 * @Description:获取最多limit条聊天记录
	 */
	public final <T> List<T> getChatMsg(long recDt, int limit) {
		checkMainThread();
		checkUserUniqueLable();
		// The raw List lets the Object-typed query result be returned as List<T> without a cast; T
		// is never checked against the MessageBean rows.
		List tList = new LinkedList<T>();
		try {
			QueryBuilder<Object, Integer> queryBuilder = getDao(MessageBean.class).queryBuilder();
			final Where<Object, Integer> where = queryBuilder.where();
			// With a positive recDt the filter keeps the current user's messages of type 1, 5 or 6
			// at or after recDt; otherwise there is no time bound.
			if(recDt > 0){
				where.and(where.eq("userUniqueLable", userUniqueLable),
						where.ge("recDt", recDt),
						where.or(where.eq("msgtype", "1"), where.eq("msgtype", "5"), where.eq("msgtype", "6")));	
			}else{
				where.and(where.eq("userUniqueLable", userUniqueLable),
						where.or(where.eq("msgtype", "1"), where.eq("msgtype", "5"), where.eq("msgtype", "6")));
			}
			queryBuilder.limit((long) limit);
			// A positive recDt sorts ascending, so the limit takes the oldest messages from recDt
			// onward; otherwise it sorts descending, so recDt 0 with limit 20 gives the 20 latest,
			// newest first.
			if(recDt > 0){
				queryBuilder.orderBy("recDt", true);
			}else{
				queryBuilder.orderBy("recDt", false);
			}
			
			tList = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return tList;

	}
	
	public final List<MessageBean> getHistoryMsg2(long recdt, int limit) {
		checkMainThread();
		checkUserUniqueLable();

		// The inner query takes the limit newest messages before recdt, and the outer query
		// re-sorts them oldest first. For example, limit 10 gives the 10 messages just before
		// recdt in time order. recdt and limit are spliced in as numbers, while userUniqueLable is
		// bound to the placeholder.
		String sql = "select * from (select * from MessageBean where userUniqueLable = ? and msgtype in ('1','5','6') and recDt < "+ String.valueOf(recdt) +" order by recDt desc limit "
						+  String.valueOf(limit) + 
				")order by recDt asc ";

		List<MessageBean> listMessageBean = new ArrayList<MessageBean>();

		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(userUniqueLable) });
		// Only the columns below are copied; other MessageBean fields keep whatever the
		// constructor sets.
		while (cursor.moveToNext()) {
			MessageBean messageBean = new MessageBean();
			messageBean.setRecDt(cursor.getString(cursor.getColumnIndex("recDt")));
			messageBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			messageBean.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
			messageBean.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
			messageBean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			messageBean.setUseruri(cursor.getString(cursor.getColumnIndex("useruri")));
			messageBean.setDt(cursor.getString(cursor.getColumnIndex("dt")));
			messageBean.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
			messageBean.setRole(cursor.getInt(cursor.getColumnIndex("role")));
			listMessageBean.add(messageBean);
			
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return listMessageBean;

	}

	/**
	 * Description:获取最多15条聊天记录，之前的聊天内容
	 * 
	 * @param recdt
	 *            数据库中dt的值
	 * @param how
	 *            {@link MsgDbHelper#LESS_THAN_VALUE <b>比较关系</b>}
	 * @return List<MessageBean>
	 */
	public final List<MessageBean> getHistoryMsg(long recdt, int how) {
		checkMainThread();
		checkUserUniqueLable();
		List<MessageBean> listMessageBean = new LinkedList<MessageBean>();
		try {
			QueryBuilder<MessageBean, Integer> queryBuilder = dbHelper.getClassDao(MessageBean.class).queryBuilder();
			Where<MessageBean, Integer> where = queryBuilder.where();
			where.eq("msgtype", "1");
			// 当前登录用户，的聊天记录
			where.and().eq("userUniqueLable", userUniqueLable);
			// Only msgtype 1 rows of the current user are read; the dt bound is added only for a
			// positive recdt and a recognised how, otherwise the newest 15 come back.
			if(recdt > 0){
				if(how == GREATER_THAN_VALUE){
					// 大于recdt的最多15条记录不包括recdt
					where.and().gt("dt", recdt);
				}else if(LESS_THAN_VALUE == how){
					where.and().lt("dt", recdt);
					
				}
				
			}

			// The newest-first order with a limit of 15 applies in both directions, so
			// GREATER_THAN_VALUE yields the 15 latest records after recdt.
			queryBuilder.limit(15L);
			queryBuilder.orderBy("dt", false);
			listMessageBean = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return listMessageBean;
	}

	// ##### =============================推送消息===========================#####
	/**
	 * Description: 获取此发送人发送的所有消息
	 * 
	 * @param senderName
	 *            发送人
	 * @param senderType
	 *            发送人类型
	 * @return List<PushMessageBean>
	 */
	public final List<PushMessageBean> getPushMsgDetailList(String senderName, int senderType) {
		checkMainThread();
		checkUserUniqueLable();
		List<PushMessageBean> tList = new ArrayList<PushMessageBean>();
		try {
			QueryBuilder<PushMessageBean, Integer> queryBuilder = dbHelper
					.getClassDao(PushMessageBean.class).queryBuilder();

			Where<PushMessageBean, Integer> where = queryBuilder.where();
			where.and(
					where.eq("senderName", senderName),
			 		where.eq("userUniqueLable", userUniqueLable),
			 		where.eq("senderType", String.valueOf(senderType)));
			queryBuilder.orderBy("ts", false);
			tList = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return tList;
	}

	/**
	 * Description:获取所有消息{@link PushMessageBean}
	 * 
	 * @return List<PushMessageBean>
	 */
	public List<PushMessageBean> getPushMsgList() {
		checkMainThread();
		checkUserUniqueLable();
		
		// 获取每个senderType类型的message的最新消息
		String sql = "select "
				+ "a.message,a.msgId,a.senderId,a.senderHeadImg,a.senderName,ts,"
				+ "b.cc as unReadCount,a.senderType as senderType from "
				+ "(select * from PushMessageBean where userUniqueLable = '"+userUniqueLable+"' "

				+ "group by senderType) a "
				+ "left join"
				+ "(select senderType, "
				+ "count(*)cc from PushMessageBean " + "where isReaded=0 "
				+ "and userUniqueLable = '"+userUniqueLable+"' "
				+ "group by senderType) b " + "on a.senderType = b.senderType "
				+ "order by ts desc";
		
		String sql1 = "select"
						+" *,a.senderName,a.ts as dt,b.cc as unReadCount from "
						+"(select * from (select * from PushMessageBean where userUniqueLable = '"+userUniqueLable+"' order by ts asc) b "
						+"group by senderType) a "
						+"left join"
						+"(select senderType, count(*)cc from PushMessageBean where isReaded=0 "
						+"and userUniqueLable = '"+userUniqueLable+"' "
						+"group by senderType) b "
						+"on a.senderType = b.senderType "
						+"order by ts desc";
		
		//按照发送者类型进行分组
		final String sqlBySenderType = "select "
				+ "*,a.senderType,a.senderName,a.ts as dt,b.cc as unReadCount from "
				+ "(select * from (select * from PushMessageBean where userUniqueLable = ? order by ts asc) b "
				+ "group by senderType) a "
				+ "left join"
				+ "(select senderType, count(*)cc from PushMessageBean where isReaded=0 "
				+ "and userUniqueLable = ? " + "group by senderType) b "
				+ "on a.senderType = b.senderType "
				+ "order by ts desc";

		List<PushMessageBean> listMessageBean = new ArrayList<PushMessageBean>();

		// userUniqueLable is bound twice, once for each subquery's placeholder.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sqlBySenderType,
				new String[] { String.valueOf(userUniqueLable), String.valueOf(userUniqueLable) });

		while (cursor.moveToNext()) {
			
			// The joined select * includes userUniqueLable, which is compared with the current
			// user before the row is mapped.
			if(cursor.getString(cursor.getColumnIndex("userUniqueLable")).
					equals(userUniqueLable)){
			PushMessageBean pushMsg = new PushMessageBean();
			pushMsg.setMessage(cursor.getString(cursor
					.getColumnIndex("message")));
			pushMsg.setSenderHeadImg(cursor.getString(cursor
					.getColumnIndex("senderHeadImg")));
			pushMsg.setSenderType(cursor.getInt(cursor.getColumnIndex("senderType")));
			pushMsg.setSenderName( cursor.getString(cursor.getColumnIndex("senderName")));
			
			pushMsg.setUnReadCount(cursor.getInt(cursor
					.getColumnIndex("unReadCount")));
			pushMsg.setTs(cursor.getLong(cursor.getColumnIndex("ts")));
			listMessageBean.add(pushMsg);
			
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return listMessageBean;

	}

	/**
	 * Description: 把发送者未读的消息阅读掉
	 * 
	 * @param senderName
	 * @param senderType
	 */
	public void updateUnReadCount(String senderName,int senderType) {
		checkMainThread();
		checkUserUniqueLable();
		// A null senderName skips the update, so nothing is marked read.
		if (senderName != null) {
			try {
				UpdateBuilder<PushMessageBean, Integer> updateBuilder = dbHelper
						.getClassDao(PushMessageBean.class).updateBuilder();
				// Sets isReaded to 1 on every message from this sender name and type for the
				// current user, which removes them from getAllUnReadPushMsgCount and from
				// getPushMsgList's unReadCount.
				updateBuilder.updateColumnValue("isReaded", 1);
				final Where<PushMessageBean, Integer> addWhere = updateBuilder.where();
				addWhere.and(
						addWhere.eq("senderName", senderName),
						addWhere.eq("userUniqueLable", userUniqueLable),
						addWhere.eq("senderType", String.valueOf(senderType)));
				updateBuilder.prepareStatementString();
				
				updateBuilder.update();

			} catch (Exception e) {
				e.printStackTrace();
				ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
			}
		}
	}

	/**
	 * Description:获取未读的推送消息数
	 * 
	 * @return 未读的推送消息数
	 */
	public final int getAllUnReadPushMsgCount() {
		checkMainThread();
		checkUserUniqueLable();
		int count = 0;
		try {
			QueryBuilder<PushMessageBean, Integer> queryBuilder = dbHelper.getClassDao(PushMessageBean.class).queryBuilder();
			Where<PushMessageBean, Integer> where = queryBuilder.where();
			where.eq("isReaded", "0");
			where.and().eq("userUniqueLable", userUniqueLable);
			// The count is the size of the loaded list, so every unread row is fetched; a null
			// list gives 0.
			List<PushMessageBean> tList = queryBuilder.query();
			if (tList != null) {
				count = tList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return count;
	}

	/**
	 * @Description: 在table中查询课程ID下面被禁言的人
	 * 
	 * @param courseId
	 *            课程ID
	 */
	public final List<MuteListBean> getMuteList(String courseId) {

		// Unlike the message methods, there is no main-thread check here; the user label is
		// checked, but the filter uses only courseId.
		checkUserUniqueLable();
		List<MuteListBean> tList = new ArrayList<MuteListBean>();
		try {

			QueryBuilder<MuteListBean, Integer> queryBuilder = dbHelper.getClassDao(MuteListBean.class).queryBuilder();
			Where<MuteListBean, Integer> where = queryBuilder.where();

			where.eq("courseId", courseId);
			tList = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return tList;
	}

	/**
	 * @Description: 在table中查询课程ID下面哪个人被禁言
	 * 
	 * @param courseId
	 *            课程ID
	 * @param userId
	 *            用户ID
	 */
	public final List<MuteListBean> getMuteMember(String courseId, String userId) {

		checkUserUniqueLable();
		List<MuteListBean> tList = new ArrayList<MuteListBean>();
		try {

			QueryBuilder<MuteListBean, Integer> queryBuilder = dbHelper.getClassDao(MuteListBean.class).queryBuilder();
			Where<MuteListBean, Integer> where = queryBuilder.where();
			where.and(
					where.eq("courseId", courseId),
					where.eq("userId", userId));
			tList = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return tList;
	}
}
