/*
 * Callbacks for a popup dialog's selected id and for fragment detachment.
 */
package org.syrovan.camera.interfaces;

public interface PopupDialogListener {
	void onPopupDialogSelection(int resId);
	void onDetachFragment();
}
