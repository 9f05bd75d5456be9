package com.calbedor.commonframework.contant;

/**
 * 框架常量
 */
public class Contant {
	/**
	 * 框架在外部存储上的工作目录名（应用可改写）
	 */
	public static String PackageName = "com.calbedor.commonframework";
}
