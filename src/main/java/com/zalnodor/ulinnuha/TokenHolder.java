/*
 * Holds one SingletonToken, created when this class is initialized.
 */
package com.zalnodor.ulinnuha;

final class TokenHolder
{
	public static final SingletonToken TOKEN = new SingletonToken((byte) 0);
}
