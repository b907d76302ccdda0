/*
 * Single-method callback given an integer id that returns a boolean result.
 */
package org.syrovan.camera.interfaces;

public interface IOnClickId {
	public boolean onClickId(int resId);

}
