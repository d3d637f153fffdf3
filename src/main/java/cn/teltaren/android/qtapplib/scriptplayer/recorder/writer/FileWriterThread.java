/*
 * Writes each entry as a body record followed by a fixed-length index record that holds the body
 * offset, size and time. bodyOffset tracks where the next body record starts. openFiles resumes
 * existing files: it reads the last whole index record and continues the body after it. Subclasses
 * call openFiles from open after super.open has created the index writer.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder.writer;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;

// 脚本索引写入
abstract class FileWriterThread extends EventQueueThread
{
	protected RandomAccessFile indexFile;
	protected RandomAccessFile bodyFile;
	protected long bodyOffset;

	private ScriptIndex indexWriter;

	FileWriterThread( int eventQueueCapacity, String courseId )
	{
		super( eventQueueCapacity, courseId );
	}

	@Override
	public boolean open( )
	{
		indexWriter = newIndexWriter( );
		return true;
	}

	protected abstract ScriptIndex newIndexWriter( );

	protected abstract String getTypeName( );

	@Override
	public void close( )
	{
		FileUtil.closeStream( bodyFile );
		FileUtil.closeStream( indexFile );
	}

	@Override
	protected boolean write( ScriptEntry entry )
	{
		boolean result = false;

		try {
			// The index gets the value writeBody returns via setSize and the start position via
			// setOffset. On reopen their sum gives the body end. For example, start 100 and return
			// 40 give a record with offset 100 and size 40, then 140.
			final long size = entry.writeBody( bodyFile );
			indexWriter.setSize( size );
			indexWriter.setOffset( bodyOffset );
			indexWriter.setTime( entry.getTime( ) );
			indexWriter.write( indexFile, entry );

			// Advances only after both the body and the index writes succeed, so a failed entry
			// does not move the offset.
			bodyOffset += size;
			result = true;
		} catch ( Throwable t ) {
			// 写入失败，返回false
		}
		return result;
	}

	protected boolean openFiles( String index, String body )
	{
		boolean result = false;

		bodyOffset = 0;
		try {
			// 检测是否存在已有代码写入文件
			final String courseId = getCourseId( );
			File dataFile = ScriptFileLocator.getFile( courseId, body );
			if ( dataFile != null ) {
				File indexFile = ScriptFileLocator.getFile( courseId, index );
				if ( indexFile != null ) {
					// A fresh index object is used only to learn the fixed record length.
					final long indexLength = newIndexWriter( ).getRecordLength( );
					long fileLength = indexFile.length( );
					// Drops a trailing partial record and steps back one record. For example, a
					// length of 20 and a file of 105 bytes give 100 and then 80, the start of the
					// last whole record.
					fileLength -= fileLength % indexLength;
					fileLength -= indexLength;
					this.indexFile = new RandomAccessFile( indexFile, "rwd" );
					// A file shorter than one whole record, such as 0 or 15 bytes, goes negative
					// here, so both files start from offset 0.
					if ( fileLength < 0 ) {
						this.indexFile.seek( 0 );
						bodyFile = new RandomAccessFile( dataFile, "rws" );
						bodyOffset = 0;
					}
					else {
						this.indexFile.seek( fileLength );
						final ScriptIndex scriptIndex = newIndexWriter( );
						scriptIndex.read( this.indexFile );
						// The end of the last record is where new body data goes; for example,
						// offset 100 and size 40 give 140.
						bodyOffset = scriptIndex.getSize( ) + scriptIndex.getOffset( );
						bodyFile = new RandomAccessFile( dataFile, "rws" );
						bodyFile.seek( bodyOffset );
					}
					result = true;
				}
			}
		} catch ( Throwable ignored ) {
			// 发现错误
			FileUtil.closeStream( bodyFile );
			// Here indexFile is the field, because the local File of the same name is out of
			// scope. On failure both streams are closed and false is returned.
			FileUtil.closeStream( indexFile );
		}

		return result;
	}
}
