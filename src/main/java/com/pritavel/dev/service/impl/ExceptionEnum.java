/*
 * Lists error codes with Chinese messages for the MExceptionEnum interface, grouped by numeric
 * range: 100-165 general, folder, database and file errors, 170-173 this project, 180 version
 * details, 190-197 authorization and 201-204 project management. Each constant stores its code and
 * message through the constructor and returns them from getCode and getMessage.
 */
package com.pritavel.dev.service.impl;

import com.pritavel.dev.service.MExceptionEnum;

/**
 * 异常状态码
 */
public enum ExceptionEnum implements MExceptionEnum {
	/**
	 * 100-199基础信息
	 */
	ERROR("100", "系统错误"), ILLEGAL_PARAMS("101", "参数不合法"), ILLEGAL_SPECIAL_CHARACTER("102", "禁止使用特殊字符"), ILLEGAL_NAME("103", "不合法的名称"), ILLEGAL_PREFIX(
			"104", "不允许的前缀（compiled_）"), ILLEGAL_CONTENT("105", "不合法的内容"), ILLEGAL_IMPORT_EXPORT("106", "检测到非法的模块引入（ecodeSDK.imp）"), ILLEGAL_JS("107",
			"包含了export、import"), ILLEGAL_EXTENSION("108", "无效的扩展名"), 
	// 目录、文件、根目录
	NOT_EXIST_FOLDER("110", "文件夹不存在"), NOT_EXIST_CODE("111", "文件不存在"), NOT_EXIST_FOLDER_TYPE("112", "分类不存在"), ACCOUNT_ERROR("117",
			"账号或密码错误"),
	// 数据库文件等
	DATABASE_NOT_SUPPORT("131", "暂不支持的数据库类型"), READ_ONLY("132", "只读的"), ALREADY_EXIST("133", "已存在"), INVALID_PARAMS("134",
			"参数无效"), UNDELETABLE("141", "禁止删除"),
	// 文件相关
	ILLEGAL_IMP_EXP("142", "检测到非法的imp和exp"), ILLEGAL_COPY("143", "不合法的复制"), ILLEGAL_ZIP("144", "不兼容的压缩文件"), ILLEGAL_FILE("145",
			"无效的文件类型或目录"), ILLEGAL_FOLDER("146", "非资源文件夹"), INVALID_CONSOLE("147", "请开启调试模式"), UPLOAD_FAILED("148",
			"上传失败"), OPERATING_NOT_PERMIT("149", "操作不允许"), RELEASE_FORBIDDEN("150", "禁止发布"), IMAGEFILE_NOT_FOUND(
			"151", "图片未找到"), DEMO_DOWNLOAD_FAIL("152", "下载失败"), INVALID_ACCOUNT_OR_PASSWORD("153",
			"无效的账号或密码"), PROHIBIT_DELETION("154", "系统文件夹禁止删除"), ENCRYPT_ERROR("155",
			"加密/解密失败"), IMAGE_NOT_EXISTS("156", "未找到图片"), SHARING_CLOSED("157", "请先开启分享"), ILLEGAL_ADD("158",
			"不合法的新建"), LOCKED_FOLDER("159", "该应用已锁定"), CONTAINS_LOCKED_FOLDER("160", "分类下包含已锁定的应用"), FETCH_TOKEN_FAILED(
			"161", "Token获取失败，请联系管理员"), TOKEN_TIMEOUT("162", "Token超时"), TOKEN_INVALID("163", "Token无效"), INVALID_CUSTOMER_ID(
			"164", "客户ID无效"), SIGNATURE_CHECK_FAILED("165", "文件签名校验失败"),

	/**
	 * 170-179此项目
	 */
	MYBATIS_ERROR("170", "MyBatis查询异常"), APP_VERSION_NOT_EXISTS("171", "该版本不存在"), APP_NOT_MATCH("172",
			"应用不匹配"), APP_CONSTANT("173", "当前版本已是最新"),

	/**
	 * 180-189详情信息
	 */
	LOW_ECODE_VERSION("180", "ecode版本较低，请先升级"),

	/**
	 * 190-199授权
	 */
	AUTH_ERROR("190", "授权错误"), AUTH_EXPIRATION("191", "授权已过期，请重新申请"), AUTH_NOT_EXIST("192", "应用未授权"), APP_EXPORT_FORBIDDEN(
			"193", "禁止导出ecode应用"), AUTH_CUSTOMER_MATCH_FAILED("194", "授权用户不匹配"), AUTH_LICENSE_ERROR("195",
			"授权码不匹配"), AUTH_APP_MATCH_FAILED("196", "未检测到匹配应用"), NO_PERMISSION("197", "无权限"),

	/**
	 * 201-299项目管理
	 */
	SWITCH_PROJECT_FORBIDDEN("201", "分类下包含分类，操作不允许"), SWITCH_TYPE_PROJECT_ERROR("202", "操作失败"), EMPTY_PROJECT("203",
			"项目为空"), EMPTY_PROJECT_DOC("204", "请完善项目文档");

	/**
	 * Numeric code kept as text and unique across all constants, e.g. "101" for ILLEGAL_PARAMS;
	 * numbers inside a range are not contiguous, as 112 is followed by 117.
	 */
	public String code;

	/**
	 * Chinese text shown to users for this code.
	 */
	public String message;

	/**
	 * Enum constructors are implicitly private, so codes and messages come only from the constant
	 * list above.
	 */
	ExceptionEnum(String code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
