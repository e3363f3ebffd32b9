package com.weldabex.framework.util.conf4res.conf;

import java.util.List;

/**
 * An entry of MemCachedConfig.xml: the memcached servers and the pool settings.
 */
public class MemCachedConfig extends CachedConfigBase {

	public static class Server {
		private String host;
		private String port;
		private String weight;

		public String getHost() {
			return host;
		}

		public String getPort() {
			return port;
		}

		public String getWeight() {
			return weight;
		}
	}

	/**
	 * Pool settings; MemWrapper4Super copies them by field name.
	 */
	public static class Config {
		private String initConn;
		private String minConn;
		private String maxConn;
		private String maxIdle;
		private String maintSleep;
		private String socketTO;
		private String socketConnTO;
		private String compressEnable;
	}

	private List<Server> servers;
	private Config config;

	public List<Server> getServers() {
		return servers;
	}

	public Config getConfig() {
		return config;
	}
}
