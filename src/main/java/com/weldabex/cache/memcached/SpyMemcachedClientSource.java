/*
 * Lazily creates one spymemcached client from a comma-separated host:port list and hands back that
 * same client on later calls.
 */
package com.weldabex.cache.memcached;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import net.spy.memcached.MemcachedClient;

public class SpyMemcachedClientSource {

	private String servers = "127.0.0.1:11210";

	public String getServers() {
		return servers;
	}

	public void setServers(String servers) {
		this.servers = servers;
	}

	private MemcachedClient client = null;

	/**
	 * Synchronized so that only one client is ever built. "h1:1,h2:2" gives two addresses and uses
	 * the list constructor, while a single address uses the one-address constructor. Changing
	 * servers after the first call has no effect.
	 */
	public synchronized MemcachedClient getMemcachedClient() throws IOException {
		if (client == null) {

			String[] addresses = servers.split(",");
			List<InetSocketAddress> isadds = new ArrayList<InetSocketAddress>();

			for (String address : addresses) {
				String[] ipAndPort = address.split(":");
				String ip = ipAndPort[0];
				int port = Integer.parseInt(ipAndPort[1], 10);
				isadds.add(new InetSocketAddress(ip, port));
			}

			if (isadds.size() == 1) {
				client = new MemcachedClient(isadds.get(0));
			} else {
				client = new MemcachedClient(isadds);
			}
		}
		return client;
	}
	public static void main(String [] args) {
		try {
			SpyMemcachedClientSource src=new SpyMemcachedClientSource();
			src.getMemcachedClient().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
