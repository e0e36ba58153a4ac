/*
 * Runs a single-screen LCD-style bar game on libGDX, switching between a start animation, a
 * self-playing demo and live play through applicationState. Each render call first advances the
 * simulation in fixed 16 ms ticks through updateState, then draws the current state in a 960x640
 * space. Keys and touch buttons both lead into the press methods, which log each action with its
 * tick in recorder and queue it on gameState. Sound flags that gameState raises during a tick are
 * consumed in tickGameState, and resize keeps the letterboxed viewport that touch mapping depends
 * on.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;
import java.util.Calendar;

public class Arginine extends ApplicationAdapter {


    /**
     * Stores the device details that create passes to logger.logStarted, so it must be called
     * before create runs.
     */
    public void init(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


    /**
     * A touch target in the 960x640 drawing space; checkTouch fires the handler only when the
     * point lies inside the rectangle and reports whether it did, which lets touchDown stop at the
     * first hit.
     */
    private static class Button {

        private interface ButtonClickHandler {
            void onTouch();
        }

        Rectangle rectangle;
        ButtonClickHandler handler;

        boolean checkTouch(int x, int y) {
            boolean touched = false;
            if (rectangle.contains(x, y)) {
                handler.onTouch();
                touched = true;
            }
            return touched;
        }

        private Button(Rectangle rectangle, ButtonClickHandler handler) {
            this.rectangle = rectangle;
            this.handler = handler;
        }
    }

    Logger logger;
    private SpriteBatch batch;
    private TextureAtlas atlas;
    private Texture img;
    private Texture img2;
    private AssetManager manager;

    /**
     * Sound preference, loaded from and saved to prefs under "soundon"; the sound calls in this
     * class are guarded by it.
     */
    boolean soundOn = true;
    private Preferences prefs;
    /**
     * Set by the D key; once the game reaches permaDead, drawGameState prints recorder as JSON and
     * clears this again.
     */
    private boolean recording = false;

    /**
     * Collects each player action with the tick it was issued on; replaced by an empty one
     * whenever a new live game starts.
     */
    private Recorder recorder = new Recorder();
    private PolygonRegion region;
    private ShapeRenderer shapeRenderer;
    /**
     * Camera projection combined with the shift to a bottom-left origin, rebuilt in each render
     * call.
     */
    private Matrix4 total = new Matrix4();


    /**
     * 0 shows the start animation, 1 replays the demo with a clock, 2 is live play.
     */
    int applicationState = 0;

    /**
     * Alpha of the faint layer of every LCD element drawn behind the active ones; holding A raises
     * it to 1 and releasing restores 0.03.
     */
    public float allAlpha = 0.03f;
    private FitViewport viewport;
    /**
     * Letterbox rectangle of the fitted viewport in window pixels, computed in resize and used by
     * touchDown to unproject touches.
     */
    private int viewportX, viewportY;
    private int viewportWidth, viewportHeight;
    private Matrix4 projection;
    
    ArrayList<Button> buttons;
    
    Json json = new Json();

    /**
     * Time in milliseconds up to which ticks have been simulated; it trails real time by the
     * unsimulated remainder.
     */
    private long lastTime;
    /**
     * Parsed from assets.demoString; its actions are removed as they are replayed, so it is parsed
     * afresh each time state 1 is entered.
     */
    private Recorder demo;
    private DeviceInfo deviceInfo;

    //one bit per segment
    private int[] sevenSegments = new int[]{
            119,
            36,
            93,
            109,
            46,
            107,
            123,
            37,
            127,
            111
    };

    /**
     * Seeded with the low 8 bits of the nanosecond clock, giving a seed from 0 to 255.
     */
    private GameState gameState = new GameState((int) (TimeUtils.nanoTime() & 0xFF));

    private StartAnimationState startAnimationState = new StartAnimationState();
    Assets assets = new Assets();

    /**
     * Does not check soundOn itself; its caller in tickGameState does.
     */
    void playBlip() {
        assets.blip.play(1f);
    }

    /**
     * Entering state 1 reparses the demo and starts a game with the fixed seed 17, so the
     * tick-stamped actions replay from the same start; entering state 2 picks a new random seed
     * and an empty recorder. Other values only switch the state.
     */
    void setApplicationState(int newState) {
        if (newState == 1) {
            demo = json.fromJson(Recorder.class, assets.demoString);
            gameState = new GameState(17);
        } else if (newState == 2) {
            gameState = new GameState((int) (TimeUtils.nanoTime() & 0xFF));
            recorder = new Recorder();
        }
        applicationState = newState;
    }

    /**
     * Best score since launch, raised in updateState once a game is permaDead.
     */
    int highScore;

    @Override
    public void create() {
        logger = new Logger();
        logger.logStarted(deviceInfo);

        prefs = Gdx.app.getPreferences("preferences");
        // Reads the stored setting with true as default and writes it straight back, so the key
        // exists from the first run.
        soundOn = prefs.getBoolean("soundon", true);
        prefs.putBoolean("soundon", soundOn);
        prefs.flush();

        // Layout constants must be loaded before loadAssets, which positions sprites from them.
        assetConf = json.fromJson(AssetConf.class, Gdx.files.internal("assetconf.json"));

        this.batch = new SpriteBatch();
        assets.loadAssets(assetConf);

        viewport = new FitViewport(960, 640);

        Gdx.graphics.setTitle("Hati Hati Bar");

        shapeRenderer = new ShapeRenderer();

        // Buttons are tested in list order and the first containing one wins; rectangles share
        // edges and contains includes them, so a touch at y 180 with x 0 goes to the down button,
        // which is checked before up.
        buttons = new ArrayList<Button>();
        buttons.add(new Button(new Rectangle(-200, 0, 380, 180), new Button.ButtonClickHandler() {
            @Override
            public void onTouch() {
                pressDown();
            }
        }));
        buttons.add(new Button(new Rectangle(-200, 180, 380, 320), new Button.ButtonClickHandler() {
            @Override
            public void onTouch() {
                pressUp();
            }
        }));
        buttons.add(new Button(new Rectangle(180, 0, 200, 240), new Button.ButtonClickHandler() {
            @Override
            public void onTouch() {
                pressStart();
            }
        }));
        buttons.add(new Button(new Rectangle(700, 0, 250, 250), new Button.ButtonClickHandler() {
            @Override
            public void onTouch() {
                pressServe();
            }
        }));
        buttons.add(new Button(new Rectangle(445, 0, 250, 250), new Button.ButtonClickHandler() {
            @Override
            public void onTouch() {
                soundOn = !soundOn;
                // Persisted immediately so the setting survives a restart.
                prefs.putBoolean("soundon", soundOn);
                prefs.flush();
            }
        }));
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                boolean handled = false;
                if (keycode == com.badlogic.gdx.Input.Keys.R) {
                    // R rereads assetconf.json and rebuilds the counter sprites, so layout values
                    // can be changed while running.
                    assetConf = json.fromJson(AssetConf.class, Gdx.files.internal("assetconf.json"));
                    assets.reconfigure(assetConf);
                    handled = true;
                }
                else if (keycode == com.badlogic.gdx.Input.Keys.A) {
                    allAlpha = 1;
                    handled = true;
                }

                else if (keycode == com.badlogic.gdx.Input.Keys.UP) {
                    pressUp();
                    handled = true;
                }
                else if (keycode == com.badlogic.gdx.Input.Keys.DOWN) {
                    pressDown();
                    handled = true;
                }
                else if (keycode == com.badlogic.gdx.Input.Keys.SPACE) {
                    pressServe();
                }

                else if (keycode == com.badlogic.gdx.Input.Keys.D) {
                    // Serves and arms recording, so this game's actions are printed once it ends.
                    pressServe();
                    recording = true;
                }

                return handled;
            }

            @Override
            public boolean keyUp(int keycode) {

                boolean handled = false;
                if (keycode == com.badlogic.gdx.Input.Keys.A) {
                    allAlpha = 0.03f;
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                Vector3 touchPoint = new Vector3(screenX, screenY, 0);
                // The camera projection with the letterbox rectangle maps window pixels into the
                // 960x640 space, so the buttons keep their place in any window shape.
                touchPoint = viewport.getCamera().unproject(touchPoint,
                        viewportX, viewportY,
                        viewportWidth, viewportHeight);

                boolean handled = false;
                for (Button b : buttons) {
                    handled = b.checkTouch((int) touchPoint.x, (int) touchPoint.y);
                    if (handled) break;
                }

                return handled;
            }

        });
    }

    /**
     * Starts a live game from the demo, or restarts one that has ended; both go through
     * setApplicationState for a fresh seed and recorder.
     */
    private void pressStart() {
        if (applicationState == 1) {
            setApplicationState(2);
        }
        if (applicationState == 2 && gameState.permaDead) {
            setApplicationState(2);
        }
    }

    /**
     * During live play a finished game returns to the demo; otherwise the action is recorded with
     * the current tick and queued for the next gameState.tick.
     */
    private void pressServe() {
        if (applicationState == 2) {
            if (gameState.permaDead) {
                setApplicationState(1);
            } else {
                recorder.actions.add(new Recorder.Entry(gameState.tickCounter, GameState.ACTION_BEER));
                gameState.inputQueue.addLast(GameState.ACTION_BEER);
                if(soundOn) assets.blipHigh.play(1f);
            }

        }
    }

    /**
     * Records and queues the move even during the death sequence, but plays the click only while
     * play is live.
     */
    private void pressUp() {
        if (applicationState == 2) {
            recorder.actions.add(new Recorder.Entry(gameState.tickCounter, GameState.ACTION_UP));
            gameState.inputQueue.addLast(GameState.ACTION_UP);
            if (!gameState.deathSequence && !gameState.permaDead && soundOn) {
                assets.blipHigh.play(1f);

            }
        }
    }

    private void pressDown() {
        if (applicationState == 2) {
            recorder.actions.add(new Recorder.Entry(gameState.tickCounter, GameState.ACTION_DOWN));
            gameState.inputQueue.addLast(GameState.ACTION_DOWN);
            if (!gameState.deathSequence && !gameState.permaDead && soundOn) {
                assets.blipHigh.play(1f);
            }

        }
    }

    private AssetConf assetConf;

    @Override
    public void render() {
        // Simulation runs before drawing, so each frame shows the state after all ticks that were
        // due.
        updateState();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        Matrix4 translation = new Matrix4(new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1});
        // The camera projection alone centres 0,0 on screen, so shifting by half of 960x640 puts
        // 0,0 at the bottom-left of the play area, matching the background rectangle.
        translation.translate(-960 / 2, -640 / 2, 0);

        // The copy keeps the camera's own projection intact, since mul changes the matrix it is
        // called on.
        projection = viewport.getCamera().projection.cpy();
        total = projection.mul(translation);

        batch.setProjectionMatrix(total);
        shapeRenderer.setProjectionMatrix(total);


        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.8f, 0.7f, 0.5f, 1);
        shapeRenderer.rect(0, 0, 960, 640);
        shapeRenderer.end();

        if (applicationState == 0) {
            batch.begin();
            assets.startAnim[startAnimationState.frameNumber].draw(batch);
            batch.end();
        } else if (applicationState == 2) {
            batch.begin();
            drawGameState();
            // While blinking, the score shows for the first 10 of every 20 timer steps; a timer of
            // 27 gives 7, so it is drawn.
            if (gameState.blinkScore && (gameState.blinkScoreTimer % 20) < 10) {
                drawScore(batch, gameState.score, 1f, false);
            }
            if (!gameState.blinkScore) {
                drawScore(batch, gameState.score, 1f, false);
            }
            batch.end();
        } else if (applicationState == 1) {
            batch.begin();
            drawGameState();
            // The demo shows the wall clock, with the colon lit during the first 500 ms of each
            // second.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int min = Calendar.getInstance().get(Calendar.MINUTE);
            boolean colonOn = (Calendar.getInstance().get(Calendar.MILLISECOND) < 500);
            drawTime(batch, hour, min, colonOn);
            batch.end();
        }


    }

    /**
     * Draws the faint full LCD layer first, then overlays at full strength the sprites that
     * gameState marks as active.
     */
    private void drawGameState() {

        assets.bar.draw(batch);
        drawAllLCDElements(batch, allAlpha);
        if (soundOn) assets.soundIcon.draw(batch);
        assets.missText.draw(batch);
        if (gameState.permaDead && recording) {
            System.out.println(json.toJson(recorder));
            recording = false;
        }
        if (!gameState.permaDead) {
            for (int i = 0; i < gameState.misses; i++) {
                assets.missIcon[i].draw(batch);
            }
        } else {
            // After permaDead the miss icons flash, shown while deathSequenceCounter % 20 is below
            // 10.
            if (gameState.deathSequenceCounter % 20 < 10) {
                for (int i = 0; i < gameState.misses; i++) {
                    assets.missIcon[i].draw(batch);
                }
            }
        }

        if (gameState.intermission) {
            assets.happyBartender.draw(batch);
        } else {
            assets.counter[gameState.bartenderPosition].bartender.draw(batch);
        }

        // Each of the 3 counters has 5 slots; a customer is drawn only at its customerPosition,
        // waiting or drinking, while glasses are drawn per slot independently.
        for (int c = 0; c < 3; c++) {

            for (int i = 0; i < 5; i++) {
                if (gameState.counter[c].customerPosition == i) {
                    if (gameState.counter[c].customerState == GameState.WAITING) {
                        assets.counter[c].gubbe[i].draw(batch);
                    } else {
                        assets.counter[c].gubbeDrinking[i].draw(batch);
                    }
                }
                if (gameState.counter[c].glassFull[i]) {
                    assets.counter[c].glassFull[i].draw(batch);
                }
                if (gameState.counter[c].glassEmpty[i]) {
                    assets.counter[c].glassEmpty[i].draw(batch);
                }
            }

            // During the death sequence one cause is shown per counter: an empty broken glass
            // before a full one, and either before an angry customer, who blinks at slot 4.
            if (gameState.deathSequence) {
                if (gameState.counter[c].brokenEmpty) {
                    assets.counter[c].brokenEmpty.draw(batch);
                } else if (gameState.counter[c].brokenFull) {
                    assets.counter[c].brokenFull.draw(batch);
                } else if (gameState.counter[c].angryCustomer) {
                    if (gameState.deathSequenceCounter % 20 < 10) {
                        assets.counter[c].gubbe[4].draw(batch);
                    }
                }
            }
        }

    }

    /**
     * Bit i of the table entry for number selects segment sprite i, so number must be 0 to 9; each
     * lit segment is placed at x, y and scaled by 0.4.
     */
    private void drawNumber(SpriteBatch batch, int x, int y, int number, float alpha) {
        for (int i = 0; i < 7; i++) {
            if ((sevenSegments[number] & (1 << i)) != 0) {
                assets.segments[i].setPosition(x, y);
                assets.segments[i].setScale(0.4f);
                assets.segments[i].draw(batch, alpha);
            }
        }
    }

    /**
     * Position 0 is the rightmost digit; each step left moves 28 px plus 10 px per completed pair,
     * so position 1 lands at 442 and position 3 at 470 - 84 - 10 = 376.
     */
    private void drawDigit(SpriteBatch batch, int position, int number, float alpha) {
        int x = 770 - 300;
        int y = 200;
        x -= position * (67 - 39);
        int extraPadding = (position / 2);
        x -= extraPadding * 10; // add a little padding after every digit pair
        drawNumber(this.batch, x, y, number, alpha);
    }

    private void drawColon(SpriteBatch batch, float alpha) {
        int y = 200;
        // Works out to 432, in the gap between position 1 at 442 and position 2 at 404.
        int x = 770 - 300 - 38;
        assets.colon.setPosition(x, y);
        assets.colon.setScale(0.4f);
        assets.colon.draw(this.batch, alpha);
    }

    /**
     * Peels off the last decimal digit into positions 0, 1, 2 and so on; 1205 draws 5, 0, 2, 1
     * from right to left, and the do-while still draws one digit for a score of 0.
     */
    private void drawScore(SpriteBatch batch, int score, float alpha, boolean colonOn) {
        int position = 0;
        int scoreLeft = score;
        do {
            drawDigit(batch, position++, scoreLeft % 10, alpha);
            scoreLeft /= 10;
        } while (scoreLeft > 0);
        if (colonOn) {
            drawColon(batch, alpha);
        }
    }

    private void drawTime(SpriteBatch batch, int hour, int minute, boolean colonOn) {
        // Hours below 10 leave the leftmost digit blank, so 9:05 draws 9, 0, 5 at positions 2, 1,
        // 0.
        if (hour > 9) drawDigit(batch, 3, hour / 10, 1f);
        drawDigit(batch, 2, hour % 10, 1f);
        drawDigit(batch, 1, minute / 10, 1f);
        drawDigit(batch, 0, minute % 10, 1f);
        if (colonOn) {
            drawColon(batch, 1f);
        }
    }

    /**
     * Runs fixed 16 ms ticks for the elapsed time, capped at 200 ms so a stall cannot cause a long
     * burst of catch-up ticks; a tick needs more than 16 ms pending, so 50 ms gives ticks at 50,
     * 34 and 18 and leaves 2 ms.
     */
    private void updateState() {

        long currentTime = TimeUtils.millis();
        long deltaTime = currentTime - lastTime;
        if (deltaTime > 200) deltaTime = 200;
        while ((deltaTime - 16) > 0) {

            if (applicationState == 0) {
                //start screen
                startAnimationState.tick();
                if (startAnimationState.tickCounter == 63 && soundOn) {
                    assets.stamp.play(1f);
                }
                if (startAnimationState.done) {
                    setApplicationState(1);
                }
            } else if (applicationState == 1) {
                //demo
                while (demo.actions.size() > 0 && demo.actions.get(0).t == gameState.tickCounter) {
                    // Feeds each recorded action stamped with the current tick before that tick
                    // runs, which relies on the list being ordered by t.
                    gameState.inputQueue.add(demo.actions.get(0).a);
                    demo.actions.remove(0);
                }

                gameState.tick();
                if (gameState.permaDead) {
                    // The demo loops by reentering state 1, which reparses the recording and
                    // resets the game.
                    setApplicationState(1);
                }
            } else if (applicationState == 2) {
                //game
                tickGameState();
                // Clearing the flag after logging keeps each finished game from being reported
                // again on later ticks.
                if (gameState.sendStats) {
                    logger.logGameEnd(
                            gameState.seed,
                            gameState.scoreStats[0],
                            gameState.scoreStats[1],
                            gameState.scoreStats[2],
                            gameState.timeStats[0],
                            gameState.timeStats[1],
                            gameState.timeStats[2]);
                    gameState.sendStats = false;
                }
            }

            deltaTime -= 16;
        }
        // Carries the leftover of at most 16 ms into the next frame instead of dropping it.
        lastTime = currentTime - deltaTime;

        if (gameState.permaDead && gameState.score > highScore) {
            highScore = gameState.score;
        }

    }

    /**
     * Clears each one-shot sound flag even with sound off, so a muted event is not played on a
     * later tick.
     */
    private void tickGameState() {
        //all sound effects are played here
        gameState.tick();

        if (gameState.playLoseSound) {
            if (soundOn) assets.lose.play(0.3f);
            gameState.playLoseSound = false;
        }
        if (gameState.playBlip) {
            if (soundOn) playBlip();
            gameState.playBlip = false;
        }
        if (gameState.playIntermissionSound) {
            if (soundOn) assets.intermission.play(0.3f);
            gameState.playIntermissionSound = false;
        }
    }

    /**
     * Draws every LCD element, including 8888 and the colon, at the given alpha to imitate the
     * unlit segments of an LCD.
     */
    private void drawAllLCDElements(SpriteBatch batch, float alpha) {
        drawScore(batch, 8888, alpha, true);

        for (int c = 0; c < 3; c++) {
            assets.counter[c].bartender.draw(batch, alpha);
            for (int i = 0; i < 5; i++) {
                assets.counter[c].glassFull[i].draw(batch, alpha);
                assets.counter[c].glassEmpty[i].draw(batch, alpha);
                assets.counter[c].gubbe[i].draw(batch, alpha);
                assets.counter[c].gubbeDrinking[i].draw(batch, alpha);
            }
            assets.counter[c].brokenFull.draw(batch, alpha);
            assets.counter[c].brokenEmpty.draw(batch, alpha);
        }
        for (int i = 0; i < 3; i++) {
            assets.missIcon[i].draw(batch, alpha);
        }
        assets.missText.draw(batch, alpha);
        assets.soundIcon.draw(batch, alpha);
        assets.happyBartender.draw(batch, alpha);
    }

    @Override
    public void resize(int width, int height) {
        // Guards against logger not having been created yet.
        if (logger != null) {
            logger.logScreenSize(width, height);
        }
        // Fit scaling keeps the 960x640 aspect; a 1920x1080 window gives a factor of 1.6875, so
        // 1620x1080 centred with 150 px bars left and right.
        Vector2 scaledSize = Scaling.fit.apply(960, 640, width, height);
        viewportX = (int) (width - scaledSize.x) / 2;
        viewportY = (int) (height - scaledSize.y) / 2;
        viewportWidth = (int) scaledSize.x;
        viewportHeight = (int) scaledSize.y;
        viewport.update(width, height, true);
    }
}
