/*
 * File-system helpers built on AppConfig paths. A lazily created shared instance makes the root,
 * welcome, log and temp directories on its first getInstance call. Static methods check and look
 * up paths, and instance methods return base paths, test existence and copy streams.
 */
package pribevan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pribevan.config.AppConfig;

public class StorageUtil {
	public static StorageUtil mStorage = null;

	public StorageUtil() {
	}

	public static StorageUtil getInstance() {
		// The directories are made only when the instance is first created; later calls don't
		// recreate one that has been deleted.
		if (mStorage == null) {
			mStorage = new StorageUtil();
			
			// 外存根目录
			File rootFile = new File(AppConfig.APPDIR_ROOT);
			if (!rootFile.exists())
				rootFile.mkdirs();

			File welcomeFile = new File(AppConfig.APPDIR_WELCOME);
			if (!welcomeFile.exists())
				welcomeFile.mkdirs();

			File logFile = new File(AppConfig.APPDIR_LOG);
			if (!logFile.exists())
				logFile.mkdirs();

			File tempFile = new File(AppConfig.APPDIR_TEMP);
			if (!tempFile.exists())
				tempFile.mkdirs();
		}
		return mStorage;
	}

	/**
	 * 获取各种数据的文件夹路径
	 */
	public static String getDirPath(int type) {
		String result = null;
		switch (type) {
		// Type 1 maps to the song directory and 2 to the lyric directory; any other value returns
		// null.
		case 1:
			result = AppConfig.APPDIR_SONG;
			break;
		case 2:
			result = AppConfig.APPDIR_LYRIC;
			break;
		}
		return result;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false, without throwing, when the file is missing or can't be removed.
		return file.delete();
	}

	/**
	 * 检查文件是否存在
	 */
	public static boolean checkFileExist(String filePath) {
		boolean ret = false;
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 检查目录是否存在
	 */
	public static boolean checkDirExist(String dirPath) {
		boolean ret = false;
		File file = new File(dirPath);
		if (file.exists() && file.isDirectory()) {
			ret = true;
		}
		return ret;
	}

	public String getBasePath() {
		return AppConfig.APPDIR_ROOT;
	}

	public String getOldPath() {
		return AppConfig.APPDIR_OLDBASEDIR;
	}

	public boolean exist(String filepath) {
		File mFile = new File(filepath);
		if (mFile.exists() && !mFile.isDirectory()) {
			return true;
		} else
			return false;
	}

	public boolean copy(InputStream src, String dest) {
		boolean isSuccess = false;
		try {
			File mFile = new File(dest);
			// The destination is truncated and filled in 1 KB chunks until read returns -1. src is
			// closed afterwards, and any IOException gives false.
			mFile.createNewFile();
			try (FileOutputStream mFileOutputStream = new FileOutputStream(dest, false)) {
				byte[] b = new byte[1024];
				int len;
				while ((len = src.read(b)) != -1)
					mFileOutputStream.write(b, 0, len);
			}
			src.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
