// Stand-in for the fifth fallback banner ad network's outside SDK, which is not rebuilt: it never yields an ad.
package com.zalnodor.ulinnuha;

final class FifthFallbackNetwork extends StubBannerNetwork
{
}
