/*
 * Adapts an ItemPresenter to the Presenter type. It passes the presenter's view to the Presenter
 * constructor and forwards getView(convertView, pos), so PresenterListAdapter can hold it as a
 * header or footer.
 */
package com.dradelio.libdroid.widget.listview;

import android.view.View;

import com.dradelio.libdroid.presenter.ItemPresenter;
import com.dradelio.libdroid.presenter.Presenter;

public class ItemPresenterWrapper extends Presenter {

	private final ItemPresenter itemPresenter;

	public ItemPresenterWrapper(ItemPresenter itemPresenter) {
		super(itemPresenter.getView());
		this.itemPresenter = itemPresenter;
	}

	public View getView(View convertView, int pos) {
		return itemPresenter.getView(convertView, pos);
	}


}
