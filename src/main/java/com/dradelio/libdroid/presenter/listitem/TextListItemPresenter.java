/*
 * Holds one string for a list row and puts it into the layout's TextView tagged "text" when
 * initView runs. A resource id passed to setText is resolved at once via getString.
 */
package com.dradelio.libdroid.presenter.listitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class TextListItemPresenter extends ItemPresenter {
    
    private String text;
    
    public TextListItemPresenter(Context context) {
        super(context, R.layout.list_item_text);
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public void setText(int resId) {
        this.text = getString(resId);
    }

    @Override
    protected void initView(View view) {
        ((TextView)view.findViewWithTag("text")).setText(text);
    }
}
