/*
 * Lets the user sign in on a web authorization page and returns the PIN code that page shows to
 * the activity that launched this one. onCreate loads the "auth_url" extra in a WebView with
 * JavaScript on. After each page loads, a script passes the oauth_pin element's markup to
 * PinCodeBridge. The bridge extracts the code with extractText, stores it as "pin_code" and ends
 * the activity with RESULT_OK or RESULT_CANCELED.
 */
package com.selneria.jetaudio.utils.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selneria.jetaudio.R;
import com.selneria.jetaudio.MediaUtils;

public class JTwitterLogin extends Activity {

	public Intent resultIntent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The launching intent is reused as the result, so the caller gets its own extras back
		// plus "pin_code".
		resultIntent = getIntent();
		String url = resultIntent.getStringExtra("auth_url");
		if (TextUtils.isEmpty(url))
		{
			setResult(RESULT_CANCELED, resultIntent);
			finish();
			return;
		}

		setContentView(R.layout.twitter_login);

		MediaUtils.setActivityActive(this, true);

		if (!TextUtils.isEmpty(url))
		{
			WebView web_view = (WebView)findViewById(R.id.webView);
			web_view.getSettings().setJavaScriptEnabled(true);
			// Exposed to page scripts as window.PINCODE, the name the onPageFinished script calls.
			web_view.addJavascriptInterface(new PinCodeBridge(), "PINCODE");
			web_view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Pass the page's PIN element to the bridge
					view.loadUrl("javascript:window.PINCODE.getPinCode(document.getElementById('oauth_pin').innerHTML);");
				}
			} );
			web_view.loadUrl(url);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		MediaUtils.setActivityActive(this, false);
	}

	/**
	 * Returns the text between the first begin_tag and the next end_tag, or null when begin_tag is
	 * absent or anything throws. For example "<code>1234</code>" splits into "" and "1234</code>",
	 * then "1234". Both tags are used as regular expressions by split.
	 */
	public final String extractText(String input, String begin_tag, String end_tag)
	{
		try
		{
			String[] split = input.split(begin_tag);
			if ((split != null) && (split.length > 1))
			{
				split = split[1].split(end_tag);
				if ((split != null) && (split.length > 0))
				{
					return split[0];
				}
			}
		}
		catch (Exception ex) {}
		return null;
	}

	public class PinCodeBridge {
		/**
		 * Called from page JavaScript, not the UI thread; any page holding an oauth_pin element
		 * ends the activity, even with empty markup.
		 */
		@JavascriptInterface
		public void getPinCode(String pin) {
			if (!TextUtils.isEmpty(pin))
			{
				pin = extractText(pin, "<code>", "</code>");
				resultIntent.putExtra("pin_code", pin);
			}

			// Checked again because extractText returns null when the <code> tags are missing.
			if (!TextUtils.isEmpty(pin))
				setResult(RESULT_OK, resultIntent);
			else
				setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}
}
