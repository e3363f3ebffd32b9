/*
 * Integer status codes carried in results: 1 success, -1 object not found, -2 validation error, 2
 * warning, 9 runtime failure.
 */
package com.weldabex.framework.rest;

public abstract class ReturnResult {

	// 表示执行成功,暂无信息返回
	public static final int SUCCESS = 1;
	// 表示查询的对象不存在或对象已经被删除
	public static final int NOT_FOUND_OBJECT = -1;
	// 表示POST,PUT提交后,对数据验证出错
	public static final int VALIDATION_ERROR = -2;
	// 程序运行时错误
	public static final int FAILURE = 9;
	// 程序存在警告
	public static final int WARNING = 2;

}
