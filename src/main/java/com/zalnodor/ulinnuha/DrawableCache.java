/*
 * Int-keyed drawable store that the icon loader checks before loading icons.
 */
package com.zalnodor.ulinnuha;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
    Drawable get(int key);

    void put(int key, Drawable drawable);

    boolean contains(int key);
}
