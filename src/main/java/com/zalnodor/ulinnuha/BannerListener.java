package com.zalnodor.ulinnuha;

/**
 * Told of a banner's events by the network that shows it.
 */
interface BannerListener
{
}
