/*
 * Holds a title and a detail string for one list row and writes them into the row's two TextViews
 * when initView runs. Each setter takes either literal text or a string resource id, which
 * getString resolves at call time, so values set after initView do not reach the view.
 */
package com.dradelio.libdroid.presenter.listitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class DetailListItemPresenter extends ItemPresenter {
    
    private String title;
    private String detail;
    
    public DetailListItemPresenter(Context context) {
        super(context, R.layout.list_item_detail);
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setTitle(int resId) {
        this.title = getString(resId);
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    public void setDetail(int resId) {
        this.detail = getString(resId);
    }

    /**
     * The views are found by tag, not id, so the layout must tag its TextViews "title" and
     * "detail".
     */
    @Override
    protected void initView(View view) {
        ((TextView)view.findViewWithTag("title")).setText(title);
        ((TextView)view.findViewWithTag("detail")).setText(detail);
    }
}
