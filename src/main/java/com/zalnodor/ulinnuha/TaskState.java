/*
 * Starts at PENDING; RUNNING then leads to DONE, ERROR or CANCELLED.
 */
package com.zalnodor.ulinnuha;

/**
 * Life cycle of a background store or expander task.
 */
enum TaskState
{
	PENDING, RUNNING, DONE, ERROR, CANCELLED
}
