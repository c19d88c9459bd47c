/*
 * WebView that turns on JavaScript, DOM storage and geolocation and switches caching off, so every
 * page loads from the network. The one- and two-argument constructors hand off to the
 * three-argument one. That one applies these settings and installs a WebViewClient, so links open
 * inside this view rather than in an external browser.
 */
package www.situne.cn.militarygamesscore_man.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewWithCache extends WebView {

	private WebSettings mWebSettings;
	private WebViewClient mClient;

	public WebViewWithCache(Context context) {
		this(context, null);
	}

	public WebViewWithCache(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public WebViewWithCache(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initSetting();

		mClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		};

		setWebViewClient(mClient);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		mWebSettings = getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setGeolocationEnabled(true);

		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public void goBack() {
		// A hidden or gone view ignores goBack, so its page history stays unchanged.
		if (getVisibility() == View.VISIBLE) {
			super.goBack();
		}
	}
}
