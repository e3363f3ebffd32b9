package com.weldabex.framework.cluster;

import java.io.Serializable;

/**
 * A member of the cluster, as named by Global.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;
}
