/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.seldator.space.exception;

/**
 * 自定义异常，用于控件配置错误等情况
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException(String message) {
		super(message);
	}
}
