/*
 * Builds a memcached client on a socket pool that is set up once per class load and shared by all
 * instances. The first constructor call, under a static lock, runs init, which calls initConfig to
 * fill the static server list, weights and pool settings. Built-in defaults go in first, then
 * values from the resource configuration, keeping only servers that accept a TCP connection within
 * two seconds. If no configured server answers, enUsed becomes false and the pool is left
 * uninitialized, which used() reports. Later constructors skip init and only create a client.
 */
package com.weldabex.cache.memcached;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.weldabex.framework.util.conf4res.ResourceUtil;
import com.weldabex.framework.util.conf4res.conf.MemCachedConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.telnet.TelnetClient;

/**
 * memcached 操作包装类基类，负责加载配置并初始化 socket 连接池
 */

public abstract class MemWrapper4Super implements MemWrapper {

	private Log log = LogFactory.getLog(getClass());
	/**
	 * 表示是否使用mem
	 */
	protected static boolean enUsed = true;
	/**
	 * 连接池是否已初始化
	 */
	private static boolean IS_LOADED = false;
	/**
	 * mem底层 连接
	 */
	protected MemCachedClient memClient;
	/**
	 * 加载锁，所有实例共用一把
	 */
	private static final Lock lock = new ReentrantLock();
	/**
	 * 资源加载文件名
	 */
	private static final String MemCachedConfigFile_NAME = "MemCachedConfig.xml";
	/**
	 * socket pool 服务器列表，格式为 127.0.0.1:8888
	 */
	protected static String[] serverListArr = new String[1];
	/**
	 * 配置服务器权重
	 */
	protected static Integer[] weightListArr = new Integer[1];
	/**
	 * memcached 连接池配置
	 * 
	 */
	protected static Map<String, String> serverConfig;

	/**
	 * Holding the shared lock means only one thread at a time checks IS_LOADED and runs init, so
	 * concurrent first constructions configure the pool once. A client is created even when enUsed
	 * is false.
	 */
	protected MemWrapper4Super() {
		try {
			lock.lock();
			if (!IS_LOADED) {
				init();
			}
			memClient = new MemCachedClient();

		} finally {
			lock.unlock();
		}

	}

	/**
	 * 初始化 socketPool
	 */
	private void init() {
		initConfig();
		if (enUsed) {
			SockIOPool pool = SockIOPool.getInstance();
			// 设置服务器
			pool.setServers(serverListArr);
			// 设置服务器权重
			pool.setWeights(weightListArr);
			// 设置初始连接数
			pool.setInitConn(Integer.parseInt(serverConfig.get("initConn").toString()));
			// 设置最小连接数
			pool.setMinConn(Integer.parseInt(serverConfig.get("minConn").toString()));
			// 设置最大连接数
			pool.setMaxConn(Integer.parseInt(serverConfig.get("maxConn").toString()));
			// 设置空闲连接的存活最大时间
			pool.setMaxIdle(Integer.parseInt(serverConfig.get("maxIdle").toString()));
			// 设置主线程的睡眠时间
			pool.setMaintSleep(Long.parseLong(serverConfig.get("maintSleep").toString()));
			// 设置Nagle算法
			pool.setNagle(false);
			// 设置socket的读取等待超时值
			pool.setSocketTO(Integer.parseInt(serverConfig.get("socketTO").toString()));
			// 设置连接超时
			pool.setSocketConnectTO(Integer.parseInt(serverConfig.get("socketConnTO").toString()));

			// 初始化连接池
			pool.initialize();

		}
		// Set only after init finishes. If a non-numeric setting makes a parse throw above, the
		// flag stays false and the next constructor tries again.
		IS_LOADED = true;
	}

	@Override
	public void initConfig() {
		// Defaults are written first so that any early return below still leaves one local server
		// with weight 1 and complete pool settings.
		serverListArr[0] = "127.0.0.1:11210";
		weightListArr[0] = 1;
		serverConfig = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("initConn", "5");
				put("minConn", "5");
				put("maxConn", "250");
				put("maxIdle", "21600000");
				put("maintSleep", "30");
				put("socketTO", "10000");
				put("socketConnTO", "0");
				put("compressEnable", "true");
			}
		};
		ResourceUtil<MemCachedConfig> resourceUtil = new ResourceUtil<>();
		HashMap<String, MemCachedConfig> t = resourceUtil.getMemCachedConfig();
		try {
			MemCachedConfig config = resourceUtil.getT4True(t);
			// With no configuration found, the defaults stay and enUsed keeps whatever value it
			// already had.
			if (null == config)
				return;
			enUsed = true;
			List<MemCachedConfig.Server> serverUsed = new ArrayList<MemCachedConfig.Server>();
			TelnetClient telnet = new TelnetClient();
			telnet.setConnectTimeout(2000);// 连接超时两秒
			// 只保留能连通的服务器
			for (MemCachedConfig.Server serverTmp : config.getServers()) {
				try {
					// A refused or timed-out connection is swallowed and only drops that server;
					// of three configured servers with one down, two remain.
					telnet.connect(serverTmp.getHost(), Integer.parseInt(serverTmp.getPort()));
					telnet.disconnect();
					serverUsed.add(serverTmp);
				} catch (Exception e) {
				}
			}
			int serverCount = serverUsed.size();
			// With no reachable server, memcached use is switched off and the default server list
			// and settings are left in place.
			if (serverCount == 0) {
				enUsed = false;
				return;
			}

			String[] servers = new String[serverCount];
			Integer[] weights = new Integer[serverCount];
			for (int ind = 0; ind < serverCount; ind++) {
				// List order is kept, so servers[i] and weights[i] describe the same server. A
				// non-numeric weight throws and is caught below, before the defaults are replaced.
				servers[ind] = serverUsed.get(ind).getHost() + ":" + serverUsed.get(ind).getPort();
				weights[ind] = Integer.parseInt(serverUsed.get(ind).getWeight());
			}
			serverListArr = servers;
			weightListArr = weights;
			// 用配置文件中同名字段覆盖默认配置; a field left unset keeps the default
			Object[] serverConfigArr = serverConfig.keySet().toArray();
			for (Object cfgItem : serverConfigArr) {
				MemCachedConfig.Config c = config.getConfig();
				Field[] fields = c.getClass().getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					if (field.getName().equals(cfgItem.toString()) && field.get(c) != null) {
						serverConfig.put(cfgItem.toString(), field.get(c).toString());
					}
				}
			}

		} catch (Exception e) {
			// A failure is only printed, and anything assigned before it stays, so the pool can
			// end up with the new servers but default settings.
			System.err.println(e.toString());
		}
	}

	@Override
	public void initConfig4Govern() {
	}

	/**
	 * Reports whether memcached is in use; it is false once initConfig has found no reachable
	 * server.
	 */
	public static boolean used() {
		return enUsed;
	}
}
