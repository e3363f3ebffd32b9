package com.weldabex.framework.util.conf4res.conf;

/**
 * An entry of CachedConfig.xml: which cache factory serves domain objects.
 */
public class CachedConfig extends CachedConfigBase {

	/**
	 * A cache kind by name: EhCache, MapCache, MemCache or RedisCache.
	 */
	public static class Cache {
		private String name;

		public String getName() {
			return name;
		}
	}

	private Cache domainConfigCache;

	public Cache getDomainConfigCache() {
		return domainConfigCache;
	}
}
