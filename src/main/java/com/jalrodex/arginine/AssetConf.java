/*
 * Holds layout values read from assetconf.json: sprite origins by name, per-counter placement and
 * scale, and bartender offsets.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class AssetConf {
    public static class CounterConstants {
        int brokenemptyx;
        int brokenfullx;
        float scale;
        int xstart;
        int xdelta;
        int y;
    }

    HashMap<String, Vector2> origin = new HashMap<String, Vector2>();
    CounterConstants[] counter;
    Vector2[] bartenderOffset;
}
