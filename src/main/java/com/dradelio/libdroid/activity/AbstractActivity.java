package com.dradelio.libdroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dradelio.libdroid.controller.Controller;
import com.dradelio.libdroid.controller.MenuOptionController;
import com.dradelio.libdroid.tools.CollectionUtils;

import java.util.ArrayList;

/**
 * Base activity that forwards lifecycle, result and menu events to attached controllers, in the
 * order they were attached.
 */
public abstract class AbstractActivity extends AppCompatActivity
{
	/**
	 * Stays null until the first controller is attached, which is why every use checks for empty
	 * first.
	 */
	private ArrayList<Controller> controllers;

	@Override
	protected void onResume()
	{
		super.onResume();

		// Call onResume in its attached controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				// Controllers resume after the activity, but are paused, started, stopped and
				// destroyed before it.
				controller.onResume();
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Call onPause in its attached controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				controller.onPause();
			}
		}

		super.onPause();
	}

	@Override
	protected void onStart()
	{
		// Call onStart in its attached controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				controller.onStart();
			}
		}

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// Call onStop in its attached controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				controller.onStop();
			}
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Call onDestroy in its attached controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				controller.onDestroy();
			}

			// Detach all controllers
			this.controllers.clear();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Supply the result data to the active controllers
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				if (controller instanceof ActivityResultObserver)
				{
					( (ActivityResultObserver)controller ).onActivityResult(requestCode, resultCode, data);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from scratch on every prepare, so items are added here rather than
		// in onCreateOptionsMenu.
		menu.clear();

		// Allow attached controllers to add their items
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				if (controller instanceof MenuOptionController)
				{
					( (MenuOptionController)controller ).addMenuOptions(menu);
				}
			}
		}

		// Invoke menu option
		this.addMenuOptions(menu);

		// Special functionality: Method is overridden "final"
		// to return a boolean without the override having
		// to do it
		return menu.hasVisibleItems();
	}

	// Hook for the concrete activity to add its menu options
	public void addMenuOptions(Menu menu)
	{
	}

	// Attach a new controller
	public Controller attachController(Controller controller)
	{
		// The list is created on the first attach; the same controller can be attached twice and
		// will then get every event twice.
		if (this.controllers == null)
		{
			this.controllers = new ArrayList<Controller>();
		}

		this.controllers.add(controller);

		return controller;
	}

	public void detachController(Controller controller)
	{
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			this.controllers.remove(controller);
		}
	}

	// Helper method for getting a controller
	public <T extends Controller> T getController(Class<T> controllerClass)
	{
		// Returns the first attached controller of that type, or null if there is none.
		if (!CollectionUtils.isEmpty(this.controllers))
		{
			for (Controller controller : this.controllers)
			{
				if (controllerClass.isInstance(controller))
				{
					return controllerClass.cast(controller);
				}
			}
		}

		return null;
	}

	public void hideKeyboard()
	{
		View view = this.getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public Activity getRootActivity()
	{
		return getRootActivity(this);
	}

	public static Activity getRootActivity(Activity currentActivity)
	{
		// Walks up the parent chain, as in embedded activities, to the topmost activity.
		while (currentActivity.getParent() != null)
		{
			currentActivity = currentActivity.getParent();
		}

		return currentActivity;
	}

	/**
	 * Returns null for any context that is not an Activity.
	 */
	public static Activity getRootActivity(Context currentContext)
	{
		if (currentContext instanceof Activity)
		{
			Activity currentActivity = (Activity)currentContext;

			while (currentActivity.getParent() != null)
			{
				currentActivity = currentActivity.getParent();
			}

			return currentActivity;
		}

		return null;
	}
}
