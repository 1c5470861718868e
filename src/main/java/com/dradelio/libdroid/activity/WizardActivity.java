/*
 * Navigation activity that keeps a wizard bar, found by the id wizardBar, set to the controller's
 * current page after each show, next or successful back step. It also adds a cancel item to the
 * options menu that finishes the activity.
 */
package com.dradelio.libdroid.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.widget.AbstractWizardBar;

public abstract class WizardActivity extends NavigationActivity
{
	private AbstractWizardBar wizardBar;

	@Override
	public void showPage(int pageIndex)
	{
		super.showPage(pageIndex);
		this.updateWizardBarPage();
	}

	@Override
	public void showNextPage()
	{
		super.showNextPage();
		this.updateWizardBarPage();
	}

	public void exitWizard()
	{
		this.exit();
	}

	@Override
	public boolean showPreviousPage()
	{
		boolean result = false;
		// The bar changes only when a previous page was actually shown. A false result lets
		// onBackPressed finish the activity.
		if (super.showPreviousPage())
		{
			this.updateWizardBarPage();
			result = true;
		}

		return result;
	}

	private void updateWizardBarPage()
	{
		if (this.wizardBar == null)
		{
			// Looked up on the first update. If the layout has no such view, the lookup repeats on
			// every update and the bar is skipped.
			this.setWizardBar(R.id.wizardBar);
		}

		if (this.wizardBar != null && this.getNavController() != null)
		{
			this.wizardBar.setPage(this.getNavController().getCurrentPage());
		}
	}

	private void setWizardBar(int wizardBarId)
	{
		this.wizardBar = (AbstractWizardBar)this.findViewById(wizardBarId);
	}

	@Override
	public void addMenuOptions(Menu menu)
	{
		MenuItem item = menu.add(R.string.wizard_cancel);
		item.setIcon(android.R.drawable.ic_menu_revert);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				// Goes through NavigationActivity.finish, so the controller is paused and told to
				// exit before the activity closes.
				WizardActivity.this.finish();
				return true;
			}
		});

		// The cancel item is added before the current page's own items, which the
		// NavigationActivity hook adds.
		super.addMenuOptions(menu);
	}
}
