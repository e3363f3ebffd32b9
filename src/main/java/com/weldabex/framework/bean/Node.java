/*
 * Base for persistent tree nodes that hold an in-memory parent reference, the persisted parent id
 * and an ordered child list. setParentNode keeps parentId in step with the parent reference, while
 * addChildNode and removeChildNode update both sides of the link, detaching a node from its old
 * parent before attaching it. Navigation, path and search methods recurse up through parentNode or
 * down through childNodes. compareTo orders nodes by their branch positions below a common
 * ancestor. clone deep-copies a subtree, and copy also clears its ids.
 */
package com.weldabex.framework.bean;

import com.weldabex.framework.annotation.NamePosition;
import com.weldabex.framework.annotation.NonEntityField;
import com.weldabex.framework.annotation.PrimaryKey;
import com.weldabex.framework.util.UUID;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;

@MappedSuperclass
public abstract class Node<T extends Node<T>> extends ExtendableObject implements Comparable<T>,DomainObject {

	private static final long serialVersionUID = 7954003150032687970L;

	protected static final String SEPARATOR = "/";

	@NonEntityField
	private T parentNode;

	private String parentId;

	private List<T> childNodes = new LinkedList<T>();

	@PrimaryKey
	private String id;

	@NotBlank
	@NamePosition
	private String name;

	@NonEntityField
	private Integer index;

