/*
 * Mutable record for one fallback entry, tied to its ConfigLoader; the text fields start as empty
 * strings and extras as an empty list rather than null.
 */
package com.zalnodor.ulinnuha;

import java.util.ArrayList;
import java.util.List;

final class FallbackConfig
{
    String name;
    String url;
    String key;
    String value;
    List<String> extras;
    final ConfigLoader owner;

    FallbackConfig(ConfigLoader anOwner)
    {
        this.owner = anOwner;
        this.name = "";
        this.url = "";
        this.key = "";
        this.value = "";
        this.extras = new ArrayList<>();
    }
}
