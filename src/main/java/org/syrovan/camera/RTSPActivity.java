/*
 * Plays the current camera's video URL in a full-screen-capable VideoView with a media controller.
 * onCreate applies configuration, theme and the action bar, then shows a non-cancellable progress
 * dialog. Playback waits for the first layout of the root grid, which gives the size used to
 * position the video view. The prepared and error callbacks capture the MediaPlayer and close the
 * dialog. The full-screen action stops playback and starts another instance of this activity for a
 * result, and the result restarts the stream. stopPlay is shared by back, stopActivity and full
 * screen.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.VideoView;

import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.dialog.MCProgressDialog;
import org.syrovan.proxy.RTSPProxy;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.VideoUtils;

public class RTSPActivity extends MCActivityVideo {
	private static final String TAG = "RTSPActivity";

	/**
	 * Set in onPrepared and onError, then released and cleared in stopPlay.
	 */
	private MediaPlayer mediaPlayerGlobal;
	private MCMediaController mediaController;
	private MCProgressDialog progressDialog;
	/**
	 * Seek target for onPrepared: 0 plays from the start, and any other value seeks there and
	 * pauses.
	 */
	private int position = 0;
	private VideoView videoView;
	private RTSPProxy proxyRTSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		// Configuration is loaded first because the theme and the full-screen flag below are both
		// read from it.
		loadConfigurationOnce(this, true, true);
		this.setTheme(StyleUtils.getStyle(this));
		super.onCreate(savedInstanceState);
		if (Config.getInstanceFullScreen()) {
			// requestWindowFeature has to come before setContentView, so the full-screen choice is
			// made here.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.setContentView(R.layout.activity_rtsp);
		this.actionBar = new MCActionBar(this);
		this.actionBar.setDisplayShowHomeEnabled(true);
		this.actionBar.setDisplayUseLogoEnabled(true);
		this.actionBar.setHomeButtonEnabled(true);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
		this.actionBar.setTitle(R.string.rtsptitle);
		this.actionBar.setIcon(R.drawable.ic_chonchon);
		if (Config.getInstanceCurrentCamera() != null) {
			this.actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
		}
		mediaPlayerGlobal = null;
		videoView = (CenterCropVideoView)this.findViewById(R.id.videoView);
		mediaController = new MCMediaController(this);
		progressDialog = new MCProgressDialog(this);
		if(Config.getInstanceCurrentCamera() != null){
			progressDialog.setTitle(Config.getInstanceCurrentCamera().getName());
		}
		String message = this.getResources().getString(R.string.loading);
		progressDialog.setMessage(message);
		// The dialog cannot be dismissed by the user; only onPrepared or onError closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		videoView.requestFocus();
		rootGridLayout = (GridLayout)findViewById(R.id.rootgridlayout);
		final ViewTreeObserver observer = rootGridLayout.getViewTreeObserver();
		if (observer.isAlive()) {
			// The grid has no size until it is laid out, so sizing and playback wait for the first
			// layout. The listener removes itself so this runs only once.
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Logger.debug(TAG,"onGlobalLayout");
					rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					rootGridWidth = rootGridLayout.getWidth();
					rootGridHeight = rootGridLayout.getHeight();
					actionBar.adjustButtons(RTSPActivity.this);
					Camera camera = Config.getInstanceCurrentCamera();
					VideoUtils.resizeAndPositionVideoView(camera, true, rootGridWidth, rootGridHeight, RTSPActivity.this.videoView, PositionLineColumn.CENTER);
					if (camera != null) {
						String url = camera.getVideoUrl(Config.getInstanceInternetMode());
						videoView.setMediaController(mediaController);
						// A timeout of 0 keeps the controller visible until it is hidden
						// explicitly.
						mediaController.show(0);
						Logger.debug(TAG, "url :" + url);
						Uri uri = Uri.parse(url);
						Logger.debug(TAG, "uri :" + uri);
						videoView.setVideoURI(uri);
						// VideoView defers this start until the media is prepared; onPrepared then
						// seeks and starts or pauses.
						videoView.start();
						videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								Logger.debug(TAG, "onPrepared");
								mediaPlayerGlobal = mp;
								progressDialog.dismiss();
								videoView.seekTo(position);
								if (position == 0) {
									videoView.start();
								} else {
									videoView.pause();
								}
							}
						});
						videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								Logger.debug(TAG, "onError");
								mediaPlayerGlobal = mp;
								progressDialog.dismiss();
								// Each teardown step has its own try, so a failure in stop does
								// not skip release or reset.
								try {
									mediaPlayerGlobal.stop();
								} catch (Exception e) {
									Logger.debug(TAG, "mediaPlayerGlobal stop Exception : " + e);
								}
								try {
									mediaPlayerGlobal.release();
								} catch (Exception e) {
									Logger.debug(TAG, "mediaPlayerGlobal release Exception : " + e);
								}
								try {
									mediaPlayerGlobal.reset();
								} catch (Exception e) {
									Logger.debug(TAG, "mediaPlayerGlobal reset Exception : " + e);
								}
								Logger.debug(TAG, "Error :" + what + "/" + extra);
								// Returning false leaves the error unhandled, so VideoView falls
								// back to its default error handling.
								return false;
							}
						});
					}
				}
			});
		}
	}






	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (actionBar.getStandardMenu()) {
			MenuInflater menuInflater = this.getMenuInflater();
			menuInflater.inflate(R.layout.menu_video, menu);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The full-screen child returned. The flag is cleared, and because stopPlay stopped the
		// stream before launching the child, the URL is set again and restarted.
		if (requestCode == IntentRequests.REQUEST_FULL_SCREEN) {
			Logger.debug(TAG, "REQUEST_FULL_SCREEN");
			Config.setInstanceFullScreen(false);
			Camera camera = Config.getInstanceCurrentCamera();
			if (camera != null && videoView != null) {
				videoView.setVideoURI(Uri.parse(camera.getVideoUrl(Config.getInstanceInternetMode())));
				videoView.start();
			}
		}
	}






	@Override
	public boolean onClickId(int nowId) {
		// Restores the grid to the size measured at first layout and re-centres the video in it.
		if (nowId == R.id.reposition) {
			this.rootGridLayout.getLayoutParams().height = rootGridHeight;
			this.rootGridLayout.getLayoutParams().width = rootGridWidth;
			this.rootGridLayout.invalidate();
			VideoUtils.resizeAndPositionVideoView(Config.getInstanceCurrentCamera(), true, this.rootGridWidth, this.rootGridHeight, this.videoView, PositionLineColumn.CENTER);
			return true;
		}
		// Start and stop are consumed here without any action.
		if (nowId == R.id.start) {
			return true;
		}
		if (nowId == R.id.stop) {
			return true;
		}
		// After launching the child, full screen still falls through to the parent handler.
		if (nowId == R.id.fullscreen) {
			Logger.debug(TAG,"Full Screen");
			this.stopPlay();
			Config.setInstanceFullScreen(true);
			Intent intent = new Intent (this, RTSPActivity.class);
			this.startActivityForResult(intent, IntentRequests.REQUEST_FULL_SCREEN);
		}
		return super.onClickId(nowId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent class handles menu items first, and only unhandled ones reach onClickId.
		final boolean parentResult = super.onOptionsItemSelected(item);
		if (parentResult) {
			return parentResult;
		}
		int nowId = item.getItemId();
		return onClickId(nowId);
	}

	@Override
	public void setErrorMessage(String errorMessage) {
	}
	@Override
	public void displayError() {
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int nowId = v.getId();
		onClickId(nowId);
	}
	@Override
	public String getErrorMessage() {
		// A single space is returned as the error message.
		return Constantes.ONE_SPACE;
	}
	@Override
	public boolean startActivity() {
		return true;
	}

	@Override
	public boolean stopActivity() {
		stopPlay();
		return true;
	}
	private void stopProxy() {
		if (proxyRTSP != null) {
			proxyRTSP.closeServer();
			proxyRTSP = null;
		}
	}
	private void stopPlay(){
		try {
			// The keep-screen-on flag is cleared even when no video view or player exists.
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (videoView != null) {
				try {
					Logger.debug(TAG, "mediaPlayer stopPlayback");
					videoView.stopPlayback();
				} catch (Exception e) {
					Logger.debug(TAG, " videoView stopPlayback Exception : " + e);
				}
			}
			if (mediaPlayerGlobal != null) {
				try {
					Logger.debug(TAG, "mediaPlayer release");
					mediaPlayerGlobal.release();
					// The field is cleared only when release succeeds, so a failed release leaves
					// it set.
					mediaPlayerGlobal = null;
				} catch (Exception e) {
					Logger.debug(TAG, "mediaPlayer release Exception : " + e);
				}
			}
			// Any failure in the steps above is caught by the outer handler, which only logs it.
			stopProxy();
		}
		catch(Exception e){
			Logger.error(TAG,"stopPlay Exception :" + e);
		}
	}
	@Override
	public void onBackPressed () {
		Logger.debug(TAG,"onBackPressed");
		// The full-screen flag is reset so that later screens read the normal mode from Config.
		Config.setInstanceFullScreen(false);
		stopPlay();
		try {
			this.finish();
		} catch (Exception e) {
			Logger.debug(TAG, "tearDown Exception :" + e);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
