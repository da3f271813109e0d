package com.dorsanex.coloring;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's ShadowViewAnimator keeps the displayed child in a field of its own, so
 * ViewSwitcher.getNextView (which reads ViewAnimator's) always answers child 1 and a TextSwitcher
 * hides the text it was just given. This shadow lets ViewAnimator's own code run.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimatorFix extends ShadowViewGroup {
}
