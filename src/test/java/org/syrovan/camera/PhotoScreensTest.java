package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** PhotoActivity (opened by the main screen's full screen in photo mode) and PictureActivity */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	@Test
	public void photoShowsSnapshotRefreshesMovesBetweenCamerasZoomsAndPans() throws Exception {
		try (StubCamera first = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
				StubCamera second = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(first);
			Fixtures.addCamera("yard", second);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			Shadows.shadowOf(main).clickMenuItem(R.id.fullscreen);
			Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
			PhotoActivity photo = Fixtures.launch(PhotoActivity.class, intent);
			ImageView image = photo.findViewById(R.id.photoImageView);
			assertTrue(Fixtures.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
			// Taken after the first picture, so the refresh and the return to stub each add
			// exactly one.
			long firstShots = Fixtures.count(first, Fixtures.SNAPSHOT);

			Shadows.shadowOf(photo).clickMenuItem(R.id.refresh);
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(first, Fixtures.SNAPSHOT) == firstShots + 1));

			Shadows.shadowOf(photo).clickMenuItem(R.id.next);
			// The title is the camera name, "#", then its list index.
			assertEquals("yard #" + CameraList.getCameraIndex("yard"), photo.getActionBar().getTitle());
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(second, Fixtures.SNAPSHOT) == 1));
			Shadows.shadowOf(photo).clickMenuItem(R.id.back);
			assertEquals("stub #" + CameraList.getCameraIndex("stub"), photo.getActionBar().getTitle());
			// Back on stub fetches again: firstShots plus the refresh plus this return.
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(first, Fixtures.SNAPSHOT) == firstShots + 2));
			// A condition that never holds makes this a one-second pause, so pending loads finish
			// before the touches.
			Fixtures.waitFor(() -> false, 1000);

			// two fingers spread apart: the picture is scaled up
			long t = SystemClock.uptimeMillis();
			image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
			// The second finger goes down at pointer index 1, carried in the action's bits above
			// ACTION_POINTER_INDEX_SHIFT.
			image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 120));
			for (int i = 1; i <= 8; i++) {
				// Every 20 ms both fingers move apart: at i = 8 they sit at (-20,-20) and
				// (360,360), 380 px apart on each axis instead of 20.
				image.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, 100 - i * 15, 100 - i * 15, 120 + i * 30, 120 + i * 30));
			}
			image.dispatchTouchEvent(touch(t + 180, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -20, -20, 360, 360));
			image.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_UP, -20, -20));
			// Only a lower bound on the scale is checked; the stored scale must match the x scale
			// in the image matrix.
			assertTrue(String.valueOf(Config.getInstancePhotoScale()), Config.getInstancePhotoScale() > 1.2f);
			float[] matrix = new float[9];
			image.getImageMatrix().getValues(matrix);
			assertEquals(Config.getInstancePhotoScale(), matrix[0], 0.001f);

			// one finger dragged: the picture moves
			float x = image.getX();
			float y = image.getY();
			// A new down time makes this a gesture of its own, apart from the pinch.
			t = SystemClock.uptimeMillis();
			image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
			image.dispatchTouchEvent(touch(t + 300, MotionEvent.ACTION_MOVE, 130, 120));
			// A drag of 30 by 20 px moves the view itself by the same amount.
			assertEquals(x + 30, image.getX(), 0.5f);
			assertEquals(y + 20, image.getY(), 0.5f);
			image.dispatchTouchEvent(touch(t + 400, MotionEvent.ACTION_UP, 130, 120));
		}
	}

	private static MotionEvent touch(long time, int action, float... xy) {
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Each pointer's id equals its index, so ids and indexes agree in every event built
			// here.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
	}

	@Test
	public void pictureShowsTheCameraSnapshotAndMovesToTheNextCamera() throws Exception {
		try (StubCamera first = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
				StubCamera second = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera stub = Fixtures.configure(first);
			Camera yard = Fixtures.addCamera("yard", second);
			Config.setInstanceCameraIndex(CameraList.getCameraIndex("stub"));
			// what the main screen and the panorama open in photo mode when Constantes.USE_PHOTO_ACTIVITY is off
			PictureActivity picture = Fixtures.launch(PictureActivity.class, new Intent(Fixtures.context(), PictureActivity.class));
			assertTrue(Fixtures.waitFor(() -> stub.getBitmap() != null));
			Bitmap shown = stub.getBitmap();
			assertEquals(StubCamera.WIDTH + "x" + StubCamera.HEIGHT, shown.getWidth() + "x" + shown.getHeight());
			assertEquals(View.VISIBLE, picture.findViewById(R.id.mjpegView).getVisibility());

			Shadows.shadowOf(picture).clickMenuItem(R.id.refresh);
			// Both a second request and a new bitmap object: the refresh has to replace the
			// picture, not only fetch it.
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(first, Fixtures.SNAPSHOT) == 2 && stub.getBitmap() != shown));
			Shadows.shadowOf(picture).clickMenuItem(R.id.next);
			assertTrue(Fixtures.waitFor(() -> yard.getBitmap() != null));
			assertEquals(yard, Config.getInstanceCurrentCamera());
		}
	}

	@Test
	public void cameraWithoutUrlShowsUrlIsEmptyAndSendsNothing() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			CameraList.clear();
			// a camera saved without a model has neither a photo nor a video URL
			CameraList.getInstanceAddCamera(new Camera("nourl", "", "", "127.0.0.1", stub.httpPort(), "127.0.0.1", stub.httpPort(),
					Fixtures.USER, Fixtures.PASSWORD));
			Config.setInstanceCameraIndex(0);
			PhotoActivity photo = Fixtures.launch(PhotoActivity.class, new Intent(Fixtures.context(), PhotoActivity.class));
			ImageView image = photo.findViewById(R.id.photoImageView);
			assertTrue(Fixtures.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
			// "nourl - <urlisempty>" drawn in white on black
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			boolean text = false;
			for (int x = 0; x < shown.getWidth() && !text; x++) {
				for (int y = 0; y < shown.getHeight() && !text; y++) {
					// Any pixel whose RGB is not zero is drawn text on the black background; alpha
					// is masked off.
					text = (shown.getPixel(x, y) & 0xFFFFFF) != 0;
				}
			}
			assertTrue(text);
			assertEquals("nourl #0", photo.getActionBar().getTitle());
			// A camera with no URL sends the stub no request at all.
			assertEquals(0, stub.requests().size());
		}
	}
}
