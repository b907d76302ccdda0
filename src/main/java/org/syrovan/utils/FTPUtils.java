package org.syrovan.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.syrovan.asynctask.FtpTaskInfo;
import org.syrovan.config.Config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP transfers of DoFtpTask; failures are reported through FtpTaskInfo.setErrorMessage
 */
public class FTPUtils {
	private static final String TAG = FTPUtils.class.getSimpleName();

	/**
	 * @return a client logged in, in the transfer mode of info, or null on failure
	 */
	public static FTPClient ftpConnect(FtpTaskInfo info) {
		FTPClient client = new FTPClient();
		try {
			client.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
			Logger.debug(TAG, "ftpConnect : " + info.getHost() + ":" + info.getPort());
			client.connect(info.getHost(), info.getPort());
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())
					|| !client.login(info.getUsername(), info.getPassword())) {
				info.setErrorMessage(client.getReplyString().trim());
				Logger.warn(TAG, "ftpConnect : " + info.getErrorMessage());
				ftpDisconnect(client);
				return null;
			}
			if (info.isPassiveMode()) {
				client.enterLocalPassiveMode();
			} else {
				client.enterLocalActiveMode();
			}
			client.setFileType(info.isBinaryMode() ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			return client;
		} catch (IOException e) {
			info.setErrorMessage(e.toString());
			Logger.warn(TAG, "ftpConnect : " + e);
			ftpDisconnect(client);
			return null;
		}
	}

	/** Remote file to local file */
	public static boolean ftpDownload(FTPClient client, FtpTaskInfo info) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(info.getLocalFile());
			if (!client.retrieveFile(info.getRemoteFile(), out)) {
				info.setErrorMessage(client.getReplyString().trim());
				Logger.warn(TAG, "ftpDownload : " + info.getErrorMessage());
				return false;
			}
			return true;
		} catch (IOException e) {
			info.setErrorMessage(e.toString());
			Logger.warn(TAG, "ftpDownload : " + e);
			return false;
		} finally {
			CloseUtils.close(out);
		}
	}

	/** Local file to remote file */
	public static boolean ftpUpload(FTPClient client, FtpTaskInfo info) {
		InputStream in = null;
		try {
			in = new FileInputStream(info.getLocalFile());
			if (!client.storeFile(info.getRemoteFile(), in)) {
				info.setErrorMessage(client.getReplyString().trim());
				Logger.warn(TAG, "ftpUpload : " + info.getErrorMessage());
				return false;
			}
			return true;
		} catch (IOException e) {
			info.setErrorMessage(e.toString());
			Logger.warn(TAG, "ftpUpload : " + e);
			return false;
		} finally {
			CloseUtils.close(in);
		}
	}

	public static void ftpDisconnect(FTPClient client) {
		if (client == null || !client.isConnected()) {
			return;
		}
		try {
			client.logout();
		} catch (IOException e) {
			Logger.debug(TAG, "ftpDisconnect logout : " + e);
		}
		try {
			client.disconnect();
		} catch (IOException e) {
			Logger.debug(TAG, "ftpDisconnect : " + e);
		}
	}
}
