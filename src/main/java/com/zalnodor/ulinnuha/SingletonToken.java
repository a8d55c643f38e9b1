/*
 * Stateless token whose instances are made through the package-private byte constructor.
 */
package com.zalnodor.ulinnuha;

public final class SingletonToken
{
	private SingletonToken(){}

	SingletonToken(byte unused)
	{
		this();
	}
}
