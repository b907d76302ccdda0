/*
 * Plain AppCompatActivity subclass that adds only a logging tag.
 */
package org.syrovan.camera.compat;

import androidx.appcompat.app.AppCompatActivity;

public class MCAppCompatActivity extends AppCompatActivity {
	private final static String TAG = MCAppCompatActivity.class.getSimpleName();	
	
}
