package org.syrovan.asynctask;

/**
 * What DoFtpTask has to transfer, and the server reply
 */
public class FtpTaskInfo {

	public enum FtpDirective { get, put }

	private String host;
	private int port;
	private String username;
	private String password;
	private FtpDirective directive;
	private String localFile;
	private String remoteFile;
	private boolean passiveMode;
	private boolean binaryMode;
	private String errorMessage;

	public FtpTaskInfo(String host, int port, String username, String password, FtpDirective directive,
			String localFile, String remoteFile, boolean passiveMode, boolean binaryMode) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.directive = directive;
		this.localFile = localFile;
		this.remoteFile = remoteFile;
		this.passiveMode = passiveMode;
		this.binaryMode = binaryMode;
		this.errorMessage = null;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public FtpDirective getDirective() {
		return directive;
	}

	public String getLocalFile() {
		return localFile;
	}

	public String getRemoteFile() {
		return remoteFile;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	public boolean isBinaryMode() {
		return binaryMode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
