/*
 * Contract for setting a title from a string, an id, or the current camera.
 */
package org.syrovan.camera.interfaces;

public interface IActionBar {
	void setTitle(String title);

	void setTitle(int resId);

	void setTitleFromCurrentCamera();

}
