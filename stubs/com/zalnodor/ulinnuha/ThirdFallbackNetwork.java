// Stand-in for the third fallback banner ad network's outside SDK, which is not rebuilt: it never yields an ad.
package com.zalnodor.ulinnuha;

final class ThirdFallbackNetwork extends StubBannerNetwork
{
}
