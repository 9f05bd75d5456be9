/*
 * Checked exception that ApplicationOnceRunInit.createPath throws when external storage is not
 * mounted.
 */
package com.calbedor.commonframework.exception;

/**
 * 没有可用的外部存储（SD 卡）
 */
public class NoSDCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSDCardException(String message) {
		super(message);
	}
}
