package com.cytatra.martin.binarywatchface;

/**
 * Holds the sides a complication slot sits on, as WatchFaceService maps them.
 */
public class ComplicationConfigActivity {
    public enum Side { LEFT, RIGHT }
}
