/*
 * The same contract as the platform-fragment base, but on the androidx Fragment: subclasses take a
 * FragmentRequest, draw content from it, and answer through OnResponseListener.
 */
package org.syrovan.camera.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentAbstractBaseAX extends Fragment {
	private static final String TAG = "FragmentAbstractBaseAX";

	public static final String QUERY_STRING = "QUERY_STRING";

	public interface OnResponseListener {
		public void onFragmentResponse(View view, FragmentResponse response);

		public void onFragmentClick(View view, int id);
	}

	public abstract void setFragmentRequest(FragmentRequest request);

	public abstract void displayContent(FragmentRequest request);

	public FragmentAbstractBaseAX() {}

}
