/*
 * A ReportCache subclass that only passes its own storage name to the parent constructor.
 */
package cn.teltaren.android.qtapplib.report.qfdReport.cache;


public class DelayReportCache extends ReportCache {
	private static final String SP_NAME="qfd_report_delay_cache_sp";
	
	public DelayReportCache(){
		super(SP_NAME);
	}
}
