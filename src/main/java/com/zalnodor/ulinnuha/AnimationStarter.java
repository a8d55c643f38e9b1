/*
 * Runnable that starts a stored animation on a view it holds only weakly, so a pending post does
 * not keep the view alive. It skips views that were collected or are GONE.
 */
package com.zalnodor.ulinnuha;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation)
    {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = this.viewRef.get();
        if (view != null && animation != null && view.getVisibility() != View.GONE) view.startAnimation(animation);
    }
}
