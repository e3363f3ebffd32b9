/*
 * Holds a nullable Boolean enabled flag, exposed through a getter, a setter and a protected field.
 */
package com.weldabex.framework.util.conf4res.conf;

public class CachedConfigBase {

	protected Boolean Enabled;

	public Boolean getEnabled() {
		return Enabled;
	}

	public void setEnabled(Boolean enabled) {
		Enabled = enabled;
	}
}
