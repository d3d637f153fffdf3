package cn.teltaren.android.qtapplib.task;

import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

/**
 * 检查DoodleView尺寸
 */
public class CheckDoodleSizeTask extends ThreadPoolTask{

	public static final String TAG = "CheckDVSizeThreadPoolTask";

	/**
	 * Static, so it is shared by all instances. It is false from the time a check is queued until it
	 * finishes, and postCheck then drops new requests instead of queueing them.
	 */
	private static volatile boolean running = true;

	private DoodleView doodleView;


	public CheckDoodleSizeTask(DoodleView doodleView, String jid){
		super(jid);
		this.doodleView = doodleView;
	}

	@Override
	public void doTask(Object o) {
		running = false;
		try {
			// The size is read 200 ms after the task starts. A zero width or height is reported as
			// an ignored exception, not thrown.
			Thread.sleep(200);
			int height = doodleView.getHeight();
			int width = doodleView.getWidth();
			DebugUtils.d("devlog", "CheckDVSizeThreadPoolTask height=" + height + " width:" + width);
			if(!(height > 0 && width > 0)){
				ReportHelper.ignoreThrowable(new Exception("doodleview height=" + height + " width:" + width), ReportHelper.getReportIdH());
			}
		} catch (Exception e) {
		}
		// Set after the try, so a failed check still lets the next postCheck through.
		running = true;
	}

	public static void postCheck(DoodleView doodleView, String jid){
		synchronized (CheckDoodleSizeTask.class) {
			if(!running){
				return;
			}
			running = false;
		}
		new CheckDoodleSizeTask(doodleView, jid).postLongTask();
	}
}
