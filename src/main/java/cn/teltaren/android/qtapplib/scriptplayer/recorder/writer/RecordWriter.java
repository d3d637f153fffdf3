/*
 * Owns the chat and doodle writer threads, each with a 500-entry queue, and routes entries to them
 * by type after stamping each with the recorder's elapsed time. Entries of any other ScriptEntry
 * type are stamped but not queued. stopWriters interrupts each writer and waits for it to end
 * before closing its files.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder.writer;

import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.ScriptRecorder;

/**
 * 录制写入文件
 */
public class RecordWriter
{

	private static final int DOODLE_INDEX = 0;
	private static final int CHAT_INDEX = 1;

	private static final int WRITER_COUNT = 2;

	private ScriptRecorder recorder;
	private EventQueueThread[] writers;

	public RecordWriter( ScriptRecorder recorder, String courseId )
	{
		this.recorder = recorder;
		writers = new EventQueueThread[ WRITER_COUNT ];
		writers[ CHAT_INDEX ] = new ChatWriterThread( 500, courseId );
		writers[ DOODLE_INDEX ] = new DoodleWriterThread( 500, courseId );
	}

	public void startWriters( )
	{
		for ( EventQueueThread writer : writers ) {
			if ( writer != null ) {
				writer.start( );
			}
		}
	}

	public void stopWriters( )
	{
		for ( EventQueueThread writer : writers ) {
			// Writers are stopped one after another; each is joined before the next is
			// interrupted.
			writer.interrupt( );
			try {
				writer.join( );
			}
			catch ( InterruptedException e ) {
				// Restores the interrupt flag, then still closes this writer's files.
				Thread.currentThread( ).interrupt( );
			}
			writer.close( );
		}
	}

	public void dispatch( ScriptEntry event )
	{
		// The time is taken at dispatch, not when the writer thread later writes the entry.
		event.setTime( recorder.getElapsed( ) );
		if ( event instanceof ChatScriptEntry ) {
			writers[ CHAT_INDEX ].enqueue( event );
		}
		else if ( event instanceof DoodleScriptEntry ) {
			writers[ DOODLE_INDEX ].enqueue( event );
		}
	}
}
