/*
 * Refreshes the progress bar and elapsed-time text from the audio service. While the service is
 * playing, it posts the shared progressUpdater again one second later.
 */
package com.zalnodor.ulinnuha;

final class ProgressUpdater implements Runnable
{
	final Audio63028 audio;

	ProgressUpdater(Audio63028 anAudio)
	{
		this.audio = anAudio;
	}

	@Override
	public final void run()
	{
		if (this.audio.audioService != null)
		{
			if (this.audio.progressBar != null)
			{
				int progress = this.audio.audioService.getCurrentPosition();
				// A position of -1 is still passed to the bar, and the elapsed text shows 0:00.
				if (progress != -1)
				{
					this.audio.progressBar.setProgress(progress);
					this.audio.setCurrentDurationText(Audio63028.formatDuration(progress));
				}
				else
				{
					this.audio.progressBar.setProgress(progress);
					this.audio.setCurrentDurationText("0:00");
				}
				if (this.audio.audioService.isPlaying())
				{
					this.audio.progressBar.postDelayed(this.audio.progressUpdater, 1000);
				}
			}
			else
			{
				Audio63028.checkState();
			}
		}
	}
}
