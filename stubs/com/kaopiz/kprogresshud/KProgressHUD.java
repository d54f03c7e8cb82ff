/*
 * Small working replacement for the KProgressHUD library (not served by a registry here): a
 * dialog with a determinate progress, its percentage and a label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        PIE_DETERMINATE
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView percentage;
    private final TextView label;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        percentage = new TextView(context);
        label = new TextView(context);
        percentage.setTextColor(Color.WHITE);
        label.setTextColor(Color.WHITE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(progressBar, new LinearLayout.LayoutParams(padding * 6, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(percentage);
        layout.addView(label);
        dialog.setContentView(layout);
        setProgress(0);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is ignored in this stub and a horizontal bar is always shown, unlike KProgressHUD,
     * which draws a pie for PIE_DETERMINATE.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentage.setText(progress * 100 / Math.max(progressBar.getMax(), 1) + "%");
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
