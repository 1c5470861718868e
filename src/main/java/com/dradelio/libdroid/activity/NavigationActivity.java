/*
 * Activity base that routes page navigation to a NavigationController built over the view with id
 * pageContainer. Only getNavController creates that controller. Calls that check the field for
 * null, such as showPage, do nothing until something has created it. onStart shows page 0 once,
 * and resume and pause are forwarded to the controller after that. finish and onDestroy pause the
 * controller, tell it to exit and drop it. A back press steps back one page and finishes the
 * activity when it cannot.
 */
package com.dradelio.libdroid.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.trait.HasNavigation;
import com.dradelio.libdroid.widget.NavigationController;
import com.dradelio.libdroid.widget.listener.OnPageChangedListener;

public abstract class NavigationActivity extends AbstractActivity implements HasNavigation
{
	/**
	 * Null until getNavController first runs, and set back to null by finish and onDestroy.
	 */
	private NavigationController navController;
	/**
	 * Set by the first onStart so that page 0 is requested only once per instance. It also gates
	 * the resume and pause forwarding.
	 */
	private boolean started = false;

	public NavigationController getNavController()
	{
		if (this.navController == null)
		{
			// Looks the container up again whenever the controller is missing, including after
			// finish or onDestroy cleared it.
			this.setContainer(R.id.pageContainer);
		}

		return this.navController;
	}

	private void setContainer(int containerId)
	{
		this.navController = new NavigationController((View)this.findViewById(containerId));
		if (this.navController == null)
		{
			throw new RuntimeException("YOU ARE DOING SOMETHING VERY WRONG.");
		}
	}

	public boolean isAnimated()
	{
		return this.getNavController().isAnimated();
	}

	public void setAnimated(boolean animated)
	{
		this.getNavController().setAnimated(animated);
	}

	public <T extends PagePresenter> T addPage(T page)
	{
		this.getNavController().addPage(page);
		return page;
	}

	@Override
	public void popToRoot()
	{
		// The root is index 0. Like showPage, this does nothing while the controller does not
		// exist.
		this.showPage(0);
	}

	@Override
	public void popToRootAnimated()
	{
		this.showPageAnimated(0);
	}

	@Override
	public void pushPage(PagePresenter presenter)
	{
		this.getNavController().pushPage(presenter);
	}

	@Override
	public void removePage(PagePresenter presenter)
	{
		this.getNavController().removePage(presenter);
	}

	@Override
	public boolean isCurrentPage(PagePresenter presenter)
	{
		// Compares by identity, not equals. Calling this creates the controller if it is missing.
		return (this.getNavController().getCurrentPresenter() == presenter);
	}

	@Override
	public void resetStackWithPage(PagePresenter presenter)
	{
		// Unlike pushPage and removePage, the reset and show calls never create the controller;
		// they are skipped while it is null.
		if (this.navController != null)
		{
			this.navController.resetStackWithPage(presenter);
		}
	}

	@Override
	public void resetStackWithPageAnimated(PagePresenter presenter)
	{
		if (this.navController != null)
		{
			this.navController.resetStackWithPageAnimated(presenter);
		}
	}

	@Override
	public void showPage(int pageIndex)
	{
		if (this.navController != null)
		{
			this.navController.showPage(pageIndex);
		}
	}

	@Override
	public void showPageAnimated(int pageIndex)
	{
		if (this.navController != null)
		{
			this.navController.showPageAnimated(pageIndex);
		}
	}

	@Override
	public void showNextPage()
	{
		if (this.navController != null)
		{
			this.navController.next();
		}
	}

	@Override
	public boolean showPreviousPage()
	{
		// Returns false when there is no controller or it could not go back. onBackPressed treats
		// false as the signal to finish.
		return (this.navController != null && this.navController.back());
	}

	@Override
	public void onBackPressed()
	{
		if (!this.showPreviousPage())
		{
			this.finish();
		}
	}

	@Override
	public void finish()
	{
		// The controller is paused before aboutToExit. Clearing the field stops onDestroy from
		// repeating this teardown, because it checks for null.
		if (this.navController != null)
		{
			this.navController.onPause();
			this.navController.aboutToExit();
			this.navController = null;
		}

		super.finish();
	}

	@Override
	protected void onStart()
	{
		// Show the first page
		if (!this.started)
		{
			// Runs before super.onStart, so page 0 is requested before the attached controllers
			// get onStart. Without a controller nothing is shown, but started is still set, so a
			// later start does not retry.
			this.showPage(0);

			this.started = true;
		}

		super.onStart();
	}

	@Override
	protected void onResume()
	{
		if (this.navController != null && this.started)
		{
			// The controller resumes before super.onResume, and so before the attached controllers
			// do.
			this.navController.onResume();
		}

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (this.navController != null && this.started)
		{
			// The controller is paused before the attached controllers, which super.onPause
			// pauses.
			this.navController.onPause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (this.navController != null)
		{
			// Same teardown as finish; it is skipped when finish already cleared the controller.
			this.navController.onPause();
			this.navController.aboutToExit();
			this.navController = null;
		}

		super.onDestroy();
	}

	public PagePresenter getPage(int pageIndex)
	{
		// These getters fall back to null or 0 without a controller, so getCurrentPage reports 0
		// even when no page exists.
		return this.navController == null ? null : this.navController.getPage(pageIndex);
	}

	public int getCurrentPage()
	{
		return this.navController == null ? 0 : this.navController.getCurrentPage();
	}

	public void exit()
	{
		this.finish();
	}

	public PagePresenter getCurrentPresenter()
	{
		return this.navController == null ? null : this.navController.getCurrentPresenter();
	}

	public int getNumberOfPages()
	{
		return this.navController == null ? 0 : this.navController.getNumberOfPages();
	}

	public boolean isLastPage()
	{
		// With three pages this is true at index 2. With no controller both getters return 0, so 0
		// == -1 is false.
		return (this.getCurrentPage() == this.getNumberOfPages() - 1);
	}

	public OnPageChangedListener getOnPageChangedListener()
	{
		return this.navController == null ? null : this.navController.getOnPageChangedListener();
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener)
	{
		// Creates the controller if it is missing. A subclass that sets its listener before
		// calling super.onStart therefore has a controller in place when page 0 is shown.
		this.getNavController().setOnPageChangedListener(onPageChangedListener);
	}

	// Propagate the event to the active page
	@Override
	public void addMenuOptions(Menu menu)
	{
		// Runs while the options menu is prepared, after attached controllers add their items.
		// Because it uses getNavController, it also creates a missing controller.
		PagePresenter presenter = this.getNavController().getCurrentPresenter();
		if (presenter != null)
		{
			presenter.addMenuOptions(menu);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The current page gets the result before the attached controllers that
		// super.onActivityResult notifies.
		PagePresenter presenter = this.getCurrentPresenter();
		if (presenter != null)
		{
			presenter.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
