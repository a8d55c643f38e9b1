/*
 * Gives the screen one handle for cancelling whichever metadata task is pending.
 */
package com.zalnodor.ulinnuha;

/**
 * A background load that its owner can cancel, such as a metadata task.
 */
interface AsyncLoader
{
	boolean cancel(boolean mayInterruptIfRunning);
}
