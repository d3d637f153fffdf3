/*
 * Deletes and queries stored push messages of the class-opening kind through one BundleDbHelper.
 * Each method builds a map of column to value, all of which must match, with messageType 1 and
 * subMessageType 1. deleteClassOpenMessage narrows the deletion further to a single jid.
 */
package cn.teltaren.android.qtapplib.datamanager;

import cn.teltaren.android.qtapplib.bean.UmengMessageBean;

import java.util.HashMap;
import java.util.List;

/**
 * 推送消息的数据库操作
 */
public class UmengMessageDbHelper {
    /**
     * Created along with this helper and exposed through getDbHelper, so callers can run their own
     * queries on the same helper.
     */
    private BundleDbHelper dbHelper = new BundleDbHelper();

    public BundleDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * 删除当前用户的全部开课通知（messageType 1，subMessageType 1）
     */
    public void deleteAllClassOpenMessage() {
        HashMap<String, Object> whereEqs = new HashMap<>();
        whereEqs.put("messageType", 1);
        whereEqs.put("subMessageType", 1);
        dbHelper.deleteData(UmengMessageBean.class, whereEqs);
    }

    /**
     * 删除当前用户该课程的开课通知
     */
    public void deleteClassOpenMessage(String jid) {
        HashMap<String, Object> whereEqs = new HashMap<>();
        whereEqs.put("messageType", 1);
        whereEqs.put("subMessageType", 1);
        // Adding jid limits the deletion to one course; without it the call behaves like
        // deleteAllClassOpenMessage.
        whereEqs.put("jid", jid);
        dbHelper.deleteData(UmengMessageBean.class, whereEqs);
    }

    /**
     * 当前用户的开课通知
     */
    public List<UmengMessageBean> queryClassOpenmessage() {
        HashMap<String, Object> queryParam = new HashMap<>();
        queryParam.put("messageType", 1);
        queryParam.put("subMessageType", 1);
        return dbHelper.queryData(UmengMessageBean.class, queryParam);
    }
}
