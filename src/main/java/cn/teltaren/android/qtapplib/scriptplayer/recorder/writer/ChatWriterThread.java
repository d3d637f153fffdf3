/*
 * Chat writer that appends chat entries to the course's "im_index" and "im_body" files, using
 * ChatScriptIndex for the index record layout.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder.writer;

import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;

/**
 * 
 * 聊天信息写入线程
 */
class ChatWriterThread extends FileWriterThread
{

	ChatWriterThread( int eventQueueCapacity, String courseId )
	{
		super( eventQueueCapacity, courseId );
		setName( "ChatWriterThread" );
	}

	@Override
	public boolean open( )
	{
		// super.open creates the index writer; the result comes only from openFiles, which resumes
		// at the end of any existing data.
		super.open( );
		return openFiles( "im_index", "im_body" );
	}

	@Override
	protected String getTypeName( )
	{
		return "Chat";
	}

	@Override
	protected ScriptIndex newIndexWriter( )
	{
		return new ChatScriptIndex( );
	}
}
