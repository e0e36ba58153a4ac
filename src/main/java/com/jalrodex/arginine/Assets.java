/*
 * Loads the game's sounds and atlas sprites and exposes them in public fields for the renderer.
 * loadAssets creates the fixed sprites and then calls reconfigure, which builds the per-counter
 * sprites from AssetConf and can be run again to apply new layout values. Both rely on the atlas
 * that loadAssets creates, so loadAssets must run first. Sprites made through getSprite are tinted
 * black and take their origin from the configuration's origin map.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class Assets {

    private AssetConf assetConf;
    private TextureAtlas atlas;

    /**
     * Sprites for one counter: the bartender, two broken-glass images and 5 slot positions each
     * for full and empty glasses and for a customer waiting or drinking.
     */
    public class Counter {
        public Sprite bartender, brokenEmpty, brokenFull;
        public Sprite[] glassFull = new Sprite[5];
        public Sprite[] glassEmpty = new Sprite[5];
        public Sprite[] gubbe = new Sprite[5];
        public Sprite[] gubbeDrinking = new Sprite[5];
    }

    public Sprite bar;
    public Sprite[] startAnim = new Sprite[4];
    public Sound stamp, blip, blipHigh, lose, intermission;
    public Sprite[] segments = new Sprite[7];
    public Sprite colon;
    public Sprite[] missIcon = new Sprite[3];
    public Sprite missText;
    public Sprite soundIcon;
    public Sprite happyBartender;
    /**
     * Demo in Recorder JSON form: each entry pairs an action code a with the tick t it is applied
     * on, ordered by t.
     */
    public String demoString = "{actions:[{a:1,t:35},{a:2,t:113},{a:1,t:436},{a:2,t:457},{a:0,t:479},{a:0,t:876},{a:2,t:938},{a:1,t:957},{a:1,t:999},{a:2,t:1061},{a:0,t:1127},{a:2,t:1143},{a:0,t:1264},{a:2,t:1287},{a:1,t:1474},{a:1,t:1569},{a:0,t:1643},{a:2,t:1651},{a:0,t:1689},{a:2,t:1701},{a:1,t:1947},{a:1,t:1958},{a:1,t:1992},{a:0,t:2275}]}";

    public void loadAssets(AssetConf assetConf) {

        stamp = Gdx.audio.newSound(Gdx.files.internal("stamp.wav"));
        blip = Gdx.audio.newSound(Gdx.files.internal("blip.wav"));
        blipHigh = Gdx.audio.newSound(Gdx.files.internal("blip-hi.wav"));
        lose = Gdx.audio.newSound(Gdx.files.internal("lose.wav"));

        intermission = Gdx.audio.newSound(Gdx.files.internal("intermission.wav"));

        atlas = new TextureAtlas(Gdx.files.internal("game.atlas"));

        this.bar = atlas.createSprite("bar");

        // Each stamp frame is scaled from its bottom-left corner so it spans the full 960-wide
        // play area.
        for(int i=0;i<4;i++) {
            startAnim[i] = atlas.createSprite("stamp" + i);
            float w = startAnim[i].getWidth();
            startAnim[i].setOrigin(0, 0);
            startAnim[i].setScale(960f/w);
        }

        happyBartender = getSprite(atlas, assetConf.origin, "gladbartender");

        for(int i=0;i<7;i++) {
            segments[i] = atlas.createSprite("seg"+i);
            segments[i].setColor(0f, 0f, 0f, 1f);
        }

        colon = atlas.createSprite("colon");
        colon.setColor(0f, 0f, 0f, 1f);

        // The 3 miss icons share one atlas image and sit 28 px apart starting at x 0.
        for(int i=0;i<3;i++) {
            missIcon[i] = atlas.createSprite("miss_icon");
            missIcon[i].setColor(0f,0f,0f,1f);
            missIcon[i].setPosition(i*28, 0f);
        }

        missText = atlas.createSprite("miss_tx");
        missText.setColor(0f,0f,0f,1f);

        soundIcon = atlas.createSprite("sound_icon");
        soundIcon.setColor(0f, 0f, 0f, 1f);

        reconfigure(assetConf);

    }

    /**
     * Replaces every counter sprite with a new one, so configuration changes apply without
     * reloading the atlas; the configuration is stored first because getCounterSprite reads its
     * origin map.
     */
    public void reconfigure(AssetConf assetConf) {
        this.assetConf = assetConf;

        for(int c = 0; c < 3; c++) {
            AssetConf.CounterConstants cc = assetConf.counter[c];
            this.counter[c].bartender = getSprite(atlas, assetConf.origin, "bartender");
            this.counter[c].bartender.setScale(cc.scale);
            this.counter[c].bartender.setPosition(assetConf.bartenderOffset[c].x, assetConf.bartenderOffset[c].y);
            for(int i=0; i < 5; i++) {
                this.counter[c].glassFull[i] = getCounterSprite(cc, i, "glas_full");
                this.counter[c].glassEmpty[i] = getCounterSprite(cc, i, "glas_tom");
                this.counter[c].gubbe[i] = getCounterSprite(cc, i, "gubbe");
                this.counter[c].gubbeDrinking[i] = getCounterSprite(cc, i, "gubbe_drick");
            }
            // Broken glasses start at slot 0 and are then shifted right by their own configured
            // offset.
            this.counter[c].brokenFull = getCounterSprite(cc, 0, "kross_full");
            this.counter[c].brokenFull.translate(cc.brokenfullx, 0f);
            this.counter[c].brokenEmpty = getCounterSprite(cc, 0, "kross_tom");
            this.counter[c].brokenEmpty.translate(cc.brokenemptyx, 0f);
        }
    }

    /**
     * Places the sprite for slot i at x = xstart + xdelta * i; with xstart 100 and xdelta 50, slot
     * 3 sits at 250.
     */
    private Sprite getCounterSprite(AssetConf.CounterConstants cc, int i, String name) {

        Sprite sp = getSprite(atlas, assetConf.origin, name);
        sp.setPosition(cc.xdelta*i+cc.xstart, cc.y);
        sp.setScale(cc.scale);
        return sp;
    }

    /**
     * The name must have an entry in origin, since a missing key yields null and reading pt.x then
     * throws.
     */
    private Sprite getSprite(TextureAtlas atlas, HashMap<String,Vector2> origin, String name) {
        Sprite sprite = atlas.createSprite(name);
        Vector2 pt = origin.get(name);
        sprite.setOrigin(pt.x, pt.y);
        sprite.setColor(0f, 0f, 0f, 1f);
        return sprite;
    }

    /**
     * One entry per bar counter, filled in by reconfigure.
     */
    public Counter[] counter = new Counter[]{
            new Counter(),
            new Counter(),
            new Counter()
    };



}
