/*
 * Provides ORMLite create, query, update and delete helpers over the app's bean tables, keeping
 * each logged-in user's rows apart through a userUniqueLable column built as role + "_" + uid.
 * Each operation refreshes the cached label with checkUserUniqueLable and fetches a Dao that is
 * cached per instance by getDao. The label-scoped methods stamp the label into beans or add it to
 * the where map, then delegate to the matching NoRole method, which runs the statement without
 * adding the label itself. Database errors are logged and reported, then end as a null list, a
 * false result or a silent no-op instead of being thrown. In debug builds each NoRole path warns
 * when it is called on the main thread.
 */
package cn.teltaren.android.qtapplib.datamanager;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 数据库操作辅助类的基类, 按当前用户标识(userUniqueLable)区分数据
 */
public class BundleDbHelper {
    private String TAG = BundleDbHelper.class.getSimpleName();
    /**用户唯一标识的字段名*/
    protected static final String USER_UNIQUE_LABLE = "userUniqueLable";
    /**标识游客*/
    private static final String TOURIST_UID = "XXX";
    private static final String TOURIST_SCHOOLCODE = "XXX";
    /**
     * Role used together with TOURIST_UID while no logged-in user is found; it is only compared
     * against and never goes into a label.
     */
    private static final int TOURIST_ROLE = 168;

    protected DatabaseHelper dbHelper;
    /**
     * Dao cache keyed by bean class and owned by this instance, so each new BundleDbHelper, such
     * as the one saveDbData creates, looks its Daos up again through dbHelper.
     */
    private HashMap<Class, Dao<Object, Integer>> daoMap = new HashMap<>();

    /**
     * uid and role are kept only so checkUserUniqueLable can detect a user switch; the label is
     * what is written into rows and used in queries.
     */
    private String uid = TOURIST_UID;
    private int role = TOURIST_ROLE;
    /**
     * Stays empty for the tourist, so tourist rows are written and matched with an empty label.
     * Example: role 2 and uid "abc" give "2_abc".
     */
    protected String userUniqueLable = "";

    /**
     * Reads the current user once at construction to build the label, and takes the DatabaseHelper
     * from DatabaseHelper.getHelper().
     */
    public BundleDbHelper() {
        UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
        // Before login UserInfoHelper gives an empty user (no uid): that is the tourist too.
        if (userInfoBean != null && userInfoBean.getUid() != null) {
            uid = userInfoBean.getUid();
            role = userInfoBean.getRole();
            userUniqueLable = role + "_" + uid;
        }
        dbHelper = DatabaseHelper.getHelper();
    }

    /**
     * Recomputes uid, role and label from UserInfoHelper on every call, so a long-lived helper
     * follows login, logout and account switches. A change to or from the tourist is also caught,
     * because the tourist always uses the same fixed uid and role values.
     */
    public void checkUserUniqueLable() {
        UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
        String newUid = TOURIST_UID;
        int newRole = TOURIST_ROLE;
        String newLable = "";
        if (userInfoBean != null && userInfoBean.getUid() != null) {
            newUid = userInfoBean.getUid();
            newRole = userInfoBean.getRole();
            newLable = newRole + "_" + newUid;
        }
        // The cached uid, role and label are replaced only when the logged-in user has changed.
        // The tourist constants are used when no user info exists.
        if (!uid.equals(newUid) || role != newRole) {
            uid = newUid;
            role = newRole;
            userUniqueLable = newLable;
        }
    }

