// Stand-in for the ad networks' outside configuration loader, which is not rebuilt: it loads nothing.
package com.zalnodor.ulinnuha;

final class ConfigLoader
{
}
