/*
 * Response type with no fields, so instances carry no data.
 */
package org.syrovan.camera.fragments;

public class FragmentResponse {
	public FragmentResponse() {
		super();
	}
}
