/*
 * Base worker thread that owns a bounded queue of script entries and writes them one at a time.
 * run calls open first and does nothing more if it returns false. Otherwise it takes entries until
 * it is interrupted or write returns false, and then calls close.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder.writer;

import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 
 * 事件队列线程
 */
abstract class EventQueueThread extends Thread
{
	// 队列
	private BlockingQueue< ScriptEntry > queue;

	// 课堂id
	private String courseId;

	// 运行标志
	private boolean running;

	EventQueueThread( int eventQueueCapacity, String courseId )
	{
		// 创建阻塞队列
		this.queue = new ArrayBlockingQueue< ScriptEntry >( eventQueueCapacity );
		this.courseId = courseId;
	}

	protected String getCourseId( )
	{
		return courseId;
	}

	// 打开资源，成功返回true
	public boolean open( )
	{
		return false;
	}

	// 关闭线程
	public void close( )
	{
		// Interrupting wakes a thread blocked in take, which then leaves the loop.
		interrupt( );
		running = false;
	}

	// 插入队列
	public void enqueue( ScriptEntry event )
	{
		// offer does not block; when the queue is full the entry is dropped silently.
		queue.offer( event );
	}

	// 写入信息
	@Override
	public void run( )
	{
		if ( open( ) ) {
			running = true;
			while ( running ) {
				try {
					ScriptEntry event = queue.take( );
					if ( event == null ) {
						continue;
					}
					// A true result keeps looping; a false result reaches the break below and
					// stops the thread.
					if ( write( event ) ) {
						continue;
					}
				} catch ( InterruptedException ignored ) {
					// 线程被中断，退出循环
					break;
				} catch ( Throwable ignored ) {
					// Unexpected errors are logged and the loop goes on with the next entry.
					DebugUtils.printLogE( "ScriptRecorder", ignored.getMessage( ) );
					continue;
				}
				break;
			}
			close( );
		}
	}

	// 写文件
	protected abstract boolean write( ScriptEntry event );
}
