/*
 * A plain enum of three constants with no fields or behaviour of its own.
 */
package com.zalnodor.ulinnuha;

/**
 * State of AudioService's player.
 */
enum PlayerState
{
	Stopped, Playing, Paused
}
