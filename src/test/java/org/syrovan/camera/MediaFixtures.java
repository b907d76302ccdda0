package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSurfaceView;

/** Test helper for the live and recording screens: the system's surface, bounded waits, files they write */
public final class MediaFixtures {

	private MediaFixtures() {
	}

	/** what the system does once the window shows the view: creates its surface */
	public static void createSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** idles the main looper until the condition holds, 10 s at most */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** idles the main looper for a while, as the screen runs */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static List<String> files(File folder, String extension) {
		String[] names = folder.list((dir, name) -> name.endsWith(extension));
		return names == null ? List.of() : List.of(names);
	}

	/** waits for one file that was not in the folder before, and returns it */
	public static File newFile(File folder, String extension, List<String> before) throws InterruptedException {
		List<String> added = new ArrayList<>();
		waitFor(() -> {
			added.clear();
			added.addAll(files(folder, extension));
			added.removeAll(before);
			return added.size() > 0;
		});
		assertEquals("new " + extension + " files", 1, added.size());
		return new File(folder, added.get(0));
	}
}
