package org.syrovan.utils;

/**
 * A named monitor, used with synchronized (lock) { ... }
 */
public class LockUtils {
	private final String name;

	public LockUtils(String name) {
		this.name = name;
	}

	public LockUtils(Object owner) {
		// the owner may be still under construction: only its class is used
		this.name = owner.getClass().getSimpleName();
	}

	@Override
	public String toString() {
		return name;
	}
}
