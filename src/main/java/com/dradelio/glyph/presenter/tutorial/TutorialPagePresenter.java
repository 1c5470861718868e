/*
 * A tutorial page that shows a text and an image decoded to the measured height of its ImageView.
 * The height is known only after the first pre-draw, and decoding needs both that height and the
 * page being on display. setupImage is therefore called from the pre-draw listener, aboutToEnter
 * and onResume, and whichever call comes last does the decode. On pause, the bitmap is released
 * after a delay into TutorialBitmapCache for later decodes.
 */
package com.dradelio.glyph.presenter.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;

public class TutorialPagePresenter
	extends PagePresenter
{
	@UiField private TextView txtText;
	@UiField private ImageView imgPicture;

	private Bitmap bitmap;

	private final Handler handler = new Handler();

	private int imageResId;
	/**
	 * Zero until the first pre-draw measures the image view. setupImage does nothing while it is
	 * zero.
	 */
	private int imageHeight = 0;
	private boolean currentlyOnDisplay = false;

	public TutorialPagePresenter(Context context, int textResId, int imageResId)
	{
		this(context, textResId, imageResId, null);
	}

	public TutorialPagePresenter(final Context context, int textResId, final int imageResId, Integer title)
	{
		super(context, R.layout.page_tutorial);

		this.txtText.setText(textResId);
		this.imageResId = imageResId;

		this.imgPicture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// The listener removes itself at once, so the height is captured only on the first
				// draw.
				TutorialPagePresenter.this.imgPicture.getViewTreeObserver().removeOnPreDrawListener(this);
				TutorialPagePresenter.this.imageHeight = TutorialPagePresenter.this.imgPicture.getMeasuredHeight();

				if (TutorialPagePresenter.this.currentlyOnDisplay)
				{
					setupImage();
				}

				// Returning true lets this draw go ahead.
				return true;
			}
		});
	}

	@Override
	public void aboutToEnter()
	{
		super.aboutToEnter();

		this.currentlyOnDisplay = true;
		this.setupImage();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.currentlyOnDisplay = true;
		this.setupImage();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		this.currentlyOnDisplay = false;

		this.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// A page shown again within the delay keeps its bitmap, since setupImage does not
				// decode while one is held.
				if (TutorialPagePresenter.this.currentlyOnDisplay)
				{
					return;
				}
				// The bitmap is detached from the view before it goes to the pool, so the view
				// does not keep drawing a bitmap that a later decode may reuse.
				TutorialPagePresenter.this.imgPicture.setImageBitmap(null);
				TutorialBitmapCache.recycle(TutorialPagePresenter.this.bitmap);
				TutorialPagePresenter.this.bitmap = null;
			}
		}, 200);
	}

	private void setupImage()
	{
		// A held bitmap is kept as is, so repeated enter and resume calls decode at most once
		// until onPause releases it.
		if ((this.bitmap == null) && (this.imageHeight > 0))
		{
			this.bitmap = decodeBitmap(this.getResources(), this.imageResId, 26, this.imageHeight);
			this.imgPicture.setImageBitmap(this.bitmap);
		}
	}

	private static Bitmap decodeBitmap(Resources res, int resId, int targetWidth, int targetHeight)
	{
		int scaleFactor;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int width = options.outWidth;
		int height = options.outHeight;

		if ((targetWidth > 0) && (targetHeight > 0))
		{
			// Integer division: a 1040×780 image with targets 26 and 300 gives min(40, 2) = 2, so
			// it decodes at 520×390. If the image is smaller than a target, the factor is 0.
			scaleFactor = Math.min(width / targetWidth, height / targetHeight);
		}
		else if (targetWidth > 0)
		{
			scaleFactor = width / targetWidth;
		}
		else if (targetHeight > 0)
		{
			scaleFactor = height / targetHeight;
		}
		else
		{
			scaleFactor = 0;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		// Pool lookup needs outWidth, outHeight and inSampleSize, so it comes after the bounds
		// pass and after the sample size is set.
		TutorialBitmapCache.setupBitmapOptions(options);

		Bitmap tempBitmap = BitmapFactory.decodeResource(res, resId, options);
		float aspectRatio = (float)tempBitmap.getWidth() / (float)tempBitmap.getHeight();

		// The result keeps the decoded aspect ratio at exactly targetHeight. For 520×390 scaled to
		// height 300, the width is (int)(300·1.3333) = 400. The intermediate bitmap is then
		// recycled and not pooled.
		Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, (int)(targetHeight * aspectRatio), targetHeight, true);
		tempBitmap.recycle();
		return bitmap;
	}
}
