package com.weldabex.framework.dao.util;

/**
 * 条件表达式接口
 *
 */
public interface Condition {

}
