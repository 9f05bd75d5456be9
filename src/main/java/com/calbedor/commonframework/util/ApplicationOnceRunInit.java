/*
 * Creates the framework's working directory, named by Contant.PackageName, under external storage,
 * and throws NoSDCardException when that storage is not mounted.
 */
package com.calbedor.commonframework.util;

import android.os.Environment;

import com.calbedor.commonframework.contant.Contant;
import com.calbedor.commonframework.exception.NoSDCardException;

import java.io.File;

/**
 * 应用首次运行时的初始化
 */
public class ApplicationOnceRunInit {

	/**
	 * 在外部存储上创建框架的工作目录（外部存储/PackageName/）
	 * @throws NoSDCardException 外部存储未挂载时
	 */
	public static void createPath() throws NoSDCardException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new NoSDCardException("external storage is not mounted");
		}
		// Contant.PackageName is read at call time, so an app that rewrites it must do so before
		// this call.
		File dir = new File(Environment.getExternalStorageDirectory(), Contant.PackageName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
