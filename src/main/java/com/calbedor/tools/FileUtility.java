/*
 * Wraps java.io file work: existence checks, making and deleting directories, age-based cleanup,
 * sizes in KB or MB, a one-int position file and stream-to-file copies. Each directory walk goes
 * through getFilelist, which turns a missing or unlistable directory into an empty array, so
 * deletion and sizing recurse without null checks.
 */
package com.calbedor.tools;

import android.content.Context;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件与目录操作
 */
public class FileUtility {

	/**
	 * 文件或目录是否存在
	 */
	public static boolean fileIsExists(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * 创建目录（含上级目录）
	 */
	public static void makeDirs(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 删除一个文件，不存在时不做任何事
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// isFile is false for directories and missing paths, so neither is removed.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 删除目录下的全部内容
	 * @param dir 目录
	 * @param flag true 时目录本身也删除
	 */
	public static void delDir(String dir, boolean flag) {
		File root = new File(dir);
		File[] files = getFilelist(dir);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				delDir(files[i].getPath(), true);
			} else {
				files[i].delete();
			}
		}
		if (flag) {
			root.delete();
		}
	}

	/**
	 * 删除目录下修改时间早于 days 天前的文件，清空后的子目录一并删除
	 * @param dir 目录
	 * @param flag true 时目录本身在清空后也删除
	 * @param days 保留的天数
	 */
	public static void delDir(String dir, boolean flag, int days) {
		// The 24L makes the product long: days = 30 gives 2,592,000,000 ms, which would overflow
		// an int.
		long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
		File[] files = getFilelist(dir);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Subdirectories get flag true, so each one left empty after the purge is removed
				// too.
				delDir(files[i].getPath(), true, days);
			} else if (files[i].lastModified() < before) {
				files[i].delete();
			}
		}
		// Lists again after deleting, so the directory is removed only when nothing newer remains
		// in it.
		if (flag && getFilelist(dir).length == 0) {
			new File(dir).delete();
		}
	}

	/**
	 * 保存播放位置（毫秒）
	 */
	public static void WriteStructToFile(String path, int value) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(path));
			// Writes 4 bytes, high byte first, replacing the file's previous contents.
			out.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取保存的播放位置，没有时返回 0
	 */
	public static int ReadStructFromFile(String path) {
		if (!fileIsExists(path)) {
			return 0;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(path));
			// A file shorter than 4 bytes raises EOFException, an IOException, so 0 is returned.
			return in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			close(in);
		}
	}

	/**
	 * 目录大小，如 "1.5MB"，空目录为 "0.0MB"
	 */
	public static String getFileSizeMB(String dir) {
		// Locale.US keeps the decimal point a dot; 1,572,864 bytes gives 1.5MB.
		return String.format(Locale.US, "%.1fMB", getSize(new File(dir)) / 1024f / 1024f);
	}

	/**
	 * 目录大小，如 "12.0KB"
	 */
	public static String getFileSizeKB(String dir) {
		return String.format(Locale.US, "%.1fKB", getSize(new File(dir)) / 1024f);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			// A missing path has length 0, so it adds nothing to the total.
			return file.length();
		}
		long size = 0;
		File[] files = getFilelist(file.getPath());
		for (int i = 0; i < files.length; i++) {
			size += getSize(files[i]);
		}
		return size;
	}

	/**
	 * 目录下的文件与子目录，目录不存在时为空数组
	 */
	public static File[] getFilelist(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return new File[0];
		}
		return files;
	}

	/**
	 * 把 assets 中的文件复制到 destPath，所在目录不存在时先创建
	 */
	public static void copyFileForAssets(Context context, String assetName, String destPath) {
		try {
			// Errors are printed and swallowed; writeFile has already removed any partly written
			// file.
			writeFile(context.getAssets().open(assetName), destPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把输入流写入文件，所在目录不存在时先创建；写完后关闭输入流。中途失败时删除写了一半的文件
	 */
	public static void writeFile(InputStream in, String destPath) throws IOException {
		OutputStream out = null;
		try {
			File parent = new File(destPath).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// Closed first so the delete below acts on a closed file, and nulled so the finally
			// block does not close it again.
			close(out);
			out = null;
			new File(destPath).delete();
			throw e;
		} finally {
			// Runs on success and failure alike, so the caller's input stream is closed either
			// way.
			close(in);
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
