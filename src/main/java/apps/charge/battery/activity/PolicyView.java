/*
 * Shows a web page in a WebView with JavaScript enabled and covers it with a progress dialog until
 * loading ends; a load error closes the screen.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apps.charge.battery.R;

public class PolicyView extends Activity {
	private WebView webView;
	private ProgressDialog loadingDialog; 
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.policy_activity);
		
		webView = (WebView) findViewById(R.id.policy_view);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Shown before loading starts; the client below dismisses it when the page finishes or an
		// error occurs.
		loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.about_us_privacy_policy), "Loading...");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can run more than once, so the dialog is dismissed only while it
				// is still showing.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// On an error the activity ends instead of staying on the failed page.
				finish();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps followed links inside this WebView; returning true stops the system from
				// handling the link elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("https://privacy-policy.example/policy");
	}
}
