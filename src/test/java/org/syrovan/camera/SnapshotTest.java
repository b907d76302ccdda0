package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** the main screen's photorecorder saves the picture being shown as a JPEG under Pictures/MCIPCameraViewer */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

	@Test
	public void photorecorderSavesTheCurrentFrameAsJpeg() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			// Waits for the photo-mode snapshot before switching to video, so the saved frame
			// comes from the stream.
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera().getBitmap() != null)); // the photo-mode snapshot
			main.findViewById(R.id.videoMode).performClick();
			assertTrue(Fixtures.waitFor(() -> ((MjpegView) main.findViewById(R.id.mjpegView)).isStreaming()));
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MCIPCameraViewer");
			// listFiles gives null while the folder does not exist, so before may be null and
			// counts as 0 files.
			File[] before = folder.listFiles();

			Shadows.shadowOf(main).clickMenuItem(R.id.photorecorder);
			// Waits for exactly one file more than before, so files left from earlier runs do not
			// matter.
			assertTrue(Fixtures.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == (before == null ? 0 : before.length) + 1));
			main.findViewById(R.id.buttonstop).performClick();
			// The file name starts with the camera's name, "stub".
			File[] saved = folder.listFiles((dir, name) -> name.startsWith("stub") && name.endsWith(".jpg"));
			assertEquals(1, saved.length);
			byte[] bytes = Files.readAllBytes(saved[0].toPath());
			Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// The JPEG must have the stub's full frame size, so the frame is saved unscaled.
			assertEquals(StubCamera.WIDTH + "x" + StubCamera.HEIGHT, jpeg.getWidth() + "x" + jpeg.getHeight());
		}
	}
}
