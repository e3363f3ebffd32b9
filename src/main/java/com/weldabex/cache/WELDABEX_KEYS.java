/*
 * Empty interface with no constants or methods; implementing it adds nothing.
 */
package com.weldabex.cache;

public interface WELDABEX_KEYS {
	
}
