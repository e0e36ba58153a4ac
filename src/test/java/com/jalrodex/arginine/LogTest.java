/*
 * Tests of the usage log against a local LogServer, reached through the JVM's HTTP proxy
 * properties, which are set before each test and cleared after it. Each test launches the game,
 * uses await until no queued log entry is in flight, and then checks what stays queued and which
 * JSON events the server received. The cases cover the launch events, one screen size per
 * orientation pair, a counter and instance id kept across launches, resending after failures, and
 * the end-of-game stats.
 */
package com.jalrodex.arginine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The usage log, sent through a proxy setting to the log server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startLogServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is then read back for the proxy setting.
        server = LogServer.start(0, received::add);
        proxyTo(server.getAddress().getPort());
    }

    @After
    public void stopLogServer() {
        server.stop(0);
        // Cleared so that other tests in the same JVM don't post through a server that has
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 500 tries, about ten seconds, then asserts once more so that
        // a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> queued(Launch l) {
        // Queued log events are the queue manager's keys starting with log; sorting them makes the
        // lists compare in order.
        return l.game.logger.queueManager.getKeys().keySet().stream().filter(k -> k.startsWith("log")).sorted().collect(Collectors.toList());
    }

    /** Waits until each queued event is answered, then gives what is left. */
    private static List<String> settled(Launch l) throws InterruptedException {
        // An empty result means every event got a 200; any keys left are events whose post failed.
        await(() -> queued(l).stream().noneMatch(l.game.logger.queueManager::isInFlight));
        return queued(l);
    }

    private List<JsonValue> events(String label) {
        return received.stream().map(e -> new JsonReader().parse(e)).filter(e -> e.getString("label").equals(label)).collect(Collectors.toList());
    }

    @Test
    public void launchLogsTheDeviceAndScreenAndA200EmptiesTheQueue() throws Exception {
        Launch l = new Launch();
        assertEquals(Arrays.asList(), settled(l));
        // The queue is also saved to queue.json, and the file must no longer hold the log0 entry
        // either.
        assertFalse(Gdx.files.local("queue.json").readString().contains("log0"));
        JsonValue started = events("applicationStarted").get(0);
        assertEquals(Build.MANUFACTURER, started.getString("manufacturer"));
        assertEquals(Build.DEVICE, started.getString("device"));
        assertEquals(Build.MODEL, started.getString("model"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), started.getString("osApiLevel"));
        assertEquals("en_US", started.getString("locale"));
        JsonValue screen = events("screensize").get(0);
        assertEquals(1920, screen.getInt("screenWidth"));
        assertEquals(1080, screen.getInt("screenHeight"));
    }

    @Test
    public void eachScreenSizeIsLoggedOnceInEitherOrientation() throws Exception {
        Launch l = new Launch();
        // 1280x720 and 720x1280 are one size turned, as are 1080x1920 and the launch's 1920x1080,
        // so only two screensize events arrive.
        l.gl.resize(1280, 720);
        l.gl.resize(720, 1280);
        l.gl.resize(1080, 1920);
        l.gl.resize(1280, 720);
        assertEquals(Arrays.asList(), settled(l));
        List<String> sizes = events("screensize").stream().map(e -> e.getInt("screenWidth") + "x" + e.getInt("screenHeight")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("1280x720", "1920x1080"), sizes);
    }

    @Test
    public void theCounterKeepsIncreasingAcrossLaunches() throws Exception {
        assertEquals(Arrays.asList(), settled(new Launch()));
        assertEquals(Arrays.asList(), settled(new Launch()));
        // Two launches each send applicationStarted and screensize; their counters run 0 to 3
        // without restarting at the second launch, all under one instanceid.
        List<Integer> counters = received.stream().map(e -> new JsonReader().parse(e).getInt("counter")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(0, 1, 2, 3), counters);
        assertEquals(1, received.stream().map(e -> new JsonReader().parse(e).getLong("instanceid")).distinct().count());
    }

    @Test
    public void anEventWithoutA200StaysQueuedAndIsPostedOnceAtATime() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records each body, holds its answer until the latch opens, and then replies
        // 500; the cached pool lets held posts run side by side.
        failing.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.setExecutor(Executors.newCachedThreadPool());
        failing.start();
        proxyTo(failing.getAddress().getPort());

        Launch l = new Launch();
        // Both launch events are posted while neither has an answer; the resize then adds a third.
        await(() -> posted.size() == 2);
        l.gl.resize(1280, 720);
        await(() -> posted.size() == 3);
        answer.countDown();
        // After the 500s all three stay queued, and posted stays at 3: a failed event is not
        // posted again on its own.
        assertEquals(3, settled(l).size());
        assertEquals(3, posted.size());

        failing.stop(0);
        // With no server at all, the new event fails too and joins the queue, making 4.
        l.gl.resize(800, 600);
        assertEquals(4, settled(l).size());

        proxyTo(server.getAddress().getPort());
        // Once a working server is back, the next event empties the queue: all five arrive,
        // including the four that failed.
        l.gl.resize(1024, 768);
        assertEquals(Arrays.asList(), settled(l));
        assertEquals(5, received.size());
    }

    @Test
    public void aFinishedGameLogsItsSeedAndTheScoreAndTickAtEachMiss() throws Exception {
        Launch l = new Launch().toDemo();
        l.tap(LauncherTest.START[0], LauncherTest.START[1]);
        GameState game = l.state();
        // No input follows, so the score stays 3 through all three misses.
        game.score = 3;
        l.toGameOver();
        await(() -> !events("gameend").isEmpty());
        JsonValue end = events("gameend").get(0);
        assertEquals(game.seed, end.getInt("seed"));
        List<Integer> logged = new ArrayList<>();
        for (String field : new String[]{"score1", "score2", "score3", "time1", "time2", "time3"}) logged.add(end.getInt(field));
        assertEquals(Arrays.asList(3, 3, 3, game.timeStats[0], game.timeStats[1], game.timeStats[2]), logged);
    }
}
