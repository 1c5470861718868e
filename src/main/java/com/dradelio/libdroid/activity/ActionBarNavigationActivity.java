package com.dradelio.libdroid.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libdroid.widget.listener.OnPageChangedListener;

/**
 * Base class for navigation activities that keep the action bar in sync with the current page
 */
public abstract class ActionBarNavigationActivity extends NavigationActivity implements OnPageChangedListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		// The listener is set before NavigationActivity.onStart shows the first page, so the
		// action bar is updated for that page too.
		this.setOnPageChangedListener(this);

		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;

			default:
				break;
		}

		// Home is handled locally; other items go to the superclass.
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageChanged(int newPageIndex, PagePresenter newPagePresenter)
	{
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			// Update the action bar's up button
			boolean canGoBack = this.canGoBackAtIndex(newPageIndex);
			actionBar.setDisplayHomeAsUpEnabled(canGoBack);
			actionBar.setHomeButtonEnabled(canGoBack);

			// Update the title
			if (newPagePresenter instanceof HasTitle)
			{
				actionBar.setTitle(((HasTitle)newPagePresenter).getTitle());
			}
			else
			{
				actionBar.setTitle(this.getTitle());
			}
		}

		// The menu is rebuilt so the new page can add its own options.
		this.invalidateOptionsMenu();
	}

	/**
	 * Tells whether the page at this index allows going back, which decides the Up button.
	 */
	protected abstract boolean canGoBackAtIndex(int newPageIndex);
}
