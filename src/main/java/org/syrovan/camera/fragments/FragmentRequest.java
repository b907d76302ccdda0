/*
 * Mutable holder of a root width and height, passed to fragments as their request; the zero
 * defaults are always overwritten by the only constructor.
 */
package org.syrovan.camera.fragments;

public class FragmentRequest {
	private int rootWidth = 0;
	private int rootHeight = 0;

	public FragmentRequest(int rootWidth, int rootHeight) {
		this.rootWidth = rootWidth;
		this.rootHeight = rootHeight;
	}

	public int getRootWidth() {
		return rootWidth;
	}

	public void setRootWidth(int rootWidth) {
		this.rootWidth = rootWidth;
	}

	public int getRootHeight() {
		return rootHeight;
	}

	public void setRootHeight(int rootHeight) {
		this.rootHeight = rootHeight;
	}

}
