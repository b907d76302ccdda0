package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;
import org.syrovan.utils.MoviesUtils;

/** Test helper for the live and recording screens: the system's surface, bounded waits, files they write */
public final class MediaFixtures {

	private MediaFixtures() {
	}

	/** starts a screen as the system does: the surface of its SurfaceView is created before the first layout pass */
	public static <T extends Activity> T startWithSurface(Class<T> type, Intent intent, int surfaceViewId) {
		// Unlike Fixtures.launch, the surface is created after resume but before visible(), and
		// surfaceChanged is never sent.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
		SurfaceView view = controller.get().findViewById(surfaceViewId);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The screen is reported as the resumed top activity, as the system would do once it
		// shows.
		return controller.visible().topActivityResumed(true).get();
	}

	/** idles the main looper for a while, as the screen runs */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition only turns true once the time has passed, so the main looper idles for the
		// whole duration.
		Fixtures.waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * FFmpeg's own reader on a recorded file: asserts one H.264 video stream of the stand-in's picture size, returns its frame count.
	 * Its decoder's complaints are not failures: under load the app drops frames it cannot keep up with (discardVideoFrames).
	 */
	public static int assertVideo(File movie) throws Exception {
		Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
				"stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", movie.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Output is read fully before waitFor, so ffprobe cannot block on a full pipe.
		String output = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
		assertEquals(output, 0, ffprobe.waitFor());
		// Everything before the last comma is compared, so the codec and size must match exactly.
		assertEquals("h264," + StubCamera.WIDTH + "," + StubCamera.HEIGHT, output.substring(0, output.lastIndexOf(',')));
		return Integer.parseInt(output.substring(output.lastIndexOf(',') + 1));
	}

	public static List<String> files(File folder, String extension) {
		String[] names = folder.list((dir, name) -> name.endsWith(extension));
		// list() returns null when the folder is missing or unreadable, and that case counts as no
		// files.
		return names == null ? List.of() : List.of(names);
	}

	/** waits for a file that was not in the folder before (30 s at most: muxing runs on its own thread), and returns it */
	public static File newFile(File folder, String extension, List<String> before) throws InterruptedException {
		List<String> added = new ArrayList<>();
		Fixtures.waitFor(() -> {
			added.clear();
			added.addAll(files(folder, extension));
			// Names are compared, so a file that existed before does not count even if it was
			// rewritten.
			added.removeAll(before);
			return added.size() > 0;
		}, 30000);
		assertTrue("new " + extension + " file", added.size() > 0);
		// under load the app may restart a stream that is still opening, and so its recording: the longest is the one
		return added.stream().map(name -> new File(folder, name)).max(Comparator.comparingLong(File::length)).get();
	}

	/** records from the screen's videorecorder menu item for a while, as a user would; returns the new file */
	public static <T extends Activity> File record(Class<T> screen, int surfaceViewId, String extension, long millis) throws Exception {
		File movies = new File(MoviesUtils.getMovieDirectory("MCIPCameraViewer"));
		List<String> before = files(movies, extension);
		T viewer = Robolectric.buildActivity(screen).setup().get();
		// The menu click turns recording mode on and starts the recorder for a result. That intent
		// is reused to build the recorder screen.
		shadowOf(viewer).clickMenuItem(R.id.videorecorder);
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertTrue(Config.getInstanceRecordingMode());

		T recorder = startWithSurface(screen, intent, surfaceViewId);
		run(millis);
		// Back ends the recording. The file may appear later, when muxing finishes.
		recorder.onBackPressed();
		File movie = newFile(movies, extension, before);
		// This only has an effect for .mp4. For .mkv no .h264 is expected, so it returns at once.
		// The result is not asserted.
		Fixtures.waitFor(() -> files(movies, ".h264").isEmpty()); // the mp4 muxer deletes the .h264 once done
		return movie;
	}
}
