/*
 * Shows a titled diagnostic page built from the page_test_setipd layout; the class adds no
 * listeners, events or requests beyond what PagePresenter provides.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.content.Context;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.trait.HasTitle;

public class TestSetIpdPagePresenter
        extends PagePresenter
        implements HasTitle
{
    public static final String TITLE = "Set Glyph IPD Test";

    public TestSetIpdPagePresenter(Context context)
    {
        super(context, R.layout.page_test_setipd);
    }

    @Override
    public String getTitle()
    {
        return TITLE;
    }
}
