/*
 * Builds a non-cancelable alert from a custom layout with a title, a message and up to two
 * buttons, and returns it unshown, so the caller must call show. The click listeners are plain
 * view listeners put on the buttons, so they must dismiss the dialog themselves.
 */
package com.renvavik.citylinemobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavik.citylinemobile.R;

public class DialogUtils {
    public static AlertDialog createCustomAlertDialog(Context context, String title, String message,
                                                      String positiveText, final View.OnClickListener positiveListener,
                                                      String negativeText, final View.OnClickListener negativeListener) {
        final AlertDialog alertDialog;
        View customDialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_2_btn, null);

        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout linearBtnContainer = customDialogView.findViewById(R.id.alert_buttons_container);
        final Button positiveBtn = customDialogView.findViewById(R.id.alert_positive_button);
        final Button negativeBtn = customDialogView.findViewById(R.id.alert_negative_button);

        // A button is made visible and wired only when its listener is given; otherwise it keeps
        // its layout visibility, and a null text keeps the layout's label.
        if (positiveListener != null) {
            positiveBtn.setVisibility(View.VISIBLE);
            if (positiveText != null) {
                positiveBtn.setText(positiveText);
            }
            positiveBtn.setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            negativeBtn.setVisibility(View.VISIBLE);
            if (negativeText != null) {
                negativeBtn.setText(negativeText);
            }
            negativeBtn.setOnClickListener(negativeListener);
        }

        TextView alertDialogTitle = customDialogView.findViewById(R.id.alert_dialog_title);
        alertDialogTitle.setText(title);
        TextView alertDialogContent = customDialogView.findViewById(R.id.alert_dialog_content);
        alertDialogContent.setText(message);

        int max_button_text_length = context.getResources().getInteger(R.integer.max_button_text_length);
        // Stacking needs both texts; with a limit of 10, texts of 6 and 17 characters put the
        // buttons in a vertical column.
        if (positiveText != null && negativeText != null && (positiveText.length() > max_button_text_length || negativeText.length() > max_button_text_length)) {
            linearBtnContainer.setOrientation(LinearLayout.VERTICAL);
        }

        alertDialog.setView(customDialogView);
        // Back press and outside taps do not close it, so the button listeners are the only way
        // the dialog offers to close.
        alertDialog.setCancelable(false);

        return alertDialog;
    }
}
