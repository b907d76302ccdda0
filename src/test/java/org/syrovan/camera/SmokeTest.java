package org.syrovan.camera;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launcherStarts() {
		MjpegActivity a = Robolectric.buildActivity(MjpegActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.mjpegView));
	}
}
