/*
 * Shows the terms and conditions by loading a bundled raw HTML resource into a WebView, with the
 * vertical scroll bar hidden.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.webkit.WebView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;

public class LegalPagePresenter extends PagePresenter implements HasTitle {

	//
	// Private data members.
	//

	@UiField
	private WebView webView;

	//
	// Construction.
	//

	public LegalPagePresenter(Context context) {

		super(context, R.layout.page_settings_legal);

		loadWebView();
	}


	//
	// HasTitle overrides
	//

	@Override
	public String getTitle() {
		return getString(R.string.settings_termsConditions);
	}
	
	//
	// Private methods.
	//
	
	private void loadWebView() {
		
		webView.setVerticalScrollBarEnabled(false);
		webView.loadUrl("file:///android_res/raw/terms_conditions.html");
	}
}
