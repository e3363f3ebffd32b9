/*
 * Chooses which of the four injected factories serves domain caches. It does this once, after
 * Spring injects them, by matching the configured domain cache name against four fixed strings.
 * Callers then read the choice through getCacheFactory.
 */
package com.weldabex.framework.cache;

import com.weldabex.framework.util.conf4res.ResourceUtil;
import com.weldabex.framework.util.conf4res.conf.CachedConfig;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

public class CacheFactoryFactory {
    private interface CACHE{
        String E="EhCache";
        String M="MapCache";
        String Mm="MemCache";
        String R="RedisCache";
    }

    @Resource(name = "map.cacheFactory")
    private CacheFactory globalCacheFactory;

    @Resource(name = "e.cacheFactory")
    private CacheFactory eCacheFactory;

    @Resource(name="mem.cacheFactory")
    private CacheFactory memCacheFactory;

    @Resource(name="red.CacheFactory")
    private CacheFactory redisCacheFactory;

    public CacheFactory getCacheFactory(){
        return currentDomainCacheFactory;
    }

    private CacheFactory currentDomainCacheFactory;

    /**
     * Runs after field injection, so the four factory fields are already set when the switch reads
     * them.
     */
    @PostConstruct
    public void todoInitEvent(){
        ResourceUtil<CachedConfig> resourceUtil =new ResourceUtil<>();
        CachedConfig config = resourceUtil.getT4True(resourceUtil.getCachedConfig());
        CachedConfig.Cache cacheConf=config.getDomainConfigCache();
        // Matching is exact and case-sensitive, e.g. "RedisCache" picks the redis factory. Any
        // other name matches no case, which leaves the field null, and getCacheFactory then
        // returns null.
        switch (cacheConf.getName()){
            case CACHE.E: currentDomainCacheFactory= eCacheFactory;
                break;
            case CACHE.M: currentDomainCacheFactory=globalCacheFactory;
                break;
            case CACHE.Mm:currentDomainCacheFactory=memCacheFactory;
                break;
            case CACHE.R: currentDomainCacheFactory=redisCacheFactory;
                break;
        }
    }


}
