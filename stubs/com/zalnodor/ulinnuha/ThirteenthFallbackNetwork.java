// Stand-in for the thirteenth fallback banner ad network's outside SDK, which is not rebuilt: it never yields an ad.
package com.zalnodor.ulinnuha;

final class ThirteenthFallbackNetwork extends StubBannerNetwork
{
}
