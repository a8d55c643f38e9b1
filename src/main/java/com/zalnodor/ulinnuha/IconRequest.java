/*
 * One queued icon load: the icon index and the callback to notify.
 */
package com.zalnodor.ulinnuha;

final class IconRequest
{
	public int iconId;
	public DrawableCallback callback;
	final IconLoader loader;

	IconRequest(IconLoader aLoader)
	{
		this.loader = aLoader;
	}
}