    /**
     * Returns the cached Dao for cls or asks dbHelper for one. A failed lookup is reported, logged
     * and returned as null without being cached, so the next call tries again; callers must handle
     * null.
     */
    @SuppressWarnings("unchecked")
    public Dao<Object, Integer> getDao(Class cls) {
        Dao<Object, Integer> dao = daoMap.get(cls);
        if (dao == null) {
            try {
                dao = (Dao<Object, Integer>) dbHelper.getClassDao(cls);
                daoMap.put(cls, dao);
            } catch (SQLException e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        if (dao == null) {
            DebugUtils.printLogE(TAG, "get Class " + cls.getSimpleName() + " dao failed!");
        }
        return dao;
    }

    /**
     * 在当前用户下按某个字段值查找数据
     */
    public <T> List<T> queryData(Class<T> cls, String fieldName, String value) {
        // The result is null when the Dao can't be obtained or the query fails, and an empty list
        // when nothing matches, so callers check for both.
        checkMainThread();
        List<T> list = null;//此列表中的所有数据都是绑定UID标识的, 即取出的都是对应当前用户的数据

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(fieldName, value);
                hashMap.put(USER_UNIQUE_LABLE, userUniqueLable);
                // queryForFieldValues requires every map entry to match, so only the current
                // user's rows where fieldName equals value come back.
                list = (List<T>) dao.queryForFieldValues(hashMap);
            } catch (SQLException e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return list;
    }
    /**按某个字段值查找数据，不区分角色*/
    public <T> List<T> queryDataNoRole(Class<T> cls, String fieldName, String value) {
        checkMainThread();

        List<T> list = null;

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                // Filters on fieldName only, so rows of every user and role are returned.
                list = (List<T>) dao.queryForEq(fieldName, value);
            } catch (SQLException e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return list;
    }

    /**
     * Adds the current label into the caller's queryParam before delegating, so the caller's map
     * is changed and still holds the label afterwards. Example: {"sectionId": 5} becomes
     * {"sectionId": 5, "userUniqueLable": "2_abc"}.
     */
    public <T> List<T> queryData(Class<T> cls, HashMap<String, Object> queryParam) {
        checkUserUniqueLable();
        queryParam.put(USER_UNIQUE_LABLE, userUniqueLable);//加上当前用户标识作为查询条件
        return queryDataNoRole(cls, queryParam);
    }
    /**按多个字段值查找数据，不区分角色*/
    public <T> List<T> queryDataNoRole(Class<T> cls, HashMap<String, Object> queryParam) {
        checkMainThread();

        List<T> list = null;

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                // queryForFieldValuesArgs binds each map value as a query argument and requires
                // all entries to match; only the entries in queryParam restrict the result.
                list = (List<T>) dao.queryForFieldValuesArgs(queryParam);
            } catch (SQLException e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return list;
    }

    /**在当前用户下查询cls所有的数据*/
    public <T> List<T> queryForAll(Class<T> cls) {
        checkMainThread();

        List<T> list = null;//此列表中的所有数据都是绑定UID标识的, 即取出的都是对应当前用户的数据

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                // Selects by the label alone, so the result is every row of cls that belongs to
                // the current user.
                list = (List<T>) dao.queryForEq(USER_UNIQUE_LABLE, userUniqueLable);
            } catch (SQLException e) {
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return list;
    }
    /**查询cls表中所有的数据，不区分用户和角色*/
    public <T> List<T> queryForAllNoRole(Class<T> cls) {
        checkMainThread();

        List<T> list = null;

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                // No condition is applied: every row of the table is returned, whatever its user.
                list = (List<T>) dao.queryForAll();
            } catch (SQLException e) {
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return list;
    }

    /**
     * Overwrites any label that insertObj already carries with the current one, then inserts it.
     * Returns false when the Dao is missing or create fails.
     */
    public <T extends BaseBean> boolean insertData(Class cls, T insertObj) {
        checkUserUniqueLable();
        insertObj.setUserUniqueLable(userUniqueLable);//给即将insert的数据添加UID标识
        return insertDataNoRole(cls, insertObj);
    }
    /**不区分角色和用户的插入(无法操作那些需要插入UID角色等的bean, 慎用)*/
    public boolean insertDataNoRole(Class cls, Object insertObj) {
        boolean isSuccess = false;//默认为失败, 加强代码健壮

        checkMainThread();

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                // isSuccess becomes true only after create returns without an SQLException.
                dao.create(insertObj);
                isSuccess = true;
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " insert failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return isSuccess;
    }
    /**
     * A null or empty collection inserts nothing and returns false. Otherwise every bean is
     * stamped with the current label before the batch insert.
     */
    public <T extends BaseBean> boolean insertData(Class cls, Collection<T> listInsert) {
        checkUserUniqueLable();
        boolean isSuccess = false;//默认为失败, 加强代码健壮
        if (listInsert != null && listInsert.size() != 0) {
            for (T insertBean : listInsert) {
                insertBean.setUserUniqueLable(userUniqueLable);//给即将insert的数据添加UID标识
            }
            isSuccess = insertDataNoRole(cls, listInsert);
        }
        return isSuccess;
    }
    /**不区分角色和用户的插入(无法操作那些需要插入UID角色等的bean, 慎用)*/
    public <T> boolean insertDataNoRole(final Class cls, final Collection<T> dataList) {
        boolean isSuccess = false;//默认为失败, 加强代码健壮

        checkMainThread();

        checkUserUniqueLable();

        // Null or empty input returns false before any transaction is opened.
        if (dataList == null || dataList.size() == 0) {
            return isSuccess;
        }
        try {
            // callInTransaction commits only when call() returns normally, so either the whole
            // collection is inserted or none of it is.
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            try {
                                Dao<Object, Integer> dao = getDao(cls);
                                // Turns on the object cache of this Dao object; the setting
                                // remains on that Dao for later calls.
                                dao.setObjectCache(true);
                                for (Object obj : dataList) {
                                    dao.create(obj);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                DebugUtils.printLogE(TAG, cls.getSimpleName() + " insert failed!");
                                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
                                // Rethrowing after reporting is what makes the transaction roll
                                // back; the outer catch then reports the error again and returns
                                // false. If getDao returned null, the exception raised by the call
                                // on it takes the same path.
                                throw e;
                            } catch (Exception e) {
                                e.printStackTrace();
                                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
                                throw e;
                            }
                            return null;
                        }
                    });

            // Reached only after the transaction has committed.
            isSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
            DebugUtils.printLogE(TAG, cls.getSimpleName() + " insert failed!");
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
        }
        return isSuccess;
    }

