/*
 * Keeps one cluster-wide key store as a static singleton. A subclass bean makes itself the shared
 * instance after construction, and register records the local Node. Both statics stay null until
 * those calls run.
 */
package com.weldabex.framework.cluster;

import java.util.List;

import javax.annotation.PostConstruct;

public abstract class Global {

    private static Global instance;
    private static Node local;

    public static Global getInstance() {
        return instance;
    }

    public static Node getLocal() {
        return local;
    }

    @PostConstruct
    public void init() {
        // Each subclass bean initialised this way overwrites the shared instance, so the last one
        // wins.
        instance = this;
    }

    public abstract Object get(String key);

    public abstract void put(String key, Object value);

    public abstract void remove(String key);

    public abstract List<Node> getNodeList();

    public abstract boolean lock(String key);

    public abstract boolean unlock(String key);

    public abstract boolean islock(String key);

    public void register(Node local) {
        Global.local = local;
    }
}
