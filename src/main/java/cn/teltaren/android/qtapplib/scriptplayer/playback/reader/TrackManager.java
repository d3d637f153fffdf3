/*
 * Builds and drives two reader threads, one for chat and one for doodle script data, kept in fixed
 * array slots and each constructed with CAPACITY. Construction and reset both go through setup,
 * which makes fresh readers and starts an AsyncTask that calls prepare on the readers in the
 * background and then, on the UI thread, tells the controller the course is prepared. Start, seek
 * and stop go to every non-null reader. Stop first signals every reader to shut down and only then
 * joins each one, so the readers wind down in parallel.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback.reader;

import android.os.AsyncTask;

import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;
import cn.teltaren.android.qtapplib.scriptplayer.reader.ChatReader;
import cn.teltaren.android.qtapplib.scriptplayer.reader.DoodleReader;
import cn.teltaren.android.qtapplib.scriptplayer.reader.ReaderThread;
import cn.teltaren.android.qtapplib.scriptplayer.callback.ChatCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.DoodleCallback;

/**
 * Controls the threads that read script data from disk.
 */
public class TrackManager
{
	public static final int CAPACITY = 25;

	private static final int DOODLE_INDEX = 0;
	private static final int CHAT_INDEX = 1;
	private static final int EXTRA_INDEX = 2;

	private ReaderThread[] threads;
	private PlaybackController controller;

	public TrackManager( PlaybackController controller )
	{
		setup( controller );
	}

	private void setup( PlaybackController controller )
	{
		this.controller = controller;
		// Length 2 holds exactly slots 0 (doodle) and 1 (chat) used below.
		threads = new ReaderThread[ 2 ]; // 指定容量为2的线程数组
		threads[ CHAT_INDEX ] = new ChatReader( controller, CAPACITY ); // 聊天内容
		threads[ DOODLE_INDEX ] = new DoodleReader( controller, CAPACITY ); // 涂鸦内容

		// Preparation is kept off the calling thread; the controller learns of it only from
		// onPostExecute.
		new ReadyCheckTask( ).execute( new String[ 0 ] ); // 在后台检查读取线程是否就绪
	}

	// 获取线程数组
	public ReaderThread[ ] getThreads( )
	{
		return threads;
	}

	// 停止读取线程
	public void stopThreads( )
	{

		for ( ReaderThread thread : threads ) {
			if ( thread != null ) {
				thread.shutdown( );
			}
		}

		for ( ReaderThread thread : threads ) {
			if ( thread != null ) {
				try {
					// An interrupt while waiting is swallowed and the loop moves on to join the
					// next reader.
					thread.join( 1000 ); // 等待该线程终止，最多1秒
				} catch ( InterruptedException ignored ) {
				}
			}
		}
	}

	// 拖动阅读
	public void seekThreads( long time )
	{
		for ( ReaderThread thread : threads ) {
			if ( thread != null ) {
				thread.seekTo( time );
			}
		}
	}

	// 播放
	public void startThreads( )
	{
		for ( ReaderThread thread : threads ) {
			if ( thread != null ) {
				thread.start( );
			}
		}
	}

	public void setChatCallback( ChatCallback callback )
	{
		threads[ CHAT_INDEX ].setCallback( callback ); // 设置聊天回调
	}

	public void setDoodleCallback( DoodleCallback callback )
	{
		threads[ DOODLE_INDEX ].setCallback( callback ); // 设置涂鸦回调
	}

	public void reset( PlaybackController controller )
	{
		// The callbacks are read before setup replaces the readers, then installed on the new
		// ones, so listeners survive a reset.
		final ChatCallback chatCallback = (ChatCallback) threads[ CHAT_INDEX ].getCallback( );
		final DoodleCallback doodleCallback = (DoodleCallback) threads[ DOODLE_INDEX ].getCallback( );

		setup( controller );
		setChatCallback( chatCallback );
		setDoodleCallback( doodleCallback );
	}

	/**
	 * Checks if ReaderThreads are ready
	 */
	private class ReadyCheckTask extends AsyncTask< String, Integer, Boolean > {

		protected Boolean prepareReaders( String... params )
		{
			// With && a false result from the chat reader means the doodle reader's prepare is
			// never called.
			return threads[ CHAT_INDEX ].prepare( ) && threads[ DOODLE_INDEX ].prepare( );
		}

		protected void reportProgress( Integer... progress )
		{
		}

		protected void notifyFinished( Boolean result )
		{
			// Called whatever prepareReaders returned, so the controller is told the course is
			// prepared even when a reader failed to prepare.
			controller.markCoursePrepared( );
		}

		@Override
		protected void onPreExecute( )
		{
		}

		@Override
		protected void onCancelled( )
		{
		}

		@Override
		protected Boolean doInBackground( String... params )
		{
			return prepareReaders( params );
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			notifyFinished( result );
		}

		@Override
		protected void onProgressUpdate( Integer... values )
		{
			reportProgress( values );
		}
	}
}
