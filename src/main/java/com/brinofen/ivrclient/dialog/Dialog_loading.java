/*
 * Shows a loading dialog holding an indeterminate progress bar and, on dismiss, releases that view
 * tree in a task posted through HBaseApp.post2UIRunnable. If inflation fails, the error is logged
 * and the dialog has no content, leaving both fields null.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

public class Dialog_loading extends Dialog {
    private ViewGroup viewGroup;
    private ProgressBar progressBar;

    public Dialog_loading(Context context, int theme) {
        super(context, theme);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewGroup = (ViewGroup) inflater.inflate(R.layout.view_loading, null);
            progressBar = (ProgressBar) viewGroup.findViewById(R.id.load_progress);
            this.setContentView(viewGroup,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (InflateException e) {
            LogUtil.e("Dialog_loading", "");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cleanup runs after the dismiss. Its null checks cover a failed inflation and a
        // second dismiss whose task finds the tree already released. Clearing the drawable's
        // callback detaches the spinner drawable from the progress bar.
        HBaseApp.post2UIRunnable(new Runnable() {
            @Override
            public void run() {
                if (viewGroup != null) {

                    if (progressBar != null) {
                        progressBar.getIndeterminateDrawable().setCallback(null);
                    }
                    viewGroup.removeAllViews();
                    progressBar = null;
                    viewGroup = null;
                }
            }
        });

    }
}
