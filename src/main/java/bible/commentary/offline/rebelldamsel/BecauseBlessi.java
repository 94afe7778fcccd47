/*
 * Shows one remote web section in a WebView, chosen by the whoUrl extra, which also picks the
 * action bar title and the analytics screen name. Page loads drive a progress bar, and any load
 * error hides the WebView once the page finishes. JavaScript dialogs are cancelled. Telephone,
 * SMS, map and mail links are handed to other apps instead of loading, and whatsapp links are
 * swallowed. When the device is offline or no section is given, nothing loads and a snackbar is
 * shown.
 */
package bible.commentary.offline.rebelldamsel;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.R;

public class BecauseBlessi extends BaseActivity {
	
	private WebView webView;
	/**
	 * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to decide
	 * whether to hide the WebView.
	 */
	private boolean pageError;

	private TextView titleView;
	/**
	 * Path segment taken from the whoUrl extra; while it is null, no page loads.
	 */
	private String section;
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and leaves the screen only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dwelt_workman);
		final ProgressBar progressBarCustom = findViewById(R.id.omogidCioxz);
		// The bar starts hidden at zero and appears only once a page load starts.
		progressBarCustom.setVisibility(ProgressBar.GONE);
		progressBarCustom.setProgress(0);
		webView = findViewById(R.id.radullYxife);

		appHelper.setupWindow(appContext, getWindow());

		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View midCustomTitleView = LayoutInflater.from(this).inflate(R.layout.unders_moreove, null);
			
			titleView = midCustomTitleView.findViewById(
					R.id.umillionHeath);

			actionBar.setCustomView(midCustomTitleView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Resets the shared back-press counter each time this screen is created.
		AbundaHolines.backPressCount = 0;

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			section = extras.getString("whoUrl");
			if(section!=null){
				// "vid" and "str" select their own titles; any other section keeps the default
				// title.
				int titleRes = R.string.gnvazWmcdt;
				
				switch(section){
				case "vid": titleRes = R.string.jsuburbsHirams; break;
				case "str": titleRes = R.string.vtemptatForehea; break;
				}
				
				if(analytics!=null) analytics.trackScreen(this, section);
				
				titleView.setText(getResources().getString(titleRes));
			}		
		}

		// Uses a hardware layer from KitKat on and a software layer before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		final WebSettings webSettings = webView.getSettings();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Prompts, confirms and alerts are all cancelled and reported as handled, so no
				// JavaScript dialog is ever shown and scripts see the cancel result.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

				result.cancel();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBarCustom.setProgress(newProgress);
			}
		});

		webSettings.setJavaScriptEnabled(true);
		// Scripts may run but cannot open windows on their own, and multiple windows are turned
		// off.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(false);

		webView.setWebViewClient(new WebViewClient() {

			// Any reported load error marks the page as failed until the next page starts.
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				pageError = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the URL; a URL matching none of
				// the schemes below returns false and loads normally.
				boolean handled = false;

				// String.valueOf turns a null url into the text "null", so these prefix checks do
				// not throw.
				if (String.valueOf(url).startsWith("tel:")) {
					Intent calIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					// If no app can handle the intent, the failure is only logged and the URL
					// still counts as handled.
					try {
						startActivity(calIntent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}

					handled = true;
				}

				if (String.valueOf(url).startsWith("sms:") || String.valueOf(url).startsWith("smsto:")) {

					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					try {
						startActivity(smsIntent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}

					handled = true;
				}

				// whatsapp links are claimed without starting anything, so tapping one does
				// nothing.
				if (String.valueOf(url).startsWith("whatsapp:")) {

					handled = true;
				}

				if (url.startsWith(("map:"))) {
					// Drops the four-character map: prefix and uses the rest as a maps query, so
					// map:Paris searches for Paris.
					String geoUri = "http://maps.google.com/maps?q=" + url.substring(4);
					Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));

					try {
						startActivity(geoIntent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}

					handled = true;
				}

				// mailto links become a send intent carrying recipient, subject and body, each
				// empty when absent, offered through a chooser.
				if (MailTo.isMailTo(url)) {
					MailTo mt = MailTo.parse(url);

					String mTo = mt.getTo() != null ? mt.getTo() : "";
					String mSubject = mt.getSubject() != null ? mt.getSubject()
							: "";
					String mBody = mt.getBody() != null ? mt.getBody() : "";

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { mTo });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
					emailIntent.putExtra(Intent.EXTRA_TEXT, mBody);
					// The message/rfc822 type narrows the chooser to apps that handle email.
					emailIntent.setType("message/rfc822");

					try {
						startActivity(Intent.createChooser(emailIntent,
								"Send email using:"));
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}

					handled = true;

				}

				return handled;

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressBarCustom.setVisibility(ProgressBar.GONE);

				// A failed page stays hidden until the next onPageStarted makes the WebView
				// visible again.
				if (pageError) {
					webView.setVisibility(View.INVISIBLE);
				}

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Each new load clears the error flag, shows the WebView and restarts the progress
				// bar from zero.
				pageError = false;
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus();
				progressBarCustom.setProgress(0);
				progressBarCustom.setVisibility(ProgressBar.VISIBLE);

			}

		});

		// Loads the base URL string resource followed by the section and a slash; for section vid
		// the path ends in vid/.
		if (appHelper.isOnline(appContext) && section!=null) {

			webView.loadUrl(appContext.getResources().getString(R.string.tkingdCovered) + section + "/");

		} else {
			appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.ydamascuBetter)),
					"LONG", 0);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the activity itself has been torn down.
		if(webView!=null) webView.destroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up arrow closes the screen instead of stepping back through the WebView history.
	    if (item.getItemId() == android.R.id.home) {
	        finish();
	    }
	    return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused and resumed only while the helper reports the device online.
		if (appHelper.isOnline(appContext) && webView != null) {
			webView.onPause();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (appHelper.isOnline(appContext) && webView != null) {
			webView.onResume();
		}
	}

}
