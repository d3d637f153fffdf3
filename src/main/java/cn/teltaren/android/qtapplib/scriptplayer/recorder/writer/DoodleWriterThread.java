/*
 * Doodle writer that keeps one body file per page, named "doodle_body_" plus the page number, and
 * a single shared "doodle_index". Before each write it points the open body file at the entry's
 * page, positioned at that file's end, and then the inherited write appends the body and index
 * records.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder.writer;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 
 * 涂鸦写入线程
 */
class DoodleWriterThread extends FileWriterThread
{
	/**
	 * Page whose body file is currently open; starts at 0, so open resumes page 0's body.
	 */
	private int pageIndex = 0;

	DoodleWriterThread( int eventQueueCapacity, String courseId )
	{
		super( eventQueueCapacity, courseId );
		setName( "DoodleWriterThread" );
	}

	@Override
	public boolean open( )
	{
		super.open( );
		return openFiles( "doodle_index", "doodle_body_" + pageIndex );
	}

	@Override
	protected ScriptIndex newIndexWriter( )
	{
		return new DoodleScriptIndex( );
	}

	@Override
	protected boolean write( ScriptEntry event )
	{
		boolean result = false;
		try {
			// Entries for the current page skip reopening; a page change reopens the body first.
			if ( switchPage( ( (DoodleScriptEntry) event ).getPage( ) ) ) {
				super.write( event );
				result = true;
			}
		} catch ( Throwable ignored ) {
			// Any failure, including a ClassCastException from an entry that is not a doodle,
			// returns false, and a false result ends the run loop.
			result = false;
		}
		return result;
	}

	private boolean switchPage( int pageIndex ) throws Throwable
	{
		boolean result = true;
		// Reopens when the page changes or when no body file is open yet.
		if ( this.pageIndex != pageIndex || bodyFile == null ) {
			FileUtil.closeStream( bodyFile );

			String courseId = getCourseId( );
			final File dataFile = ScriptFileLocator.getFile( courseId, "doodle_body_" + pageIndex );
			if ( dataFile == null ) {
				ScriptLog.error( getTypeName( ), "switch & open error. courseId=" + courseId + ", filename= doodle_body_" + pageIndex );
				result = false;
			}
			else {
				bodyFile = new RandomAccessFile( dataFile, "rws" );
				// The offset comes from the page file's length, not the index. For example, a
				// 2,048-byte page 3 body gives the next record offset 2048.
				bodyOffset = bodyFile.length( );
				ScriptLog.info( getTypeName( ), "switch & open from page " + this.pageIndex + " to " + pageIndex + ". Seek to " + bodyOffset );
				this.pageIndex = pageIndex;
				bodyFile.seek( bodyOffset );
			}
		}
		return result;
	}

	@Override
	protected String getTypeName( )
	{
		return "Doodle";
	}
}
