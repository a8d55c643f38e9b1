/*
 * Keeps a process-wide set of fallback banner networks and forwards activity lifecycle events to
 * them. All state is static, so every instance of the manager shares the same networks and the
 * same fallback index. A network field stays null until getNextFallbackNetwork creates it, and the
 * pause, resume and start hooks reach only networks already created. When given a banner view,
 * getNextFallbackNetwork advances the index and picks a network. It then makes this manager that
 * network's listener and swaps the old view for one sized to the network before showing its ad.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener
{
    /**
     * Compile-time switch; while it is false the LeadBolt network is never selected.
     */
    private static final boolean leadBoltEnabled = false;

    /**
     * One lazily created instance per fallback network, reused on later fallbacks; null means the
     * network has not been created yet in this process.
     */
    private static FirstFallbackNetwork fallbackNetwork1 = null;
    private static SecondFallbackNetwork fallbackNetwork2 = null;
    private static ThirdFallbackNetwork fallbackNetwork3 = null;
    private static FourthFallbackNetwork fallbackNetwork4 = null;
    private static FifthFallbackNetwork fallbackNetwork5 = null;
    private static LeadBoltNetwork fallbackNetwork6 = null;
    private static SeventhFallbackNetwork fallbackNetwork7 = null;
    private static EighthFallbackNetwork fallbackNetwork8 = null;
    private static NinthFallbackNetwork fallbackNetwork9 = null;
    private static NullAdNetwork fallbackNetwork10 = null;
    private static EleventhFallbackNetwork fallbackNetwork11 = null;
    private static TwelfthFallbackNetwork fallbackNetwork12 = null;
    private static ThirteenthFallbackNetwork fallbackNetwork13 = null;
    private static FourteenthFallbackNetwork fallbackNetwork14 = null;

    /**
     * Position in the fallback chain; resetFallbackIndex puts it back to 0, and each
     * getNextFallbackNetwork call with a non-null view raises it by one before the scan.
     */
    private static int currentFallbackIndex = 0;

    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = 0;
    private static int slotI = -1;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotUpperA = -1;
    private static int slotUpperB = -1;
    private static int slotUpperC = -1;
    private static int slotUpperD = -1;
    private static boolean slotFlag = false;

    /**
     * Upper bound of the scan: max(0, 9) = 9 with LeadBolt off, and max(1, 9) = 9 with it on.
     */
    private static final int maxFallbackIndex =
        Math.max(leadBoltEnabled ? 1 : 0, 9);

    private static final boolean secondaryEnabled = false;

    /**
     * The null checks skip networks that were never created, so pause reaches only networks a
     * fallback has already built.
     */
    static void onActivityPaused(Activity activity)
    {
        if (fallbackNetwork1 != null) fallbackNetwork1.onPause(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onPause(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onPause(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onPause(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onPause(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onPause(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onPause(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onPause(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onPause(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onPause(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onPause(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onPause(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onPause(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onPause(activity);
    }

    static void onActivityCreated()
    {
    }

    /**
     * Resumes each created network with the activity now in front, in the same fixed order used
     * for pause.
     */
    static void onActivityResumed(Activity activity)
    {
        if (fallbackNetwork1 != null) fallbackNetwork1.onResume(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onResume(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onResume(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onResume(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onResume(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onResume(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onResume(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onResume(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onResume(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onResume(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onResume(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onResume(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onResume(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onResume(activity);
    }

    static void onActivityDestroyed()
    {
    }

    /**
     * Starts each created network for the given activity; the stop and destroy hooks have empty
     * bodies, so nothing is torn down here.
     */
    static void onActivityStarted(Activity activity)
    {
        if (fallbackNetwork1 != null) fallbackNetwork1.onStart(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onStart(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onStart(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onStart(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onStart(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onStart(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onStart(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onStart(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onStart(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onStart(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onStart(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onStart(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onStart(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onStart(activity);
    }

    static void onActivityStopped()
    {
    }

    /**
     * After this, the next getNextFallbackNetwork call scans again from index 1.
     */
    @Override
    public final void resetFallbackIndex()
    {
        currentFallbackIndex = 0;
    }

    @Override
    public final void getNextFallbackNetwork(Activity activity, View currentNetworkView)
    {
        // A null view means there is nothing to replace, so the call does nothing and leaves the
        // index unchanged.
        if(currentNetworkView != null)
        {
            int nextFallbackIndex = currentFallbackIndex + 1;
            currentFallbackIndex = nextFallbackIndex;

            BannerNetwork banner = null;

            // Scans from the new index up to maxFallbackIndex and stops at the first network that
            // matches; if none matches, banner stays null and the old view stays in place.
            // Example: index 0 becomes 1, then indices 1 through 9 are tried.
            while (nextFallbackIndex <= maxFallbackIndex)
            {

                if (leadBoltEnabled && nextFallbackIndex == -1)
                {
                    // Created only on first use and kept in the static field, so the lifecycle
                    // hooks can reach it afterwards.
                    if (fallbackNetwork6 == null) fallbackNetwork6 = new LeadBoltNetwork();
                    banner = fallbackNetwork6;
                    break;
                }
                nextFallbackIndex++;
            }

            if (banner != null)
            {
                // The chosen network gets this manager as its fallback listener and is flagged as
                // starting up before its ad is shown.
                banner.fallbackListener = this;
                banner.startUp = true;	//set startUp flag
            }

            if (banner != null)
            {
                // The current view is swapped for one sized to the network's default width; a null
                // return leaves the ad unshown.
                View newView = BannerViews.replaceView(currentNetworkView, banner.getDefaultWidth());
                if (newView != null)
                {
                    banner.showAd(activity, newView);
                }
            }
        }
    }
}
