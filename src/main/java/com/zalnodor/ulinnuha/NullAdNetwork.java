/*
 * Banner network that shows nothing: it reports itself disabled and not ready, has zero width and
 * height, and both show calls return false without using the view or container.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends BannerNetwork
{

    @Override
    public final boolean showBanner(Activity activity, ViewGroup aContainer, BannerListener aBannerListener)
    {
        return false;
    }

    @Override
    protected final int getDefaultWidth()
    {
        return 0;
    }

    @Override
    protected final int getDefaultHeight()
    {
        return 0;
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean isReady(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity, View rootView)
    {
        return false;
    }
}
