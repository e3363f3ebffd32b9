/*
 * Registers four CacheFactory beans under separate names, which CacheFactoryFactory injects by
 * exactly those names, plus the CacheFactoryFactory bean itself.
 */
package com.weldabex.framework.cache;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 将所有的 CacheFactory 实现类在此类中注册为 Bean。
 */
@Configuration("fw.cacheFactoryConfig")
public class CachRegistryConfig {

	@Bean(name = "map.cacheFactory")
	CacheFactory globalCacheFactory() {
		return new MapCacheFactoryImpl();
	}

	@Bean(name = "e.cacheFactory")
	CacheFactory eCacheFactory() {
		return new EhCacheFactoryImpl();
	}

    @Bean(name="mem.cacheFactory")
    CacheFactory memCacheFactory(){
       return new DangaMemcachedImpl();
    }

    @Bean(name="red.CacheFactory")
    CacheFactory redCacheFactory(){
       return new RedisCachedImpl();
    }
	
	@Bean
	CacheFactoryFactory cacheFactoryFactory(){
		return new CacheFactoryFactory();
	}
}
