/*
 * Records a course's chat and doodle events by stamping each one with a running elapsed time and
 * passing it to a RecordWriter. start stores the wall-clock start of the current segment and an
 * elapsed base. It then writes the version file on a pool thread and only after that starts the
 * writer threads. resume resets the same two values without touching the writers. Entries recorded
 * before the writers start wait in the writers' queues.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.writer.RecordWriter;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;

/**
 *         <p>脚本记录器</p>
 */
public class ScriptRecorder
{
	public static final String TAG = "ScriptRecorder";

	// 用来做升级或者版本控制
	private static int version = 2;

	// 文件写入
	private RecordWriter writer;

	// 课堂ID
	private String courseId;

	// 单个片段开始时间
	private long segmentStart;

	// 共时间
	private long elapsedBase;

	public ScriptRecorder( String courseId )
	{
		ScriptLog.info( "start record. course id=" + courseId );
		// 课程ID
		this.courseId = courseId;

		// 创建写入线程
		writer = new RecordWriter( this, courseId );
	}

	/** 开始录制 */
	public synchronized void start( final long timeElapse )
	{
		// Set before the pool task is posted, so getElapsed is valid right away even while the
		// writers are still starting.
		segmentStart = System.currentTimeMillis( );
		elapsedBase = timeElapse;
		new ThreadPoolTask( "ScriptRecorder_start" )
		{
			@Override
			public void doTask( Object obj )
			{
				createVersionFile( (Void) obj );
			}

			public void createVersionFile( Void unused )
			{
				// A failed version write is only logged; the writers are started either way.
				if ( VersionFileManager.writeVersion( courseId, version ) ) {
					ScriptLog.info( "create version（version=" + version + ") file successfully" );
				}
				else {
					ScriptLog.error( "create version（version=" + version + ") file failed" );
				}
				// 开启文件写入线程
				writer.startWriters( );

				onRecordStarted( );
			}
		}.postShortTask( );
	}

	/** 停止录制 */
	public synchronized void stop( )
	{

	}

	/**
	 * Begins a new segment from the given elapsed base, so a pause between segments is not
	 * counted.
	 */
	public synchronized void resume( long timeElapse )
	{
		segmentStart = System.currentTimeMillis( );
		elapsedBase = timeElapse;
	}

	public synchronized long getElapsed( )
	{
		// For example, a segment started at 10,000 ms wall time with base 2,000, read at 13,500,
		// gives 3,500 + 2,000 = 5,500.
		return System.currentTimeMillis( ) - segmentStart + elapsedBase;
	}

	/**
	 * Interrupt all writer threads and stop recording
	 */
	public synchronized void stopWriting( )
	{
		writer.stopWriters( );
	}

	public synchronized void recordChat( String text )
	{
		ChatScriptEntry entry = new ChatScriptEntry( );
		entry.setText( text );

		writer.dispatch( entry );
	}

	public synchronized void recordDoodle( String text, int page, int doodleType )
	{
		DoodleScriptEntry entry = new DoodleScriptEntry( );
		entry.setText( text );
		entry.setPage( page );
		entry.setType( doodleType );

		writer.dispatch( entry );
	}

	private synchronized void onRecordStarted( )
	{
	}
}
