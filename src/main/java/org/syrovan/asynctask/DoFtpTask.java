/*
 * Connects to an FTP server in the background using the settings in an FtpTaskInfo, runs a
 * download or an upload depending on its directive, and disconnects. Back on the UI thread it
 * reports the outcome as a long toast or an error notification. The task info is kept in a field
 * by doInBackground and read again by onPostExecute, so onPostExecute relies on doInBackground
 * having run first. On failure it also deletes the internal shared file, if it exists, before
 * reporting.
 */
package org.syrovan.asynctask;

import android.content.Context;

import java.io.File;

import org.apache.commons.net.ftp.FTPClient;
import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.MCStorage;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.FTPUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.ToastUtils;

/**
 * Runs an FTP download or upload in background
 */
public class DoFtpTask extends AsyncTaskCT<FtpTaskInfo, Void, Boolean> {
	private final String TAG = DoFtpTask.class.getSimpleName();
	private Context context;
	/**
	 * Set in doInBackground from the first argument; onPostExecute reads its error message, which
	 * the FTP helpers may fill in.
	 */
	private FtpTaskInfo ftpTaskInfo;

	/**
	 * The constructor
	 * 
	 * @param aContext context
	 */
	public DoFtpTask(Context aContext) {
		super();
		this.context = aContext;
	}

	/**
	 * Do FTP in background
	 */
	@Override
	protected Boolean doInBackground(FtpTaskInfo... aFtpTaskInfos) {
		Logger.info(TAG, "doInBackground");

		// Stays false when the connection fails or when the directive is neither get nor put.
		boolean result = false;
		FTPClient ftpClient = null;

		// Only the first task info is used; an empty argument array throws
		// ArrayIndexOutOfBoundsException here.
		ftpTaskInfo = aFtpTaskInfos[0];

		// A null client means no connection was made, so neither a transfer nor a disconnect is
		// attempted.
		ftpClient = FTPUtils.ftpConnect(ftpTaskInfo);
		if (ftpClient != null) {
			if (ftpTaskInfo.getDirective().equals(FtpTaskInfo.FtpDirective.get)) {
				result = FTPUtils.ftpDownload(ftpClient, ftpTaskInfo);
			} else if (ftpTaskInfo.getDirective().equals(FtpTaskInfo.FtpDirective.put)) {
				result = FTPUtils.ftpUpload(ftpClient, ftpTaskInfo);
			}
			// Disconnect runs after either branch, and also when the directive matched neither.
			FTPUtils.ftpDisconnect(ftpClient);
		}

		return result;
	}

	/**
	 * Display connexion result after background task finished
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		Logger.info(TAG, "onPostExecute");

		if (result) {
			// A null or empty message becomes "Success" so the toast always has text.
			if (ftpTaskInfo.getErrorMessage() == null || ftpTaskInfo.getErrorMessage().length() == 0) {
				ftpTaskInfo.setErrorMessage("Success");
			}
			// MCActivity hosts get a long toast; any other context goes through the
			// notify-or-toast helper.
			if (context instanceof MCActivity) {
				ToastUtils.showLong((MCActivity)context, ftpTaskInfo.getErrorMessage());
			}else{
				ActivityUtils.errorNotifyOrToast(context, ftpTaskInfo.getErrorMessage());
			}
		} else {
			File shareFile = MCStorage.getInternalSharedFilename(context, false);
			if (shareFile.exists()) {
				Logger.info(TAG, "delete share file :" + shareFile.getAbsolutePath());
				shareFile.delete();
			}

			// A null or empty failure message is replaced with the "<Empty>" placeholder.
			if (ftpTaskInfo.getErrorMessage() == null || ftpTaskInfo.getErrorMessage().length() == 0) {
				ftpTaskInfo.setErrorMessage("<Empty>");
			}
			if (context instanceof MCActivity) {
				ToastUtils.showLong((MCActivity)context, ftpTaskInfo.getErrorMessage());
			}else{
				ActivityUtils.errorNotifyOrToast(context, ftpTaskInfo.getErrorMessage());
			}
		}
	}
}
