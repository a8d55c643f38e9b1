// Base of the stand-ins for the outside banner ad networks' SDKs, which are not rebuilt: a network that never yields an ad.
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class StubBannerNetwork extends BannerNetwork
{
	public boolean showBanner(Activity a, ViewGroup c, BannerListener l) { return false; }
	protected int getDefaultWidth() { return 0; }
	protected int getDefaultHeight() { return 0; }
	protected boolean isEnabled() { return false; }
	public boolean isReady(Activity a) { return false; }
	protected boolean showAd(Activity a, View v) { return false; }
}
