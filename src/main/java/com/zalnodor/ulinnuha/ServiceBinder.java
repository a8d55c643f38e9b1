/*
 * Generic, so a client of any bound service gets its own service type back from getService without
 * a cast.
 */
package com.zalnodor.ulinnuha;

import android.os.Binder;

/**
 * Binder of a local service: hands the bound client the service itself.
 */
final class ServiceBinder<T> extends Binder
{
	private final T service;

	ServiceBinder(T aService)
	{
		this.service = aService;
	}

	final T getService()
	{
		return this.service;
	}
}
