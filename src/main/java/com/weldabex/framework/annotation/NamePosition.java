package com.weldabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义某一个字段在属性名且<p>
 * field和getMethod 以及setMethod都需要增加该标注
 * 
 */
@Target( { ElementType.FIELD , ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NamePosition {

}
