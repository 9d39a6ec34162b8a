/*
 * Shared constants for the mod's identifier, display name and version; the private constructor
 * stops the class from being instantiated.
 */
package com.zalnevik.ecpatches;

public class Tags {
    private Tags() {
    }

    public static final String MOD_ID   = "eternalconfluencetweaks";
    public static final String MOD_NAME = "Eternal Confluence Tweaks";
    public static final String VERSION  = "0.4.9";
}
