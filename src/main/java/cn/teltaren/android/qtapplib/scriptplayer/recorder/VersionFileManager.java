/*
 * Reads and writes one int version number in a per-course file named "ver", found through
 * ScriptFileLocator. Both methods are synchronized on the class, so a read cannot interleave with
 * a write, and both close the file in finally.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.scriptplayer.index.BinaryIo;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;

/**
 *         <p>获取录制版本号</p>
 */
public class VersionFileManager
{

	// 版本文件
	private static final String VERSION_FILE = "ver";

	/**
	 * Reads the version. Returns -1 if the version file is unavailable, 0 if reading fails.
	 */
	public static synchronized int readVersion( String courseId )
	{
		// Stays -1 only when the locator returns no file.
		int version = -1;

		File ver = ScriptFileLocator.getFile( courseId, VERSION_FILE );
		if ( ver != null ) {
			RandomAccessFile file = null;
			try {
				// Mode "rwd" creates the file if it is missing, so even a read can leave an empty
				// version file behind.
				file = new RandomAccessFile( ver, "rwd" );
				version = BinaryIo.readInt( file );
			} catch ( Throwable ignored ) {
				ignored.printStackTrace( );
				// Any failure to open or read gives 0, which callers can tell apart from -1 for a
				// missing locator result.
				version = 0;
			} finally {
				FileUtil.closeStream( file );
			}
		}

		return version;
	}

	/**
	 * @return true if version file was created and written correctly, false otherwise
	 */
	public static synchronized boolean writeVersion( String courseId, int version )
	{
		// False when the locator returns no file or when opening or writing throws.
		boolean result = false;

		RandomAccessFile file = null;
		try {
			File ver = ScriptFileLocator.getFile( courseId, VERSION_FILE );

			if ( ver != null ) {
				file = new RandomAccessFile( ver, "rwd" ); // 以rwd模式打开，文件不存在时会被创建

				BinaryIo.writeInt( file, version );
				result = true;
			}

		} catch ( Throwable ignored ) {
			ignored.printStackTrace( );
			result = false;
		} finally {
			FileUtil.closeStream( file );
		}
		return result;
	}
}
