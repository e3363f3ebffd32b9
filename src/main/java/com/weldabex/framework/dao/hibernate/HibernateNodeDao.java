/*
 * Stores tree-shaped entities through Hibernate and answers its lookups from one cached flat list.
 * findAll loads all rows ordered by index and links parents and children through parentId. It then
 * caches the list under a per-entity key. getNode, getRootNodes and the move and copy operations
 * search that list. The writing operations call refresh, which clears the cache and reloads it, so
 * later lookups see the new tree.
 */
package com.weldabex.framework.dao.hibernate;

import com.weldabex.framework.bean.Node;
import com.weldabex.framework.cache.Cache;
import com.weldabex.framework.cache.CacheFactoryFactory;
import com.weldabex.framework.dao.NodeDao;
import com.weldabex.framework.exception.BusinessException;
import com.weldabex.framework.util.UUID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;

public class HibernateNodeDao<T extends Node<T>> extends BaseHibernateDaoSupport<T> implements NodeDao<T> {

	/**
	 * Computed once by getAllCachedKey and reused.
	 */
	private String allCachedKey;
	@Autowired
	protected CacheFactoryFactory cacheFactoryFactory;

	/**
	 * Looked up through the factory on every call. The cache is named after the entity, with
	 * String keys and List values.
	 */
	protected Cache<String, List> getEntityCache(){
		return cacheFactoryFactory.getCacheFactory()
				.getCache("__" + getEntityName() + "__", String.class, List.class);
	}
	protected String getAllCachedKey() {
		if (allCachedKey == null) {
			allCachedKey = "__" + getEntityName() + "___all___";
		}
		return allCachedKey;
	}

	public HibernateNodeDao(Class<T> entityClass) {
		super(entityClass);
	}

	@Override
	public void saveNode(T node) {
		// Descendants are saved before the node itself. Blank ids, the node's and then its
		// descendants' from the top down, get generated ones, and each parentId follows its parent.
		if (StringUtils.isBlank(node.getId())) {
			node.setId(UUID.generateUUID());
		}
		List<T> all = node.getAllChildNodes();
		for (T t : all) {
			if (StringUtils.isBlank(t.getId()))
				t.setId(UUID.generateUUID());
			t.setParentNode(t.getParentNode());
			saveOrUpdate(t);
		}
		saveOrUpdate(node);
		// Reloads the cached tree so the saved nodes are found by later getNode calls.
		refresh();
	}

	@Override
	public void deleteNode(T node) {
		List<T> all = node.getAllChildNodes();
		// The node joins its descendant list so one deleteAll removes the whole subtree.
		all.add(node);
		getHibernateTemplate().deleteAll(all);
		refresh();
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		refresh();
	}

	@Override
	public void deleteAllNodes() {
		deleteAll();
	}

	@Override
	public List<T> getRootNodes() {
		List<T> rootNodes = new ArrayList<T>();
		List<T> all = findAll();
		for (T t : all) {
			// Roots are the nodes whose parentNode is still null after findAll's linking.
			if (t.getParentNode() == null) {
				rootNodes.add(t);
			}
		}
		return rootNodes;
	}

	public List<T> findAll() {
		List<T> cached = getEntityCache().get(getAllCachedKey());
		if (cached == null) {
			DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
			// Ordering matters: fillChildren walks this list in order, so each childNodes list
			// comes out in index order.
			criteria.addOrder(Order.asc("index"));
			List<T> all = (List<T>) getHibernateTemplate().findByCriteria(criteria);
			List<T> roots = new ArrayList<T>();
			Set<String> addedNodeIds = new HashSet<String>();
			for (T t : all) {
				// addedNodeIds keeps a node from being filled twice.
				if (StringUtils.isBlank(t.getParentId()) && !addedNodeIds.contains(t.getId())) {
					fillChildren(t, all);
					addedNodeIds.addAll(t.getAllNodeIds());
					roots.add(t);
				}
			}
			// The whole flat list, with links set, is cached and returned. Nodes whose parentId
			// matches no loaded node are not linked by this pass.
			getEntityCache().put(getAllCachedKey(), all);
			return all;
		} else {
			return cached;
		}
	}

	/**
	 * 递归填充parentNode的子结点，同时设置子结点的父结点
	 * 
	 * @param parentNode
	 * @param nodes
	 */
	private void fillChildren(T parentNode, List<T> nodes) {
		// Each level scans the full list, and recursion goes as deep as the tree. A child is
		// filled before it is attached.
		List<T> children = new ArrayList<T>();
		for (T node : nodes) {
			if (StringUtils.isNotBlank(node.getParentId())
					&& StringUtils.equals(parentNode.getId(), (node.getParentId()))) {
				fillChildren(node, nodes);
				node.setParentNode(parentNode);
				children.add(node);
			}
		}
		// A leaf keeps whatever childNodes it already had.
		if (!children.isEmpty()) {
			parentNode.setChildNodes(children);
		}

	}

