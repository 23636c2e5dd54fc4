/*
 * Keeps one lazily created shared instance. On first use it makes sure the app's base and config
 * directories exist on external storage. It then hands out those fixed paths, checks whether a
 * file exists and copies a stream into a file.
 */
package pribevan.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 管理文件存储
 */
public class Storage {

	private static final String ROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String APPBASEDIR = ROOTDIR + "/TELVOLIA/KIDSSONG2/";
	
	private static final String OLDBASEDIR =ROOTDIR + "/TELVOLIA/KidsSong/data";
	/**
	 * APPBASEDIR already ends with a slash, so this path contains a double slash, which File
	 * accepts.
	 */
	private static final String CONFIGDIR = APPBASEDIR + "/CONFIG/";
	
	public static Storage mStorage;

	public static Storage getInstance() {
		if (mStorage == null) {
			mStorage = new Storage();

			// Directories are created only on the first call, so if they are deleted later they
			// are not recreated.
			File base = new File(APPBASEDIR);
			if (!base.exists()) {
				base.mkdirs();
			}
			
			File config = new File(CONFIGDIR);
			if (!config.exists()) {
				config.mkdirs();
			}
		}

		return mStorage;
	}

	public String getBasePath() {
		return APPBASEDIR;
	}

	public String getConfigPaht(){
		return CONFIGDIR;
	}
	public String getOldPath(){
		return OLDBASEDIR;
	}

	public boolean exist(String path) {
		File mFile = new File(path);
		// Returns false for a directory, so this answers only whether a non-directory file exists.
		return mFile.exists() && !mFile.isDirectory();
	}

	/**
	 * 把source写入到 target文件中
	 * 
	 * @param source
	 * @param target
	 */
	public boolean copy(InputStream source, String target) {
		boolean status = false;
		try {
			File mFile = new File(target);
			// createNewFile leaves an existing file alone, and the stream below opens with append
			// set to false, so any old content is replaced.
			mFile.createNewFile();

			try (FileOutputStream mFileOutputStream = new FileOutputStream(target, false)) {
				byte[] b = new byte[1024];
				int i = 0;
				while ((i = source.read(b)) != -1) {
					mFileOutputStream.write(b, 0, i);
				}
			}
			// The caller's stream is closed here after a full copy. On an IOException the method
			// returns false without reaching this close.
			source.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}
	
}
