/*
 * Each run applies the current blink flag to the blink view and then flips the flag, so successive
 * runs alternate between visible and invisible; it does not reschedule itself.
 */
package com.zalnodor.ulinnuha;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Audio63028 audio;

	BlinkRunnable(Audio63028 anAudio)
	{
		this.audio = anAudio;
	}

	@Override
	public final void run()
	{
		if (this.audio.blinkView != null)
		{
			if (this.audio.blinkVisible)
			{
				this.audio.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.blinkView.setVisibility(View.INVISIBLE);
			}
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
