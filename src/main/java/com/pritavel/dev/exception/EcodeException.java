package com.pritavel.dev.exception;

import com.pritavel.dev.service.MExceptionEnum;

/**
 * ecode 业务异常，携带状态码
 */
public class EcodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final MExceptionEnum exceptionEnum;

	public EcodeException(MExceptionEnum exceptionEnum) {
		// A null enum gives a null message, and getExceptionEnum then also returns null.
		super(exceptionEnum == null ? null : exceptionEnum.getMessage());
		this.exceptionEnum = exceptionEnum;
	}

	public MExceptionEnum getExceptionEnum() {
		return exceptionEnum;
	}
}