	public T getNode(String id) {
		List<T> all = findAll();
		for (T t : all) {
			// A null id matches a node whose id is also null, since StringUtils.equals treats two
			// nulls as equal.
			if (StringUtils.equals(id, t.getId())) {
				return t;
			}
		}
		return null;
	}

	@Override
	public void deleteNodeById(String id) throws BusinessException {
		T node = getNode(id);
		if (node == null) {
			throw new BusinessException("Node[" + id + "] not exist.");
		}
		deleteNode(node);
	}

	/**
	 * 移动结点
	 * 
	 * @param id
	 *            移动到parentId下的id
	 * @param parentId
	 *            父节点
	 * @param index
	 *            新位置
	 */
	@Override
	public void moveNode(String id, String parentId, int index) throws BusinessException {
		T node = getNode(id);
		if (node == null) {
			throw new BusinessException("Node[" + id + "] not exist");
		}
		// Compares against the stored index, not the list position.
		if (node.getParentNode() != null && StringUtils.equals(node.getParentNode().getId(), parentId)
				&& node.getIndex().intValue() == index) {
			return;
		}
		T oldParentNode = node.getParentNode();
		// When the node leaves a parent, the remaining siblings are renumbered from 0 and each is
		// updated, then the old parent.
		if (oldParentNode != null && !StringUtils.equals(oldParentNode.getId(), parentId)) {
			oldParentNode.removeChildNode(node);
			for (T child : oldParentNode.getChildNodes()) {
				child.setIndex(oldParentNode.getChildNodes().indexOf(child));
				updateObject(child);
			}
			updateObject(oldParentNode);
		}
		// If parentId matches no node, this block is skipped, so only the old parent's side is
		// written before refresh.
		T parentNode = getNode(parentId);
		if (parentNode != null) {
			T exist = null;
			// A move within the same parent finds the node here. It is removed first so it is not
			// listed twice after insertion.
			if (!parentNode.getChildNodes().isEmpty()) {
				for (T child : parentNode.getChildNodes()) {
					if (StringUtils.equals(child.getId(), node.getId())) {
						exist = child;
						break;
					}
				}
				if (exist != null) {
					parentNode.removeChildNode(exist);
				}
			}
			parentNode.addChildNode(node, index);
			// Indexes follow list position, for example children B, C, A get 0, 1, 2.
			for (T child : parentNode.getChildNodes()) {
				child.setIndex(parentNode.getChildNodes().indexOf(child));
				updateObject(child);
			}
			updateObject(parentNode);
		}
		refresh();
	}

	/**
	 * 移动节点
	 * 
	 * @param id
	 *            移动节点的id
	 * @param offset
	 *            偏移量, up -1;down 1;
	 */
	@Override
	public void moveNode(String id, int offset) {
		if (offset == 0) {
			return;
		}
		T object = getNode(id);
		if (object == null) {
			return;
		}
		// A node without a parent returns here unmoved.
		T parentNode = object.parentNode();
		if (parentNode == null) {
			return;
		}
		List<T> brothers = parentNode.getChildNodes();
		// Counted from the node's place among its siblings and clamped to their range: with 3
		// siblings, place 2 plus offset 5 gives 2, which returns unchanged.
		int newIndex = brothers.indexOf(object) + offset;
		if (newIndex < 0) {
			newIndex = 0;
		} else if (newIndex >= brothers.size()) {
			newIndex = brothers.size() - 1;
		}
		if (brothers.indexOf(object) == newIndex) {
			return;
		}
		// The sibling list is changed in place, then handed back through setChildNodes.
		brothers.remove(object);
		brothers.add(newIndex, object);
		for (T sibling : brothers) {
			sibling.setIndex(brothers.indexOf(sibling));
			// A blank parentId stops the loop with a RuntimeException. Siblings before it have
			// already been renumbered and passed to updateObject.
			if (StringUtils.isBlank(sibling.getParentId())) {
				throw new RuntimeException("节点[" + sibling.getName() + "]错误，父Id不应为空！");
			}
			updateObject(sibling);
		}
		parentNode.setChildNodes(brothers);
		updateObject(parentNode);
		refresh();
	}

	@Override
	public T copyNode(String id) throws BusinessException {
		T node = getNode(id);
		if (node == null) {
			// A missing id returns null here, whereas deleteNodeById and the three-argument
			// moveNode throw BusinessException.
			return null;
		}
		T copy = node.copy();
		// saveNode gives blank ids on the copy and its descendants generated values, then
		// refreshes the cache.
		saveNode(copy);
		return copy;
	}

	public void refresh() {
		// After clearing, two fixed keys are removed, and findAll reloads the list, since its
		// cache key is now absent.
		getEntityCache().clear();
		getEntityCache().remove("___cache.entity.__tk.Dictionary__.__tk.Dictionary___all___");
		getEntityCache().remove("__tk.Dictionary__");
		findAll();
	}
}
