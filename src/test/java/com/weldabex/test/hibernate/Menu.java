/*
 * Minimal tree entity for these tests: a Node of itself, stored in table T_TEST_MENU, built empty
 * or with a name.
 */
package com.weldabex.test.hibernate;

import com.weldabex.framework.bean.Node;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The application's tree entity.
 */
@Entity
@Table(name = "T_TEST_MENU")
public class Menu extends Node<Menu> {

	private static final long serialVersionUID = 1L;

	public Menu() {
	}

	public Menu(String name) {
		setName(name);
	}
}
