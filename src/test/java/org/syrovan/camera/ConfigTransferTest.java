package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

/**
 * Settings' ftp and share items: FtpActivity against Apache FtpServer on 127.0.0.1, ShareActivity to ShareActivity
 * through the NSD stand-in, then Settings' import of the received copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTransferTest {

	private FtpServer server;
	private File home;
	private int port;

	/**
	 * Stops the server that openFtp started. The field is null in tests that never open FTP.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void ftpSendThenReceiveThenImportGivesTheSentConfiguration() throws Exception {
		// The saved file's text before sending. Each later step must give back exactly this text.
		String sent = configure(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		FtpActivity ftp = openFtp(settings, "ftppass");

		click(ftp, R.id.send);
		assertEquals("Success", awaitToast());
		// The upload lands in the FTP user's home directory under CONFIG_FILENAME.
		assertEquals(sent, Fixtures.read(new File(home, MCStorage.CONFIG_FILENAME)));

		// The cameras are cleared, so only the import below can bring the camera back.
		CameraList.clear();
		click(ftp, R.id.receive);
		assertEquals("Success", awaitToast());
		File received = MCStorage.getInternalSharedFilename(Fixtures.context(), false);
		assertEquals(sent, Fixtures.read(received));

		shadowOf(settings).clickMenuItem(R.id.importconfig);
		// Import consumes the received copy. The backup holds the configuration from before
		// import, which had no camera after the clear.
		assertFalse(received.exists());
		File backup = MCStorage.getExternalBackupFilename(false);
		assertTrue(backup.exists() && !Fixtures.read(backup).contains("<camera"));
		assertEquals(1, CameraList.getInstanceCameraList().size());
		File imported = File.createTempFile("imported", ".xml");
		new MCStorage().serializeConfiguration(imported);
		assertEquals(sent, Fixtures.read(imported));
	}

	@Test
	public void ftpFailuresShowTheServersReplyAndLeaveNoReceivedCopy() throws Exception {
		Fixtures.grantPermissions();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		FtpActivity ftp = openFtp(settings, "wrong");
		click(ftp, R.id.send);
		// The toast carries the server's reply text, here 530 for the wrong password.
		assertEquals("530 Authentication failed.", awaitToast());

		((TextView) ftp.findViewById(R.id.passwordedit)).setText("ftppass");
		click(ftp, R.id.receive);
		// The home directory is empty, so the download gets 550 and no received copy is written.
		assertEquals("550 /" + MCStorage.CONFIG_FILENAME + ": No such file or directory.", awaitToast());
		assertFalse(MCStorage.getInternalSharedFilename(Fixtures.context(), false).exists());

		// an emptied port field keeps the port
		((TextView) ftp.findViewById(R.id.portedit)).setText("");
		click(ftp, R.id.receive);
		assertEquals("550 /" + MCStorage.CONFIG_FILENAME + ": No such file or directory.", awaitToast());
		// The port stays the server's, even though the port field was emptied before the transfer.
		assertEquals(port, Config.getInstanceFtpPort());
	}

	@Test
	public void shareSendPushesTheConfigurationToTheReceiver() throws Exception {
		String sent = configure(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.share);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ActivityController<ShareActivity> receiver = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		// Both activities are built from the same intent. One listens, and the other finds its
		// address over NSD.
		ActivityController<ShareActivity> sender = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		File received = MCStorage.getInternalSharedFilename(Fixtures.context(), false);
		// Any earlier copy is deleted, so the wait below can pass only on this transfer.
		received.delete();

		receiver.get().findViewById(R.id.receive).performClick();
		TextView listening = receiver.get().findViewById(R.id.receiveraddress);
		TextView peer = sender.get().findViewById(R.id.destinationaddress);
		// Discovery completes asynchronously, so the test waits until the sender shows a peer.
		Fixtures.waitFor(() -> peer.getText().length() > 0);
		// The port is whatever follows the last ':' in the receiver's shown address.
		String port = listening.getText().toString().replaceAll(".*:", "");
		assertEquals("127.0.0.1:" + port, peer.getText().toString());

		sender.get().findViewById(R.id.send).performClick();
		// The wait covers both the file appearing and its whole text arriving. Trailing whitespace
		// is ignored.
		Fixtures.waitFor(() -> received.exists() && Fixtures.read(received).trim().equals(sent));
		assertEquals(sent, Fixtures.read(received).trim());
		sender.pause().stop().destroy();
		receiver.pause().stop().destroy();
	}

	@Test
	public void withSharingDisabledShareOpensNothingAndImportLoadsNothing() throws Exception {
		configure(false);
		// A received copy is in place, so an import with sharing disabled has something it must
		// leave alone.
		Files.write(MCStorage.getInternalSharedFilename(Fixtures.context(), false).toPath(), "<MCIPCameraViewer/>".getBytes());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.share);
		assertNull(shadowOf(settings).getNextStartedActivity());
		shadowOf(settings).clickMenuItem(R.id.importconfig);
		assertTrue(MCStorage.getInternalSharedFilename(Fixtures.context(), false).exists());
		// Only the one camera from configure remains.
		assertEquals(1, CameraList.getInstanceCameraList().size());
	}

	/** One camera saved in the configuration file, whose text is returned. */
	private static String configure(boolean share) throws Exception {
		// The stub is needed only while the camera is configured. The saved file is read after it
		// closes.
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Config.setInstanceShareConfiguration(share);
			Fixtures.configure(stub);
		}
		return Fixtures.read(MCStorage.getInternalFilename(Fixtures.context(), false));
	}

	/** Settings' ftp item, then a server on 127.0.0.1 typed in as a user would. */
	private FtpActivity openFtp(SettingsActivity settings, String password) throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back once the server has started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("ftppass");
		user.setHomeDirectory(home.getPath());
		// Without WritePermission the server would refuse the upload.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();

		shadowOf(settings).clickMenuItem(R.id.ftp);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		FtpActivity ftp = Robolectric.buildActivity(FtpActivity.class, intent).setup().get();
		((TextView) ftp.findViewById(R.id.hostnameedit)).setText("127.0.0.1");
		((TextView) ftp.findViewById(R.id.portedit)).setText(Integer.toString(port));
		((TextView) ftp.findViewById(R.id.usernameedit)).setText("ftpuser");
		((TextView) ftp.findViewById(R.id.passwordedit)).setText(password);
		((CheckBox) ftp.findViewById(R.id.ftppassive)).setChecked(true);
		return ftp;
	}

	private static void click(FtpActivity ftp, int id) {
		// Toasts are reset before each click, so awaitToast sees only the toast from that click.
		ShadowToast.reset();
		ftp.findViewById(id).performClick();
	}

	private static String awaitToast() throws InterruptedException {
		Fixtures.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return Fixtures.toast();
	}

}
