/*
 * A ReportCache subclass whose only behavior is passing a storage name distinct from the delay
 * cache's to the parent.
 */
package cn.teltaren.android.qtapplib.report.qfdReport.cache;


/**
 * @ClassName UrgentReportCache
 * @Description  紧急上报
 */

public class UrgentReportCache extends ReportCache {
	private static final String SP_NAME="qfd_report_urgent_cache_sp";
	
	public UrgentReportCache(){
		super(SP_NAME);
	}
}
