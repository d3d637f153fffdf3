/*
 * Stores course picture beans with the inherited insert and query helpers, keyed on the courseid
 * column. It also deletes rows whose courseid is not in a given list.
 */
package cn.teltaren.android.qtapplib.datamanager;

import cn.teltaren.android.qtapplib.bean.CoursePictureBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.List;

public class CoursePictureDbHelper extends BundleDbHelper {
	
	private Dao<Object, Integer> dao;
	

	/**
	 * Description:在数据库中存储一条课程图片bean数据
	 * 
	 */
	public boolean insert(CoursePictureBean bean) {
		return insertData(CoursePictureBean.class, bean);
	}
	
	
	public List<CoursePictureBean> queryList(String courseid) {
		return queryData(CoursePictureBean.class,"courseid", courseid);
	}
	
	/**
	 * @Description: 删除courseId列表中不存在的数据
	 * 
	 */
	public void deleteData(List<String> courseIds) {
		 try {
			 // The DAO is fetched on first use and kept in the field for later calls.
			 if (dao==null) {
					dao = getDao(CoursePictureBean.class);
			}
         DeleteBuilder<Object, Integer> deleteBuilder = dao.deleteBuilder();
         // Any row whose courseid is missing from courseIds is removed; errors are logged and
         // reported, not thrown.
         deleteBuilder.where().notIn("courseid",courseIds);
         //执行删除
         deleteBuilder.delete();

		} catch (Exception e) {
			DebugUtils.d("hxd",e.toString());
		  ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
	}
	
}
