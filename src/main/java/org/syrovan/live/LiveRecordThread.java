/*
 * Turns a raw H.264 recording, plus an optional AAC file, into an MP4 in the movie directory using
 * mp4parser, registers it with Android's MediaStore, then deletes both source files. Muxing
 * happens only when the video name ends in .h264; otherwise the thread just deletes the sources.
 * Any exception while muxing ends run before the deletions, so the raw files stay on disk.
 */
package org.syrovan.live;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.FilesUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.MoviesUtils;
import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.h264.H264TrackImpl;

public class LiveRecordThread extends Thread {

	private final static String TAG = "LiveRecordThread";

	private Context savedContext;
	private String cameraName;

	private String audioFilename;
	private String videoFilename;


	public LiveRecordThread(Context context, String cameraName, String audioFilename, String videoFilename) {
		this.savedContext	  = context;
		this.cameraName       = cameraName;
		this.audioFilename    = audioFilename;
		this.videoFilename    = videoFilename;
	}

	@Override
	public void run() {
		if (this.audioFilename != null) {
			Logger.debug(TAG, "audioFilename : " + this.audioFilename);
		} else {
			Logger.debug(TAG, "audioFilename : null");
		}
		if (this.videoFilename != null) {
			Logger.debug(TAG, "videoFilename : " + this.videoFilename);
		} else {
			Logger.debug(TAG, "videoFilename : null");
		}

		if ((videoFilename != null) && (videoFilename.endsWith(".h264"))) {
			Logger.debug(TAG, "muxing : " + this.videoFilename);
			FileOutputStream fos = null;
			try {
				H264TrackImpl videoTrack = new H264TrackImpl(new FileDataSourceImpl(this.videoFilename));
				AACTrackImpl audioTrack = null;
				// An audio file without the .aac suffix, or one that fails to parse, is dropped,
				// and the MP4 then holds video alone.
				if ((audioFilename != null) && (audioFilename.endsWith(".aac"))) {
					try {
						audioTrack = new AACTrackImpl(new FileDataSourceImpl(this.audioFilename));
					} catch (Exception e) {
						Logger.debug(TAG,"Discard Audio Treack : ", e);
						audioTrack = null;
					}
				}

				Movie movie = new Movie();

				movie.addTrack(videoTrack);
				if (audioTrack != null) {
					movie.addTrack(audioTrack);
				}

				String mp4Filename = MoviesUtils.getMovieDirectory("MCIPCameraViewer") + File.separator
						+ FilesUtils.makeFilename(this.cameraName, ".mp4");
				// The container is built from the whole movie first, then written through the
				// file's channel.
				Container out = new DefaultMp4Builder().build(movie);
				fos = new FileOutputStream(new File(mp4Filename));
				out.writeContainer(fos.getChannel());
				// Nulling fos after a successful close means the finally block gets null rather
				// than the closed stream.
				fos.close(); fos = null;
				Logger.debug(TAG, "muxing done : " + mp4Filename);

				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4v-es");
				values.put(MediaStore.Video.Media.DATA, mp4Filename);
				// Inserting the path into MediaStore makes the MP4 visible to gallery apps. A null
				// Uri fails at toString, lands in the catch and skips the deletions.
				Uri uri = savedContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				Logger.debug(TAG, "gallery done : " + uri.toString());

			} catch (Exception e) {
				Logger.debug(TAG, "Exception : ", e);
				return;
			} finally {
				CloseUtils.close(fos);
			}
		}

		if ((audioFilename != null) && (new File(this.audioFilename).delete())) {
			Logger.debug(TAG, "audioFilename : " + this.audioFilename + " deleted");
		}

		if ((videoFilename != null) && (new File(this.videoFilename).delete())) {
			Logger.debug(TAG, "videoFilename : " + this.videoFilename + " deleted");
		}

	}
}
