/*
 * Shows the intro page and, when its link text is tapped, sends a view intent for the support
 * address so that another app can open it.
 */
package com.dradelio.glyph.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;

/**
 * Intro page, with a link to the setup support site.
 * 
 *
 */
public class IntroPagePresenter extends PagePresenter implements View.OnClickListener {
	
	/**
	 * Parsed into a Uri only when the link is clicked, not when the page is built.
	 */
	private static final String LINK = "https://www.company.example/set-up-support";
	
	@UiField private TextView txtLink;
	
	/**
	 * Constructor.
	 * @param context Android context.
	 */
	public IntroPagePresenter(Context context) {
		
		super(context, R.layout.page_intro);
		
		this.txtLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The identity check ignores clicks from any view other than the link.
		if(v == this.txtLink) {
			onLinkClicked();
		}
	}

	private void onLinkClicked() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(LINK));
		// ACTION_VIEW with this Uri leaves the choice of which app opens it to the system.
		startActivity(i);
	}
}
