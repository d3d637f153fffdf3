/*
 * Reads and updates downloaded-file records through the inherited NoRole query, update and delete
 * helpers. These helpers take either maps from column name to value or a single column and value.
 * URL lookups, status changes between download states and the per-record watched flag all go
 * through them. queryAllSubjects instead runs raw SQL on the underlying database to list distinct
 * subject names.
 */
package cn.teltaren.android.qtapplib.datamanager;

import android.database.Cursor;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadThreadInfoBean;
import com.j256.ormlite.dao.Dao;
import cn.teltaren.android.qtapplib.report.ReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadFileDbHelper extends BundleDbHelper {

	private Dao<Object, Integer> downloadFileBean;

	/**
	 * 根据文件的url查询下载文件对象
	 * 
	 * @param fileUrl
	 *            文件的url
	 */
	public DownloadFileInfoBean getDownloadFileInfoByFileUrl(String fileUrl) {
		DownloadFileInfoBean downloadFileInfoBean = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("file_url", fileUrl);
			// A record must match both the URL and file_status 6; if several match, the first in
			// the list is used, and null is returned when none match or the query throws.
			params.put("file_status", 6);
			List<DownloadFileInfoBean> downloadFileInfoBeans = queryDataNoRole(DownloadFileInfoBean.class, params);
			if (downloadFileInfoBeans != null && downloadFileInfoBeans.size() > 0) {
				downloadFileInfoBean = downloadFileInfoBeans.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReportHelper.reportCaughtException(e,ReportHelper.getReportIdE());
		}
		return downloadFileInfoBean;
	}

	/**
	 * 删除下载文件数据库中的文件记录
	 * 
	 * @param fileId
	 */
	public void deleteScriptFilesInfo(String fileId) {
		deleteDataNoRole(DownloadFileInfoBean.class, "file_id", fileId);
	}

	/**
	 * Description:从数据库中删除指定URL的文件记录
	 * 
	 * @param fileUrl
	 *            文件的url
	 */
	public void deleteFileInfo(String fileUrl) {
		// The file record and the thread records keyed by the same URL are both deleted, so no
		// thread rows for that URL stay behind.
		deleteDataNoRole(DownloadFileInfoBean.class, "file_url", fileUrl);
		// 删除数据库中的DownloadThreadInfoBean记录
		deleteDataNoRole(DownloadThreadInfoBean.class, "url", fileUrl);

	}

	/**
	 * 把处于FromStatus下载状态的文件修改为ToStatus下载状态
	 */
	public void setWrongStatusDonwloadFileStatusToPause(int FromStatus, int ToStatus) {
		HashMap<String, Object> whereValues = new HashMap<>();
		whereValues.put("file_status", FromStatus);
		HashMap<String, Object> updateValues = new HashMap<>();
		updateValues.put("file_status", ToStatus);
		// Every record in FromStatus moves to ToStatus in one update; for example, 2 to 4 rewrites
		// all rows whose file_status is 2.
		updateDataNoRole(DownloadFileInfoBean.class, whereValues, updateValues);
	}

	public void updateFileToWatched(String fileUrl, boolean isTrue) {
		HashMap<String, Object> whereValues = new HashMap<>();
		whereValues.put("file_url", fileUrl);
		HashMap<String, Object> updateValues = new HashMap<>();
		updateValues.put("iswatched", isTrue);
		updateDataNoRole(DownloadFileInfoBean.class, whereValues, updateValues);
	}
	
	public void setAllFileToWatched() {
		HashMap<String, Object> upWhere = new HashMap<>();
		// Only rows still unwatched are matched, so afterwards every record has iswatched true.
		upWhere.put("iswatched", false);

		HashMap<String, Object> upValue = new HashMap<>();
		upValue.put("iswatched", true);
		updateDataNoRole(DownloadFileInfoBean.class, upWhere, upValue);
	}

	public int queryUnWatchedFileCount() {
		int count = 0;
		HashMap<String, Object> whereValues = new HashMap<>();
		whereValues.put("iswatched", false);
		// The count is the size of the fetched list, so every unwatched record is loaded; a null
		// result gives 0.
		List<DownloadFileInfoBean> list = queryDataNoRole(DownloadFileInfoBean.class, whereValues);
		if (list != null) {
			count = list.size();
		}
		return count;
	}
	
	
	public List<String> queryAllSubjects() {
        checkMainThread();
        List<String> subjects = new ArrayList<String>();
        String sql = "SELECT DISTINCT subject_name FROM DownloadFileInfoBean ORDER BY subject_name";
        // DISTINCT with ORDER BY returns each subject once, sorted by name; the cursor is closed
        // after all rows are read.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                subjects.add(cursor.getString(cursor.getColumnIndex("subject_name")));
            }
            cursor.close();
        }

        return subjects;
    }
	
}
