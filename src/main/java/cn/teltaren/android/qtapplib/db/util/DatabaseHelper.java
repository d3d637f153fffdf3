/*
 * Maintains the app's SQLite schema through ORMLite. It provides a lazily created shared helper,
 * creates one table per class registered in ProjectConfig.databaseClassList, and hands out DAOs
 * only for those classes. On a version change, onUpgrade reads the existing table names, drops
 * tables that match no registered class, creates tables for newly registered classes and adds
 * missing columns to kept tables. Rows in kept tables survive the upgrade. Tables are matched by
 * class simple name, and columns by field name.
 */
package cn.teltaren.android.qtapplib.db.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Shared instance; it is volatile so the double-checked lock in getHelper publishes a fully
     * built helper to other threads.
     */
    private static volatile DatabaseHelper dataHelper = null;

    public DatabaseHelper(Context context) {
        //数据库名 版本号
        super(
                context,
                ProjectConfig.databaseName,
                null,
                ProjectConfig.databaseVersion
        );
    }


    /**
     * Obtains the helper once from ORMLite's OpenHelperManager using ProjectConfig.context, which
     * must already be set before the first call; later calls return the cached instance without
     * taking the lock.
     */
    public static DatabaseHelper getHelper() {
        if (dataHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (dataHelper == null) {
                    dataHelper = OpenHelperManager.getHelper(ProjectConfig.context, DatabaseHelper.class);
                }
            }
        }
        return dataHelper;
    }

    //创建数据库
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {


        // Each registered class gets its own table. A failure is printed, logged and reported, and
        // the loop goes on with the remaining classes, so one bad class does not stop the others
        // from being created.
        for (Class cls : ProjectConfig.databaseClassList) {
            try {
                //创建表
                TableUtils.createTable(connectionSource, cls);
            } catch (SQLException e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
                DebugUtils.printLogE(TAG, "createTable " + cls.getSimpleName()
                        + "failed!");
            }
        }
    }

    //更新数据库
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // The name list is read once before anything is dropped. The later create/update step
        // therefore still sees dropped names, but those match no registered class, so they have no
        // effect there.
        List<String> oldBeanNameList = getoldBeanNameList(database);
        dropUnNeededBean(database, oldBeanNameList);
        createOrUpdateBeanList(database, connectionSource, oldBeanNameList);
    }

    // ***************************************
    // onUpgrade使用到的内部方法 start
    // ***************************************
    // 获取数据库中存在的表
    private List<String> getoldBeanNameList(SQLiteDatabase database) {
        List<String> result = new ArrayList<String>();
        // sqlite_master lists every table in the database file, sorted by name.
        Cursor cursor = database
                .rawQuery(
                        "select name from sqlite_master where type='table' order by name",
                        null);
        while (cursor.moveToNext()) {
            String oldBeanName = cursor.getString(0);
            DebugUtils.printLogE("DataBase", "oldBeanName:" + oldBeanName);
            // Internal Android and SQLite tables are left out, so the drop step never removes
            // them.
            if (!oldBeanName.equalsIgnoreCase("android_metadata")
                    && !oldBeanName.equalsIgnoreCase("sqlite_sequence")) {
                result.add(oldBeanName);
            }
        }
        cursor.close();
        return result;
    }

    // 删除不需要的表
    private void dropUnNeededBean(SQLiteDatabase database,
                                  List<String> oldBeanNameList) {
        for (String oldBeanName : oldBeanNameList) {
            boolean isNeed = true;
            for (Class databaseClass : ProjectConfig.databaseClassList) {
                String newBeanName = databaseClass.getSimpleName();
                // The match ignores case, so a table named foo is kept for class Foo.
                if (newBeanName.equalsIgnoreCase(oldBeanName)) {
                    isNeed = false;
                    break;
                }
            }
            if (isNeed) {
                // Dropping discards the table and all its rows; every table not tied to a
                // registered class is removed this way.
                database.execSQL("DROP TABLE " + oldBeanName);
            }

        }
    }

    // 创建/更新存在的表
    private void createOrUpdateBeanList(SQLiteDatabase database,
                                        ConnectionSource connectionSource, List<String> oldBeanNameList) {
        for (Class<?> newBean : ProjectConfig.databaseClassList) {
            String newBeanName = newBean.getSimpleName();
            boolean isNew = true;
            for (String oldBeanName : oldBeanNameList) {
                if (newBeanName.equalsIgnoreCase(oldBeanName)) {
                    isNew = false;
                    break;
                }
            }
            // A class with no matching table gets a new one built by ORMLite. A failure is
            // reported, and the loop continues with the next class.
            if (isNew) {
                // 表不存在 则新建
                try {
                    TableUtils.createTable(connectionSource, newBean);
                } catch (SQLException e) {
                    e.printStackTrace();
                    ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
                    DebugUtils.printLogE("DataBase", "createTable "
                            + newBean.getSimpleName() + "failed!");
                }
            } else {
                // 表已经存在 则判断列是否已经存在
                updateBean(database, newBean, newBeanName);
            }
        }
    }

    // 更新表的列
    private void updateBean(SQLiteDatabase database, Class<?> newBean,
                            String newBeanName) {
        // With limit 0 the query returns no rows, but the cursor still carries the current column
        // names of the table.
        Cursor cursor = database.rawQuery(
                "select * from " + newBeanName + " limit 0", null);
        if (null == cursor) {
            ReportHelper.reportCaughtException(new Throwable("rawQuery:" + newBeanName + "Eerror!"),ReportHelper.getReportIdE());
        } else {
            String[] oldFieldName = cursor.getColumnNames();
            cursor.close();
            for (String ofn : oldFieldName) {
                DebugUtils.printLogE("DataBase", "oldFieldName:" + ofn);
            }
            // Only fields declared in this class itself are checked; inherited fields are not seen
            // here.
            Field[] newObjectFields = newBean.getDeclaredFields();
            for (Field newObjectField : newObjectFields) {
                // 属性名称
                String newFieldName = newObjectField.getName();
                // 属性类型
                Class<?> newFieldType = newObjectField.getType();
                // Only these six field types can add a column; fields of any other type are
                // skipped.
                if (newFieldType == String.class || newFieldType == int.class
                        || newFieldType == long.class
                        || newFieldType == short.class
                        || newFieldType == double.class
                        || newFieldType == float.class) {
                    // 如果属性新 不在表的老属性里 则新增列
                    String newFieldClassName = newFieldType.getSimpleName();// 根据属性类型自动拼接SQL创建语句
                    // serialVersionUID is a long, so without this skip it would be added as a
                    // column.
                    if (newFieldName.equalsIgnoreCase("serialVersionUID")) {
                        continue;
                    }
                    DebugUtils.printLogE("DataBase", "newFieldName:"
                            + newFieldName);
                    DebugUtils.printLogE("DataBase", "newFieldClassName:"
                            + newFieldClassName);
                    boolean isNew = true;
                    for (String ofn : oldFieldName) {
                        // Unlike table names, field names are compared with column names
                        // case-sensitively.
                        if (newFieldName.equals(ofn)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // The column type is the Java simple type name. For example, a new int
                        // field age on table User runs "ALTER TABLE User ADD age int". Existing
                        // rows hold NULL in the new column.
                        database.execSQL("ALTER TABLE " + newBeanName + " ADD "
                                + newFieldName + " " + newFieldClassName);
                    }
                }
            }
        }
    }
    // ***************************************
    // onUpgrade使用到的内部方法 end
    // ***************************************

    public <T> Dao<T, Integer> getClassDao(Class<T> cls) throws SQLException {
        // 只为已登记的实体类返回Dao
        if (ProjectConfig.databaseClassList != null && ProjectConfig.databaseClassList.contains(cls)) {
            // getDao may throw SQLException, which passes straight to the caller.
            return getDao(cls);
        } else {
            // An unregistered class, or a null class list, yields null instead of a DAO, so
            // callers must check the result.
            return null;
        }
    }

    public static String getSuffix() {
        return "";
    }

    /**
     * 结果集转换回调
     */
    public interface IResultMapperCallBack<T> {
        /**
         * Converts the rows of the given cursor into a list of T.
         */
        List<T> resultMapper(Cursor cursor);
    }
}
