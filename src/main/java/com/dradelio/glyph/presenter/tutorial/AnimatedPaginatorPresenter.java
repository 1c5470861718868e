/*
 * A four-button tab strip with a bordered frame that slides under the selected button. Clicks are
 * only forwarded to Callback; selection and frame movement come from outside through
 * onIndexChanged, which maps a page index to a button slot. The frame is built once, after the
 * first global layout when button widths are known, as a spacer view followed by the frame inside
 * lytOverlayThin. Moving the frame animates the spacer's width, which pushes the frame sideways.
 */
package com.dradelio.glyph.presenter.tutorial;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.Presenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.DpVisitor;

public class AnimatedPaginatorPresenter
	extends Presenter
	implements View.OnClickListener
{

	@UiField private Button btn1;
	@UiField private Button btn2;
	@UiField private Button btn3;
	@UiField private Button btn4;
	
	@UiField private LinearLayout lytOverlayThin;
	
	private Callback callback;
	private FrameLayout frmOverlay;
	/**
	 * Slot the frame currently sits under, from 0 to 3. The next animation starts from this slot.
	 */
	private int lastPosition = 0;
	/**
	 * Non-null placeholder until onButtonsDrawn replaces it with the spacer that is actually added
	 * to lytOverlayThin.
	 */
	private View spacer = new View(this.getContext());
	/**
	 * The global layout listener stays registered and fires on every layout pass. This flag makes
	 * only the first call build the overlay, so views are never added twice.
	 */
	private boolean overlayDrawn;
	
	public AnimatedPaginatorPresenter(Context context, Callback callback)
	{
		super(context, R.layout.presenter_animated_paginator);
		this.callback = callback;
		this.overlayDrawn = false;
		
		this.setBold(this.btn1);
		this.setBold(this.btn2);
		this.setBold(this.btn3);
		this.setBold(this.btn4);
		
		this.btn1.setOnClickListener(this);
		this.btn2.setOnClickListener(this);
		this.btn3.setOnClickListener(this);
		this.btn4.setOnClickListener(this);
		
		this.btn1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (!AnimatedPaginatorPresenter.this.overlayDrawn)
				{
					AnimatedPaginatorPresenter.this.overlayDrawn = true;
					AnimatedPaginatorPresenter.this.onButtonsDrawn();
				}
			}
		});
		
		this.btn1.setSelected(true);
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.btn1)
		{
			this.callback.onButton1Clicked();
		}
		else if (view == this.btn2)
		{
			this.callback.onButton2Clicked();
		}
		else if (view == this.btn3)
		{
			this.callback.onButton3Clicked();
		}
		else if (view == this.btn4)
		{
			this.callback.onButton4Clicked();
		}
	}
	
	private void selectButton(View view)
	{
		this.btn1.setSelected(this.btn1 == view);
		this.btn2.setSelected(this.btn2 == view);
		this.btn3.setSelected(this.btn3 == view);
		this.btn4.setSelected(this.btn4 == view);
	}
	
	private void onButtonsDrawn()
	{
		// The frame takes btn1's measured width, which is also the step width setOverlayPosition
		// uses for every slot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.btn1.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		
		// The spacer starts at zero width, so the frame first sits under the first button.
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		this.spacer = new View(this.getContext());
		this.spacer.setLayoutParams(spacerParams);
		
		this.frmOverlay = new FrameLayout(this.getContext());
		this.frmOverlay.setBackgroundResource(R.drawable.animated_paginator_border_normal);
		this.frmOverlay.setLayoutParams(params);
		
		this.lytOverlayThin.setVisibility(View.VISIBLE);
		this.lytOverlayThin.addView(spacer);
		this.lytOverlayThin.addView(this.frmOverlay);
	}
	
	public void setOverlayPosition(int position)
	{
		// Each slot is one button width plus 4 dp of gap. Example: with btn1 100 px wide and 4 dp
		// equal to 8 px, going from slot 1 to slot 3 animates the spacer from 108 to 324 px.
		int oldMarginLeft = (DpVisitor.toPixels(4) + this.btn1.getWidth()) * lastPosition;
		int newMarginLeft = (DpVisitor.toPixels(4) + this.btn1.getWidth()) * position;

		this.animate(oldMarginLeft, newMarginLeft);
		
		// Stored once the animation has started, so the next move begins from this target.
		this.lastPosition = position;
	}
	
	private void animate(int oldMargin, int newMargin)
	{
		WidthAnimation animation = new WidthAnimation(this.spacer, oldMargin, newMargin);
		animation.setDuration(175);
		this.spacer.startAnimation(animation); 
	}
	
	/**
	 * Index ranges map to slots: up to 3 to the first (negatives included), 4 to 13 to the second,
	 * 14 to 21 to the third, and 22 or more to the fourth. Example: index 13 selects btn2 and slot
	 * 1.
	 */
	public void onIndexChanged(int index)
	{
		if (index <= 3)
		{
			this.selectButton(this.btn1);
			this.setOverlayPosition(0);
		}
		else if (index <= 13)
		{
			this.selectButton(this.btn2);
			this.setOverlayPosition(1);
		}
		else if (index <= 21)
		{
			this.selectButton(this.btn3);
			this.setOverlayPosition(2);
		}
		else
		{
			this.selectButton(this.btn4);
			this.setOverlayPosition(3);
		}
	}
	
	/**
	 * Loads the font from assets on every call, so the constructor creates four Typeface objects.
	 */
	private void setBold(Button btn)
	{
		Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/agenda_medium.ttf");
		btn.setTypeface(font);
	}
	
	/**
	 * Moves a view's layout width linearly from oldWidth toward newWidth as interpolatedTime runs
	 * from 0 to 1. Halfway through 108 to 324 the width is 216. willChangeBounds returns true
	 * because the layout size changes.
	 */
	private class WidthAnimation
		extends Animation
	{
		private final View view;
		private final int oldWidth;
	  private final float delta;
	   
	   public WidthAnimation(View view, int oldWidth, int newWidth)
	   {
	       this.view = view;
	       this.oldWidth = oldWidth;
	       this.delta = newWidth - oldWidth;  
	   }

	   @Override
	   protected void applyTransformation(float interpolatedTime, Transformation t)
	   {
	       view.getLayoutParams().width = (int) (oldWidth + delta * interpolatedTime);
	       // Setting the LayoutParams width alone does not remeasure the view, so a layout pass is
	       // requested on each frame.
	       view.requestLayout();
	   }

	   @Override
	   public boolean willChangeBounds()
	   {
	       return true;
	   }
	}

	public interface Callback
	{
		public void onButton1Clicked();

		public void onButton2Clicked();

		public void onButton3Clicked();

		public void onButton4Clicked();
	}
}
