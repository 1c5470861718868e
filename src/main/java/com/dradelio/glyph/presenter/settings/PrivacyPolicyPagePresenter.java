/*
 * Shows the privacy policy from a bundled raw HTML resource in a WebView set to single-column
 * layout with the vertical scroll bar hidden.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;

public class PrivacyPolicyPagePresenter extends PagePresenter implements HasTitle {
	
	//
	// Private data members.
	//
	
	@UiField
	private WebView webView;
	
	//
	// Construction.
	//
	
	public PrivacyPolicyPagePresenter(Context context) {

        // Reuses the legal page layout, which is why the bound field is also named webView.
        super(context, R.layout.page_settings_legal);
        
        // SINGLE_COLUMN asks the WebView to lay content out to fit the screen width instead of
        // requiring sideways scrolling.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        loadWebView();
	}


	@Override
	public String getTitle() {
		return getString(R.string.settings_privacyPolicy);
	}

	
	//
	// Private methods.
	//
	
	private void loadWebView() {
		
		webView.setVerticalScrollBarEnabled(false);
		webView.loadUrl("file:///android_res/raw/privacy_policy.html");
	}

	
}
