/*
 * Names, per enum class, the property that holds its value; AnnotationUtils.getEnumValueField
 * reads it and falls back to "value".
 */
package com.weldabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记枚举字段是在枚举类的哪个属性
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumValueField {

	String value() default "value";

}
