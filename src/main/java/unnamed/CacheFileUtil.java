/*
 * Stores, finds, reads and deletes cached byte files by name, in a cartoon_tmp folder on external
 * storage when it is mounted and in the app's private files otherwise. Every method calls
 * getCacheDirPath, which both picks the location and creates the folder, so the choice is made
 * afresh on each call and follows the current mount state.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileUtil {

	/**
	 * Static, so the most recently constructed instance's context replaces any earlier one; the
	 * static methods below take their own Context instead.
	 */
	public static Context appContext = null;
	public static String lastPath = null;

	public CacheFileUtil(Context context) {
		appContext = context;
	}

	/**
	 * 返回缓存文件目录
	 * 
	 * @return 如果存在外部存储则返回相应的路径，不存在则返回null
	 */
	public static String getCacheDirPath() {
		String dirPath = null;
		// Only a mounted external volume yields a path; any other state leaves dirPath null, which
		// callers treat as a signal to use internal storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dirPath = Environment.getExternalStorageDirectory().getPath()
					+ "/cartoon_tmp";
			File dir = new File(dirPath);

			if (!dir.exists()) {
				// mkdir creates just this one folder, and the path is returned whatever mkdir
				// reports.
				dir.mkdir();
			}
		}
		return dirPath;
	}

	/**
	 * 清空缓存文件
	 * 
	 * @param c
	 *            上下文信息
	 */
	public static void clearCache(Context c) {
		String cacheDirPath = getCacheDirPath();

		if (cacheDirPath != null) {
			File file = new File(cacheDirPath);

			if (file != null) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();

					// Deletes only direct children; File.delete fails on a non-empty subdirectory,
					// so its contents stay.
					for (int i = 0; i < files.length; i++) {
						if (files[i] != null) {
							files[i].delete();
						}
					}
				} else {
					file.delete();
				}
			}
		} else {
			// Without external storage, every file in the app's private files directory is
			// deleted, not just the ones written here.
			String[] files = c.fileList();

			for (int i = 0; i < files.length; i++) {
				c.deleteFile(files[i]);
			}
		}
	}

	/**
	 * 保存缓存文件
	 * 
	 * @param c
	 *            上下文信息
	 * @param fName
	 *            文件名
	 * @param data
	 *            字节数组数据
	 * @throws IOException
	 *             抛出异常
	 */
	public static void saveFile(Context c, String fName, byte[] data)
			throws IOException {
		if (getCacheDirPath() != null) {
			String path = getCacheDirPath() + File.separator + fName;
			File file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so saving under a used name replaces
			// the old bytes; MODE_PRIVATE below does the same internally.
			FileOutputStream os = new FileOutputStream(file);

			try {
				os.write(data);
			} finally {
				os.close();
			}
		} else {
			FileOutputStream fos = c
					.openFileOutput(fName, Context.MODE_PRIVATE);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * 查找文件是否存在
	 * 
	 * @param c
	 *            上下文对象
	 * @param fName
	 *            文件名
	 * @return 返回文件是否存在
	 */
	public static boolean fileExists(Context c, String fName) {
		String path = getCacheDirPath();
		if (path == null) {
			path = c.getFilesDir().getPath();
		}

		boolean bFlag = false;

		if (path != null) {
			path += File.separator + fName;

			File file = new File(path);

			bFlag = file.exists();
		}

		return bFlag;
	}

	/**
	 * 读取缓存文件
	 * 
	 * @param c
	 *            上下文信息
	 * @param fName
	 *            文件名
	 * @return 返回缓存文件的字节数组，不存在则返回null
	 * @throws IOException
	 *             抛出异常信息
	 */
	public static byte[] readFile(Context c, String fName) throws IOException {

		String path = getCacheDirPath();

		byte[] result = null;

		// A missing file skips reading, so null is returned rather than an exception.
		if (fileExists(c, fName)) {
			FileInputStream is = null;

			if (path == null) {
				is = c.openFileInput(fName);
			} else {
				path = getCacheDirPath() + File.separator + fName;
				File file = new File(path);
				is = new FileInputStream(file);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int lenght = 0;
			try {
				// Copies up to 1024 bytes per read until read returns 0 or -1; a 2500-byte file
				// takes reads of 1024, 1024 and 452.
				while ((lenght = is.read(buffer)) > 0) {
					bos.write(buffer, 0, lenght);
				}
			} finally {
				is.close();
			}

			result = bos.toByteArray();
		}

		return result;
	}

}
