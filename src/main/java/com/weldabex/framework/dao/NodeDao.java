/*
 * Declares tree storage for nodes whose type bound ties each node to children of the same type. It
 * covers saving, deleting, copying and fetching nodes, and moving them by new parent and index or
 * by sibling offset.
 */
package com.weldabex.framework.dao;

import com.weldabex.framework.bean.Node;
import com.weldabex.framework.exception.BusinessException;

import java.util.List;

public interface NodeDao<T extends Node<T>> {

	public void saveNode(T node);

	public void deleteNode(T node);

	public void deleteAllNodes();

	public List<T> getRootNodes();

	public T getNode(String id);

	public void deleteNodeById(String id) throws BusinessException;

	public void moveNode(String id, String parentId, int index) throws BusinessException;

	public void moveNode(String id, int offset);

	public T copyNode(String id) throws BusinessException;

}