    public void deleteData(Class cls, String fieldName, String value) {
        checkMainThread();
        checkUserUniqueLable();
        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
                Where<Object, Integer> where = deleteBuilder.where();
                where.eq(fieldName, String.valueOf(value));
                // and() joins the next eq to the previous one, giving the condition fieldName =
                // value AND userUniqueLable = current label.
                Where<Object, Integer> and = where.and();
                and.eq(USER_UNIQUE_LABLE, userUniqueLable);
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " delete failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
    }
    /**
     * Same delete without the label condition, so matching rows of every user are removed.
     */
    public void deleteDataNoRole(Class cls, String fieldName, String value) {
        checkMainThread();
        checkUserUniqueLable();
        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
                Where<Object, Integer> where = deleteBuilder.where();
                where.eq(fieldName, String.valueOf(value));
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " delete failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
    }
    /**
     * Writes the label into the caller's whereEqs before delegating, so the caller's map is
     * changed as well.
     */
    public void deleteData(Class cls, HashMap<String, Object> whereEqs) {
        checkUserUniqueLable();
        whereEqs.put(USER_UNIQUE_LABLE, userUniqueLable);
        deleteDataNoRole(cls, whereEqs);
    }
    public void deleteDataNoRole(Class cls, HashMap<String, Object> whereEqs) {
        checkMainThread();
        checkUserUniqueLable();
        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
                Where<Object, Integer> where = deleteBuilder.where();
                Set<Map.Entry<String, Object>> entries = whereEqs.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                // The first entry opens the where clause and each further entry is chained with
                // and(). HashMap order decides the clause order, which doesn't change the result
                // because all clauses must match. Example: {a:1, b:2, label:"2_abc"} deletes the
                // rows where a=1, b=2 and the label is "2_abc".
                if (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    where.eq(next.getKey(), next.getValue());
                }
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    Where<Object, Integer> and = where.and();
                    and.eq(next.getKey(), next.getValue());
                }
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " delete failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
    }

    /**
     * Replaces rows instead of changing them in place: every bean is stamped with the label, then
     * the current user's rows where fieldName equals value are deleted and updateList is inserted.
     * A null list still runs the delete and then inserts nothing.
     */
    public <T extends BaseBean> void updateData(Class cls, Collection<T> updateList, String fieldName, String value) {
        checkUserUniqueLable();
        if (updateList != null) {
            for (T updateBean : updateList) {
                updateBean.setUserUniqueLable(userUniqueLable);
            }
        }
        HashMap<String, Object> whereEqs = new HashMap<>();
        whereEqs.put(USER_UNIQUE_LABLE, userUniqueLable);
        whereEqs.put(fieldName, value);
        updateDataNoRole(cls, updateList, whereEqs);
    }
    /**
     * Deletes the rows of any user where fieldName equals value, then inserts updateList as given.
     * Both steps swallow their errors, so the caller gets no sign of failure.
     */
    public void updateDataNoRole(Class cls, Collection<?> updateList, String fieldName, String value) {
        checkMainThread();
        checkUserUniqueLable();
        deleteDataNoRole(cls, fieldName, value);
        insertDataNoRole(cls, updateList);
    }
    /**
     * Works like the field/value overload but takes several conditions; the label is added to the
     * caller's whereEqs.
     */
    public <T extends BaseBean> void updateData(Class cls, Collection<T> updateList, HashMap<String, Object> whereEqs) {
        checkUserUniqueLable();
        if (updateList != null) {
            for (T updateBean : updateList) {
                updateBean.setUserUniqueLable(userUniqueLable);
            }
        }
        whereEqs.put(USER_UNIQUE_LABLE, userUniqueLable);
        updateDataNoRole(cls, updateList, whereEqs);
    }
    /**
     * Deletes the rows that match every entry of whereEqs, then inserts the list.
     */
    public void updateDataNoRole(Class cls, Collection<?> updateList, HashMap<String, Object> whereEqs) {
        checkMainThread();
        checkUserUniqueLable();
        deleteDataNoRole(cls, whereEqs);
        insertDataNoRole(cls, updateList);
    }

    /**
     * Replaces a single bean for the current user: deleteData removes the matches within the
     * label, and insertData stamps the bean and inserts it.
     */
    public <T extends BaseBean> void updateData(Class cls, T updateBean, String whereField, String whereValues) {
        checkMainThread();
        checkUserUniqueLable();
        deleteData(cls, whereField, whereValues);
        insertData(cls, updateBean);
    }
    /**
     * Same single-bean replace, with no label scope on either step.
     */
    public void updateDataNoRole(Class cls, Object updateBean, String whereField, String whereValues) {
        checkMainThread();
        checkUserUniqueLable();
        deleteDataNoRole(cls, whereField, whereValues);
        insertDataNoRole(cls, updateBean);
    }

    /**
     * Adds the label to the caller's whereEqs, then sets a column on the matching rows in place
     * instead of deleting and inserting.
     */
    public <T extends BaseBean> void updateData(Class cls, HashMap<String, Object> whereEqs, HashMap<String, Object> updateEqs) {
        checkUserUniqueLable();
        whereEqs.put(USER_UNIQUE_LABLE, userUniqueLable);
        updateDataNoRole(cls, whereEqs, updateEqs);
    }
    public <T> void updateDataNoRole(Class cls, HashMap<String, Object> whereEqs, HashMap<String, Object> updateEqs) {
        checkMainThread();
        checkUserUniqueLable();
        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                UpdateBuilder<Object, Integer> updateBuilder = dao.updateBuilder();
                Where<Object, Integer> where = updateBuilder.where();

                Set<Map.Entry<String, Object>> entries = whereEqs.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                // Builds the where clause the same way deleteDataNoRole does: the first entry with
                // eq, the rest joined by and().
                if (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    where.eq(next.getKey(), next.getValue());
                }
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    Where<Object, Integer> and = where.and();
                    and.eq(next.getKey(), next.getValue());
                }

                //只更新第一个字段
                for (Map.Entry<String, Object> entry : updateEqs.entrySet()) {
                    // The loop breaks after its first pass, so only one column is set; when the
                    // map has several entries, which one is used depends on HashMap order.
                    // Example: {"status": 3} sets status to 3 on every matching row.
                    updateBuilder.updateColumnValue(entry.getKey(), entry.getValue());
                    break;
                }
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " update failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
    }

    /**清除此cls表数据中当前登录角色所有数据*/
    public void deleteAll(Class cls) {
        // Passes the label column as the condition to deleteDataNoRole, so only the current user's
        // rows of cls are removed.
        checkUserUniqueLable();
        deleteDataNoRole(cls, USER_UNIQUE_LABLE, userUniqueLable);
    }
    /**清除此cls表数据中所有数据*/
    public void deleteAllNoRole(Class cls) {
        checkMainThread();

        checkUserUniqueLable();

        Dao<Object, Integer> dao = getDao(cls);
        if (dao != null) {
            try {
                DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
                // A delete builder with no where clause removes every row of the table.
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, cls.getSimpleName() + " delete failed!");
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
    }

    /**判断是否在主线成操作数据库*/
    public static void checkMainThread() {
        // Acts only in debug mode. On the main thread it shows a toast and logs the call stack
        // under the tag "dbcheck"; it never blocks or throws, so the database call still goes
        // ahead.
        if (ProjectConfig.DEBUG_MODE) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ToastUtils.toast(ProjectConfig.context, "你Y的，又在主线程上搞DB. 堆栈信息看adb log, TAG是dbcheck", Toast.LENGTH_LONG);
                //将堆栈信息打印出来
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // On Android the first two array entries are the stack-capture calls themselves,
                // so printing starts at checkMainThread and continues through its callers.
                for (int i = 2;i < stackTraceElements.length; i ++) {
                    StackTraceElement stackTraceElement = stackTraceElements[i];
                    Log.e("dbcheck", stackTraceElement.getFileName() + " " + stackTraceElement.getMethodName() +"() -line:" + stackTraceElement.getLineNumber());
                }
            }
        }
    }

    /**在后台线程中用dataList替换当前用户下cls表的数据*/
    public <T extends BaseBean> void saveDbData(final Class<T> cls, List<T> dataList) {

        // The copy is made on the caller's thread, so later changes to dataList don't reach the
        // background write; a null dataList throws here.
        final List<T> copyList = new ArrayList<T>();
        copyList.addAll(dataList);

        // Runs as a long task on the thread pool, which keeps the delete and the insert off the
        // main thread.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("saveDbData") {

            @Override
            public void doTask(Object msg) {
                // A fresh helper reads the logged-in user at the moment the task runs. deleteAll
                // clears that user's rows first and insertData then writes the copy; with an empty
                // copy only the delete happens.
                BundleDbHelper db = new BundleDbHelper();
                db.deleteAll(cls);
                db.insertData(cls, copyList);
            }
        });
    }
}
