/*
 * Wraps a platform AlertDialog whose only content is the inflated mc_progress_dialog layout,
 * giving callers a simple message box. The constructor builds the view and the dialog once, and
 * every later call works on those same two objects. The setters write into TextViews found in the
 * kept view, while show, hide, dismiss and setCancelable forward to the one Dialog. Each method
 * checks its field for null and logs an error rather than throwing.
 */
package org.syrovan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.syrovan.camera.R;
import org.syrovan.utils.Logger;

public class MCProgressDialog
{
    private final String TAG = MCProgressDialog.class.getSimpleName();
    private Context context;
    private android.app.AlertDialog.Builder builder;
    private View view;
    private Dialog dialog;


    public MCProgressDialog(Context context) {
        Logger.debug(TAG, "MCProgressDialog");
        this.context = context;
        builder = new android.app.AlertDialog.Builder(context);
        // Inflated with a null parent, so the layout root's own layout parameters are not applied.
        // The View is kept in a field so the setters can reach its TextViews after the dialog has
        // been created.
        view = LayoutInflater.from(context).inflate(R.layout.mc_progress_dialog,null);
        builder.setView(view);
        dialog = builder.create();
        Logger.debug(TAG, "MCProgressDialog dialog : " + dialog);
    }

    public void setMessage(String message) {
        if (view != null) {
            // The search runs on the kept view, not on the dialog, so the text can be set before
            // show() is called.
            TextView textView = view.findViewById(R.id.message);
            Logger.debug(TAG, "setMessage view : " + view + " - message : " + message);
            if (textView != null) {
                textView.setText(message);
            } else {
                Logger.error(TAG, "Textview not found");
            }
        } else Logger.error(TAG, "view and dialog null");
    }

    public void setMessage(int res) {
        if (view != null) {
            TextView textView = view.findViewById(R.id.message);
            Logger.debug(TAG, "setMessage view : " + view + " - message : " + res);
            if (textView != null) {
                // The int is a string resource id, not a number to print, and an id that does not
                // resolve throws from the resource lookup.
                textView.setText(res);
            } else Logger.error(TAG, "Textview not found");
        } else Logger.error(TAG, "view and dialog null");
    }


    public void setTitle(String title) {
        if (view != null) {
            // The id comes from androidx.media's R class, so the title only changes if the
            // inflated layout holds a view with that id. Otherwise the call just logs.
            TextView textView = view.findViewById(androidx.media.R.id.title);
            Logger.debug(TAG, "setMessage view : " + view + " - title : " + title);
            if (textView != null) {
                textView.setText(title);
            } else {
                Logger.error(TAG, "Textview not found");
            }
        } else Logger.error(TAG, "view and dialog null");
    }

    public void setTitle(int res) {
        if (view != null) {
            TextView textView = view.findViewById(androidx.media.R.id.title);
            Logger.debug(TAG, "setMessage view : " + view + " - title : " + res);
            if (textView != null) {
                textView.setText(res);
            } else Logger.error(TAG, "Textview not found");
        } else Logger.error(TAG, "view and dialog null");
    }


    public void setCancelable(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        } else Logger.error(TAG, "dialog null");
    }

    public void show() {
        Logger.debug(TAG, "show");
        if (dialog != null) {
            dialog.show();
        } else Logger.error(TAG, "dialog null");
    }

    public void hide() {
        Logger.debug(TAG, "hide");
        if (dialog != null) {
            // hide only makes the window invisible, and show() can display the same dialog again;
            // dismiss below removes it.
            dialog.hide();
        } else Logger.error(TAG, "dialog null");
    }

    public void dismiss() {
        Logger.debug(TAG, "dismiss");
        if (dialog != null) {
            dialog.dismiss();
        } else Logger.error(TAG, "dialog null");
    }


}
