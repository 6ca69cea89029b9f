package com.pritavel.dev.service;

/**
 * 异常状态码接口
 */
public interface MExceptionEnum {

	/**
	 * The status code carried by EcodeException; getMessage becomes the exception message.
	 */
	String getCode();

	String getMessage();
}
