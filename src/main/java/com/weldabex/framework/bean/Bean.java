package com.weldabex.framework.bean;

import java.io.Serializable;

/**
 * 标识类。所有除DomainObject，Record类以外的所有持久类继承于Bean接口。
 * 即所有的为具体的持久类，都实现Bean 接口。
 */
public interface Bean extends Serializable
{

}
