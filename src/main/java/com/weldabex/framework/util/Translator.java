/*
 * Converts one value of type S into a value of type D.
 */
package com.weldabex.framework.util;

/**
 * 类型翻译器接口。用于对象类型间的转换
 */
public interface Translator<S, D> {
	D translate(S source);
}
