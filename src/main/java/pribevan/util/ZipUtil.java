/*
 * Copies the file at srcPath into a new zip archive at zipPath as a single entry named after that
 * file, streaming the bytes through a 4096-byte buffer.
 */
package pribevan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 把srcPath文件压缩进zipPath，压缩包里只有这一个以原文件名命名的条目
	 */
	public static void Compact(String srcPath, String zipPath) throws IOException {
		File src = new File(srcPath);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		FileInputStream in = new FileInputStream(src);
		try {
			zos.putNextEntry(new ZipEntry(src.getName()));
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				zos.write(buffer, 0, count);
			// Closing the entry flushes its remaining compressed data, which must happen before
			// close writes the archive's directory.
			zos.closeEntry();
		} finally {
			in.close();
			zos.close();
		}
	}
}
