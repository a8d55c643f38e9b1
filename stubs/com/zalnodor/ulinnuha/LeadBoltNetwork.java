// Stand-in for the LeadBolt banner ad network's outside SDK, which is not rebuilt: it never yields an ad.
package com.zalnodor.ulinnuha;

final class LeadBoltNetwork extends StubBannerNetwork
{
}
