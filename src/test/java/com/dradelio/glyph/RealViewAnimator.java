package com.dradelio.glyph;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow switches pages without their slide animations, whose end
 * the app's page navigation waits for; with this shadow (named in robolectric.properties) the
 * real ViewAnimator runs them, and they end as the clock moves on.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
