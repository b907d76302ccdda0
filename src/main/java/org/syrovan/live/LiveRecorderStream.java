/*
 * A FileOutputStream whose constructors each pass straight to the matching superclass constructor,
 * adding no behaviour; the append variants keep existing content instead of truncating.
 */
package org.syrovan.live;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class LiveRecorderStream extends FileOutputStream {
    private static final String TAG = "LiveRecorderStream";

	public LiveRecorderStream(File file) throws FileNotFoundException {
		super(file);
	}

	public LiveRecorderStream(File file, boolean append) throws FileNotFoundException {
		super(file, append);
	}

	public LiveRecorderStream(FileDescriptor fd) {
		super(fd);
	}

	public LiveRecorderStream(String path) throws FileNotFoundException {
		super(path);
	}

	public LiveRecorderStream(String path, boolean append) throws FileNotFoundException {
		super(path, append);
	}
}