	@Id
	@Column(name="VC2_CODE", length=36)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name="VC2_NAME", length=100)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name="VC2_FATHER", length=36)
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * The first read of an unset index computes and stores it. It becomes the position in the
	 * parent's child list, or 0 for a node without a parent, and stays null if the parent's list
	 * lacks the node. Later moves do not recompute it; only setIndex and addChildNode change it.
	 */
	@Column(name="NUM_ORDER")
	public Integer getIndex() {
		if (index == null) {
			if (parentNode() != null) {
				int i = parentNode().getChildNodes().indexOf(this);
				if (i >= 0)
					index = Integer.valueOf(i);
			} else {
				if (index != null && index.intValue() < 0)
					index = Integer.valueOf(0);
				else
					index = Integer.valueOf(0);
			}
		}
		return index;
	}

	@Transient
	public T getParentNode() {
		return parentNode;
	}

	public T parentNode() {
		return parentNode;
	}

	/**
	 * Updates only this side of the link plus parentId; the parent's child list is left as is.
	 */
	public void setParentNode(T parentNode) {
		if (parentNode == null) {
			this.parentId = null;
		} else {
			this.parentId = parentNode.getId();
		}
		this.parentNode = parentNode;
	}

	@Transient
	public T getRootNode() {
		return parentNode() == null ? (T) this : parentNode().getRootNode();
	}

	public boolean hasChild() {
		return !childNodes.isEmpty();
	}

	@Transient
	public List<T> getChildNodes() {
		return childNodes;
	}

	/**
	 * Nearest ancestor first: for a path a/b/c, called on c it returns [b, a].
	 */
	@Transient
	public List<T> getAncestors() {
		List<T> ancestors = new LinkedList<T>();

		if (this.parentNode != null) {
			ancestors.add(this.parentNode);
			ancestors.addAll(this.parentNode.getAncestors());
		}

		return ancestors;
	}

	/**
	 * Each child is reparented to this node in a fresh list, but it is not removed from the child
	 * list of any previous parent.
	 */
	public void setChildNodes(List<T> childNodes) {
		List<T> children = new ArrayList<T>();
		for (T child : childNodes) {
			child.setParentNode((T) this);
			children.add(child);
		}
		this.childNodes = children;
	}

	public boolean containsChildNode(T node) {
		return childNodes.contains(node);
	}

	/**
	 * A blank id is filled before the membership check. A node already present returns early with
	 * its index untouched; otherwise it leaves its old parent and takes its new position as index.
	 */
	public void addChildNode(T obj) {
		if (StringUtils.isBlank(obj.getId())){
			obj.setId(UUID.generateUUID());
		}
			
			
		if (containsChildNode(obj))
			return;
		obj.removeFromParentNode();
		obj.setParentNode((T) this);
		this.childNodes.add(obj);
		obj.setIndex(Integer.valueOf(this.childNodes.indexOf(obj)));
	}

	public void addChildNode(T obj, int index) {
		// Out-of-range positions are clamped: negative inserts at the front, past the end appends.
		// The node leaves its old place first, so a child of this node is clamped to the shorter list.
		obj.removeFromParentNode();
		if (index < 0)
			index = 0;
		else if (index >= childNodes.size()) {
			index = childNodes.size();
		}
		obj.setParentNode((T) this);
		this.childNodes.add(index, obj);
		obj.setIndex(Integer.valueOf(this.childNodes.indexOf(obj)));
	}

	/**
	 * A node that is not a child is ignored. A removed node loses parentNode and parentId but
	 * keeps its stored index.
	 */
	public void removeChildNode(T obj) {
		if (containsChildNode(obj)) {
			this.childNodes.remove(obj);
			obj.setParentNode(null);
		}
	}

	public void removeFromParentNode() {
		if (parentNode() != null)
			parentNode().removeChildNode((T) this);
	}

	@Transient
	public String getPath() {
		return getPath(SEPARATOR);
	}

	/**
	 * Built from the root down: root a with child b gives /a/b with the default separator.
	 */
	@Transient
	public String getPath(String separator) {
		String path = separator + getName();
		if (parentNode() != null) {
			path = parentNode().getPath(separator) + path;
		}
		return path;
	}

	@Transient
	public String getPathId(String separator) {
		String path = separator + getId();
		if (parentNode() != null) {
			path = parentNode().getPathId(separator) + path;
		}
		return path;
	}

	@Transient
	public int getDepth() {
		if (parentNode() != null) {
			return parentNode().getDepth() + 1;
		}
		return 0;
	}

	@Transient
	public List<T> getAllChildNodes() {
		List<T> children = new LinkedList<T>();
		for (T child : childNodes) {
			children.add(child);
			children.addAll(child.getAllChildNodes());
		}
		return children;
	}

	@Transient
	public List<String> getAllNodeIds(){
		List<String> list = new ArrayList<String>();
		list.add(getId());
		for (T child : childNodes) {
			list.addAll(child.getAllNodeIds());
		}
		return list;
	}
	
	/**
	 * Collects only nodes without children; a node with no children returns an empty list, not
	 * itself.
	 */
	@Transient
	public List<T> getLeafChildNodes() {
		List<T> list = new ArrayList<T>();
		for (T child : childNodes) {
			if (child.hasChild()) {
				list.addAll(child.getLeafChildNodes());
			} else {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * True when o is null, or when its id matches this node's id or that of any ancestor, i.e. o
	 * is this node or above it.
	 */
	@Transient
	public boolean isParentFrom(T o) {
		if (o == null)
			return true;
		if (getId().equals(o.getId()))
			return true;
		if (this.parentNode == null)
			return false;
		return this.parentNode.isParentFrom(o);
	}

	/**
	 * Climbs from o until it reaches this node or one of its ancestors, giving the nearest common
	 * ancestor, or null when the trees share none.
	 */
	private T searchSameParent(T o) {
		if (isParentFrom(o)) {
			return o;
		}
		if (o.getParentNode() != null) {
			return searchSameParent(o.getParentNode());
		}
		return null;
	}

	/**
	 * Walks up to the ancestor at the given depth, e.g. a depth-3 node asked for depth 1 climbs
	 * two levels; a depth below this node's own gives null.
	 */
	public T searchParentByDept(int dept) {
		if (getDepth() == dept) {
			return (T) this;
		}
		if ((this.parentNode != null) && (getDepth() >= dept)) {
			return parentNode.searchParentByDept(dept);
		}
		return null;
	}

	public T selectSingleNode(String id) {
		if (id == null)
			return null;
		if (id.equals(getId())) {
			return (T) this;
		}
		for (T child : this.childNodes) {
			T node = child.selectSingleNode(id);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getId()).append(getName())
				.toHashCode();
	}

	public boolean equals(T another) {
		if (another == null)
			return false;
		if (another == this) {
			return true;
		}
		if (another.getClass() != getClass()) {
			return false;
		}

		return new EqualsBuilder().append(getId(), another.getId())
				.append(getName(), another.getName()).isEquals();
	}

	/**
	 * An ancestor sorts before its descendants. Otherwise both nodes are lifted to their branches
	 * one level below the common ancestor, or to their roots when there is none. The branch
	 * indexes are then subtracted, e.g. indexes 2 and 5 give -3.
	 */
	@Override
	public int compareTo(T o) {
		if (equals(o)) {
			return 0;
		}
		int brotherDept = 0;
		T sameParent = searchSameParent(o);
		if (sameParent != null) {
			if (equals(sameParent)) {
				return -1;
			}
			if (o.equals(sameParent)) {
				return 1;
			}
			brotherDept = sameParent.getDepth() + 1;
		}
		T t1 = searchParentByDept(brotherDept);
		T t2 = o.searchParentByDept(brotherDept);
		if (t1 == t2)
			return 0;
		return t1.getIndex().intValue() - t2.getIndex().intValue();
	}

	@Override
	public T clone() {
		try {
			T cloneNode = (T) super.clone();
			// Every clone gets a child list and an attribute map of its own.
			List<T> children = new ArrayList<T>();
			for (T child : cloneNode.getChildNodes()) {
				children.add(child.clone());
			}
			cloneNode.setChildNodes(children);
			// Each cloned child was already detached by its own clone and then reparented by
			// setChildNodes; the top clone ends with no parent and no parentId.
			cloneNode.setParentNode(null);
			cloneNode.setAttributes(cloneAttributes());

			return cloneNode;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}

	public T copy() {
		T copyNode = clone();
		// Ids are cleared across the whole copied subtree, so none of its nodes keeps a source
		// node's id.
		copyNode.setId(null);
		for (T child : copyNode.getAllChildNodes()) {
			child.setId(null);
		}

		return copyNode;
	}

}
