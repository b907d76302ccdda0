package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** PanoramaActivity from the main screen's menu: the cameras marked for the panorama, each with its snapshot */
@RunWith(RobolectricTestRunner.class)
public class PanoramaScreenTest {

	@Test
	public void gridShowsMarkedCamerasAndACellOpensItsPhoto() throws Exception {
		try (StubCamera first = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
				StubCamera second = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
				StubCamera hidden = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(first).setOnPanorama(true);
			Fixtures.addCamera("yard", second).setOnPanorama(true);
			Fixtures.addCamera("attic", hidden).setOnPanorama(false);
			Config.setInstancePanoramaCameraIndex(0);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera().getBitmap() != null));
			Shadows.shadowOf(main).clickMenuItem(R.id.panorama);
			PanoramaActivity panorama = Fixtures.launch(PanoramaActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
			// Counted once the panorama is open, so the check below shows the refresh asked
			// nothing of the unmarked camera.
			int hiddenShots = (int) Fixtures.count(hidden, Fixtures.SNAPSHOT);

			// the grid is filled by its refresh (the screen's layout listener is created with displayPanorama false)
			Camera stub = CameraList.getInstanceCameraByName("stub"), yard = CameraList.getInstanceCameraByName("yard");
			// Cleared so the wait below sees a picture fetched by the refresh, not the one the
			// main screen loaded.
			stub.resetBitmap();
			Shadows.shadowOf(panorama).clickMenuItem(R.id.refresh);
			ImageView[] cells = {panorama.findViewById(R.id.imageView00), panorama.findViewById(R.id.imageView01)};
			assertTrue(Fixtures.waitFor(() -> stub.getBitmap() != null && yard.getBitmap() != null));
			// each cell's task titles the screen with its own camera's number: whichever answered last
			assertTrue(Arrays.asList("Panorama - 1", "Panorama - 2").contains(String.valueOf(panorama.getActionBar().getTitle())));
			for (ImageView cell : cells) {
				assertTrue(cell.getDrawable() instanceof BitmapDrawable);
				// Each picture is scaled to its cell's width.
				assertEquals(cell.getLayoutParams().width, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
			}
			assertEquals(hiddenShots, Fixtures.count(hidden, Fixtures.SNAPSHOT));

			// The cells follow the camera list order, so yard is cell 0 only when it comes before
			// stub.
			int yardCell = CameraList.getCameraIndex("yard") < CameraList.getCameraIndex("stub") ? 0 : 1;
			cells[yardCell].performClick();
			Intent photo = Shadows.shadowOf(panorama).getNextStartedActivity();
			assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
			// Clicking a cell makes its camera the current one before PhotoActivity opens.
			assertEquals(CameraList.getCameraIndex("yard"), (int) Config.getInstanceCameraIndex());
		}
	}
}
