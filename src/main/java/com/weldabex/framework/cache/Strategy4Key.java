/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.weldabex.framework.cache;

public class Strategy4Key {
}
