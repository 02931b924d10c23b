/*
 * Steers navigation inside the board web view and shows a blocking loading dialog while pages
 * load. Links with the lolguide scheme act as in-page commands, links to the guide server host are
 * reloaded in the same view with locale and uuid parameters added when absent, and any other link
 * goes to AppHelper.openUrl. One ProgressDialog is created on the first page start and reused,
 * shown on each start and dismissed on finish or error.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

public class BoardWebViewClient extends WebViewClient {

    final BoardViewActivity activity;

    ProgressDialog progressDialog = null;

    public BoardWebViewClient(BoardViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Only the backAndReload host is acted on; other lolguide links are consumed and ignored.
        if("lolguide".equals(uri.getScheme())) {
            // 뒤로가기 -> 새로고침
            if("backAndReload".equals(uri.getHost())) {
                view.clearCache(true);
                view.goBack();
            }
        } else if(Uri.parse("http://guide-server.example").getHost().equals(uri.getHost())) {
            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
            if(!urlQuerySanitizer.hasParameter("locale")) {
                // Picks the separator by whether a query exists, so page?id=3 becomes
                // page?id=3&locale= followed by activity.locale.
                url = url.contains("?") ? url+"&" : url+"?";
                url = url+"locale="+activity.locale;
            }
            if(!urlQuerySanitizer.hasParameter("uuid")) {
                // Always uses &, relying on the locale step, so a bare page becomes
                // page?locale=<locale>&uuid=<uuid>.
                url = url+"&uuid="+AppHelper.getStatisticsUuid(activity.context);
            }
            view.loadUrl(url);
        } else {
            AppHelper.openUrl(activity.context, url);
        }
        // Returning true in every branch stops the WebView from loading the original URL itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 프로그레스바
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity.context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.context.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Expects onPageStarted to have run first, since progressDialog is null until then.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPageFinished(view, url);
    }
}
