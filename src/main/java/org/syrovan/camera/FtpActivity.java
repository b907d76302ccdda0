/*
 * Edits the FTP connection settings held in Config and starts FTP transfers of the app's internal
 * file. onCreate loads the configuration and the theme before super.onCreate, builds the action
 * bar, and copies Config values into the form through displayValues. retrieveValues does the
 * reverse, and every send, receive or save action calls it first. Send and receive build an
 * FtpTaskInfo from those Config values and hand it to a DoFtpTask. Save also persists the
 * configuration and clears the input watcher's changed flag. Leaving through back or onStop copies
 * the form into Config again only when the watcher reports a change.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.asynctask.DoFtpTask;
import org.syrovan.asynctask.FtpTaskInfo;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

//-------------------------------------------------------------------------------------------------
public class FtpActivity extends MCNormalActivityBase {
//-------------------------------------------------------------------------------------------------
  private static final String TAG = "FtpActivity";
//-------------------------------------------------------------------------------------------------
  private MCInputWatcher inputWatcher;
//-------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    Logger.debug(TAG, "onCreate");
    // Doit être avant les autres initialisations
    loadConfigurationOnce(this, true, true);
    // La feuille de style doit être défini avant le onCreate
    setTheme(StyleUtils.getStyle(this));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ftp);
    // The watcher is created before displayValues fills the fields, and it is told initialization
    // is done only after that filling, at the end of onCreate.
    inputWatcher = new MCInputWatcher();
    // With the custom menu, the action bar comes from the settings layout and only gets a title.
    // Otherwise the standard bar gets home-as-up, logo, icon and title.
    if (Config.getInstanceUseCustomMenu()) {
      actionBar = new MCActionBar(this, this, R.layout.action_bar_model_settings);
      actionBar.setTitle(R.string.ftptitle);
    }
    else {
      actionBar = new MCActionBar(this);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
      actionBar.setTitle(R.string.ftptitle);
      actionBar.setIcon(R.drawable.ic_chonchon);
    }
    final GridLayout rootGridLayout = (GridLayout)findViewById(R.id.rootgridlayout);
    // Adjust the action bar buttons once the layout is done
    final ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
    // A dead ViewTreeObserver throws when a listener is added, so registration happens only while
    // it is alive.
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
              Logger.debug(TAG, "onGlobalLayout");
              // The listener removes itself on its first call, so the buttons are adjusted once,
              // after the first layout, when view sizes are known. Without the removal, every
              // later layout pass would adjust them again.
              rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              actionBar.adjustButtons(FtpActivity.this);
            }
          }
          );
    }
    getIntent().getExtras();
    displayValues();
    inputWatcher.setInitializationDone(true);
  }
  //------------------------------------------------------------------------
  public void displayValues() {
    // Each form field is filled from its Config value. The port is an int turned into text, so 21
    // is shown as "21".
    final TextView hostname = (TextView)findViewById(R.id.hostnameedit);
    hostname.setText(Config.getInstanceFtpHost());
    final TextView port = (TextView)findViewById(R.id.portedit);
    port.setText(Integer.toString(Config.getInstanceFtpPort()));
    final TextView username = (TextView)findViewById(R.id.usernameedit);
    username.setText(Config.getInstanceFtpUsername());
    final TextView password = (TextView)findViewById(R.id.passwordedit);
    password.setText(Config.getInstanceFtpPassword());
    final CheckBox passiveMode = (CheckBox)findViewById(R.id.ftppassive);
    passiveMode.setChecked(Config.getInstanceFtpPassiveMode());
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // The menu is inflated only when the action bar reports the standard menu. Returning true lets
    // the options menu be shown in both cases.
    if (actionBar.getStandardMenu()) getMenuInflater().inflate(R.layout.menu_model_settings, menu);
    return true;
  }
  //-------------------------------------------------------------------------
  public void retrieveValues() {
    // Copies the fields back into Config in the same order displayValues fills them. Host, user
    // name and password are stored as typed, empty text included.
    final TextView hostname = (TextView)findViewById(R.id.hostnameedit);
    Config.setInstanceFtpHost(hostname.getText().toString());
    final TextView port = (TextView)findViewById(R.id.portedit);
    try {
      // Text such as "abc", or an empty field, makes parseInt throw, and Config then keeps its
      // previous port. Text such as "2121" parses and is stored.
      Config.setInstanceFtpPort(Integer.parseInt(port.getText().toString()));
    }
    catch (final NumberFormatException e) {
      // Keep the current port when the field is not a valid number
      Logger.debug(TAG, "Invalid port : "+port.getText().toString());
    }
    final TextView username = (TextView)findViewById(R.id.usernameedit);
    Config.setInstanceFtpUsername(username.getText().toString());
    final TextView password = (TextView)findViewById(R.id.passwordedit);
    Config.setInstanceFtpPassword(password.getText().toString());
    final CheckBox passiveMode = (CheckBox)findViewById(R.id.ftppassive);
    // Config's passive-mode flag follows the checkbox state.
    if (passiveMode.isChecked())  Config.setInstanceFtpPassiveMode(true);
    else Config.setInstanceFtpPassiveMode(false);
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onClickId(final int id) {
    // Put a file
    if (id == R.id.send) {
      Logger.debug(TAG, "Send");
      // The form is copied into Config first, so the task is built from what is on screen rather
      // than from older Config values.
      retrieveValues();
      // Both names come from getInternalFilename with the same argument. The absolute path is read
      // locally and only the bare name is used on the server.
      final String localFile = MCStorage.getInternalFilename(this, true).getAbsolutePath();
      final String remoteFile = MCStorage.getInternalFilename(this, true).getName();
      Logger.debug(TAG, "localFile : "+localFile);
      Logger.debug(TAG, "remoteFile : "+remoteFile);
      // The task info carries the connection values just copied into Config, the put directive,
      // both file names and the passive flag.
      final FtpTaskInfo ftpTaskInfo = new FtpTaskInfo(Config.getInstanceFtpHost(),
          Config.getInstanceFtpPort(), Config.getInstanceFtpUsername(),
          Config.getInstanceFtpPassword(), FtpTaskInfo.FtpDirective.put,
          localFile, remoteFile, Config.getInstanceFtpPassiveMode(), true);
      new DoFtpTask(this).execute(ftpTaskInfo);
      return true;
    }
    // Get a file
    else if (id == R.id.receive) {
      Logger.debug(TAG, "receive");
      retrieveValues();
      // For a download, the local target comes from getInternalSharedFilename. The remote name is
      // computed exactly as in the send branch, so receive asks for the same remote file that send
      // uploads.
      final String localFile = MCStorage.getInternalSharedFilename(this, false).getAbsolutePath();
      final String remoteFile = MCStorage.getInternalFilename(this, true).getName();
      Logger.debug(TAG, "localFile : "+localFile);
      Logger.debug(TAG, "remoteFile : "+remoteFile);
      final FtpTaskInfo ftpTaskInfo = new FtpTaskInfo(Config.getInstanceFtpHost(),
          Config.getInstanceFtpPort(), Config.getInstanceFtpUsername(),
          Config.getInstanceFtpPassword(), FtpTaskInfo.FtpDirective.get,
          localFile, remoteFile, Config.getInstanceFtpPassiveMode(), true);
      new DoFtpTask(this).execute(ftpTaskInfo);
      return true;
    }
    else if (id == R.id.saveconfig || id== R.id.save) {
      // Both the saveconfig and save ids copy the form, persist the configuration and then clear
      // the changed flag. Clearing it means back or stop will not copy the fields again.
      retrieveValues();
      saveConfigurationForActivity(this, true, true, false, true);
      inputWatcher.setInputHaveChanged(false);
      return true;
    }
    // Ids not handled here are passed to the base class.
    return super.onClickId(id);
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The base class handles the item first. Only when it returns false is the item id passed to
    // onClickId.
    final boolean result = super.onOptionsItemSelected(item);
    if (result) return result;
    if (onClickId(item.getItemId())) return true;
    else return false;
  }
  //-------------------------------------------------------------------------
  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view,
      final int pos, final long id) {
  }
  //-------------------------------------------------------------------------
  @Override
  public void onNothingSelected(final AdapterView<?> parent) {
  }
  //-------------------------------------------------------------------------
  @Override
  public void onClick(final View v) {
    // View clicks share the same id dispatch as menu items.
    onClickId(v.getId());
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Returning false leaves touch events to the views themselves.
    return false;
  }
  //-------------------------------------------------------------------------
  // Perform startActivity
  //-------------------------------------------------------------------------
  @Override
  public boolean startActivity() {
    // Nothing is started or stopped for this screen, and both hooks return true unconditionally.
    return true;
  }
  //-------------------------------------------------------------------------
  // Perform stopActivity
  //-------------------------------------------------------------------------
  @Override
  public boolean stopActivity() {
    return true;
  }
  //-------------------------------------------------------------------------
  @Override
  public void onBackPressed() {
    // Edits are copied into Config without calling saveConfigurationForActivity, and only when the
    // watcher reports a change.
    if (inputWatcher.getInputHaveChanged()) retrieveValues();
    super.onBackPressed();
  }
  //-------------------------------------------------------------------------
  @Override
  public void onStop() {
    // onStop repeats the same copy, so changed fields reach Config however the activity is left.
    // After a back press the copy can therefore run twice.
    if (inputWatcher.getInputHaveChanged()) retrieveValues();
    super.onStop();
  }

//----------------------------------------------
}
//------------------------------------------------------------------------------------------------
