/*
 * Lets the user set the widget refresh period: onCreate loads the configuration, shows the current
 * period and marks the result cancelled, and onClick on the OK button parses the entered value,
 * stores it in Config and returns the widget id with RESULT_OK.
 */
package org.syrovan.camera;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.syrovan.camera.normal.MCActivityBase;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

public class MjpegWidgetConfiguration extends MCActivityBase implements View.OnClickListener {
    private static String TAG = "MjpegWidgetConfiguration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadConfigurationOnce(this, true, true);

        setContentView(R.layout.widget_configuration);
        // Setting cancelled first means any exit other than a valid OK returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        TextView text = findViewById(R.id.refresheveryedit);

        text.setText(Config.getInstanceRefreshWidget().toString());

    } // end of onCreate

    // Save the widget refresh period and return the widget id
    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick");

        switch (v.getId()) {
            case R.id.okbutton: {
                Bundle extras = getIntent().getExtras();
                // If the extra is absent, the id falls back to INVALID_APPWIDGET_ID and the
                // activity finishes with the cancelled result.
                int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    TextView text = findViewById(R.id.refresheveryedit);
                    String myValue = text.getText().toString();
                    try {
                        // A non-numeric entry such as "abc" throws here; it is only logged, the
                        // stored period stays unchanged, and RESULT_OK with the widget id is still
                        // returned.
                        int refresh = Integer.parseInt(myValue);
                        Config.setInstanceRefreshWidget(refresh);
                    } catch (Exception ex) {
                        Logger.debug(TAG, "onClick : " + ex);
                    }

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                } // if App id not invalid
                finish();
                break;
            } // end of ok button
        }
    } // end of onClick
} // end of MjpegWidgetConfiguration
