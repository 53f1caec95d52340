/*
 * Shows an indeterminate, cancelable progress dialog while a WebView loads a page: onPageStarted
 * closes any dialog still held and shows a new one, and onPageFinished closes it and clears the
 * field, so only one dialog is held at a time.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    
    private ProgressDialog progressDialog = null;
    
    private void disimissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {}
        progressDialog = null;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressDialog != null) {
            disimissDialog();
        }
    }
}
