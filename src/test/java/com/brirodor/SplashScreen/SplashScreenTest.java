package com.brirodor.SplashScreen;

import static android.os.Looper.getMainLooper;
import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brirodor.ConfigSDK;
import com.brirodor.MainActivity;
import com.brirodor.MainApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.MD5;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.rallalia.ZJBaseUtils.ZJMedia.ZJVideoSamplePlayView;
import com.sun.net.httpserver.HttpServer;
import com.torbetra.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** C1: ads stored through XLXUser.updateAdInfo, with their files from a local server, shown by the splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SplashScreenTest.ShadowPlaybackMediaPlayer.class)
public class SplashScreenTest {
    /** A device's MediaPlayer has playback parameters (refused with no source or once released); Robolectric's answers null. */
    @Implements(MediaPlayer.class)
    public static class ShadowPlaybackMediaPlayer extends ShadowMediaPlayer {
        /**
         * The shadow starts with default parameters, so a read before any set returns an object.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            if (getState() == State.IDLE || getState() == State.END) {
                throw new IllegalStateException();
            }
            this.params = params;
        }
    }

    /**
     * Requests are counted per path. The map is concurrent because the server's handler runs off
     * the test thread.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is a 4 × 3 PNG, so a decoded width of 4 shows that the served file was used.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            // Any .mp4 path gets the three bytes "mp4"; every other path gets the PNG.
            byte[] body = path.endsWith(".mp4") ? "mp4".getBytes() : png;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Ads, display counts, display times and the splash left by earlier tests of this JVM.
        ReflectionHelpers.setStaticField(SplashScreen.class, "mSplashDialog", null);
        engine("XLXUser.updateAdInfo", "{\"param\":{}}");
        // Display counts are kept under AD_<place>_<id> keys.
        ZJUserStorage.getInstance().removeKeysMatching("AD_", 1);
        times().clear();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SplashScreen.class, "mSplashDialog", null);
        engine("XLXUser.updateAdInfo", "{\"param\":{}}");
        js().callMethod("XLXUser", "setUserType", "[0]");
        server.stop(0);
    }

    private static Map<Integer, Long> times() {
        // This maps each splash type to the time of its last display, in epoch seconds.
        return ReflectionHelpers.getStaticField(SplashAdInfo.class, "gScreenTimeDic");
    }

    /** Moves the last display of a splash type back to the given seconds ago. */
    private static void shownAgo(int type, long seconds) {
        // The value is in seconds, not milliseconds: 601 stores now - 601, which is past the 600 s
        // floor.
        times().put(type, System.currentTimeMillis() / 1000 - seconds);
    }

    private static String at(long offsetSeconds) {
        // Locale.US keeps ASCII digits whatever the default locale is. The offset is given in
        // seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offsetSeconds * 1000));
    }

    /** An enabled ad, active from a day ago to a day ahead, whose file the local server serves. */
    private JSONObject ad(long id, String file, int timeSec, int displayTimes, String url) throws JSONException {
        // Type 3 is used for .mp4 files and 1 otherwise; cached() relies on the same rule for the
        // file name.
        return new JSONObject().put("id", id).put("type", file.endsWith(".mp4") ? 3 : 1).put("status", 0)
                .put("timeSec", timeSec).put("displayTimes", displayTimes).put("fileUrl", base + file).put("url", url)
                .put("activeTime", at(-86400)).put("expireTime", at(86400));
    }

    /** XLXUser.updateAdInfo as JS calls it, with the ads of one place; waits for the files of the awaited ads. */
    private static void save(String place, int displayType, int period, JSONObject[] ads, JSONObject... awaited) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads) {
            // This writes placeId into the caller's object, so an ad that is reused carries the
            // last place.
            list.put(ad.put("placeId", place));
        }
        JSONObject info = new JSONObject().put("code", 0).put("list", list)
                .put("place", new JSONObject().put("id", place).put("displayType", displayType).put("displayPeriod", period));
        assertEquals(true, engine("XLXUser.updateAdInfo", new JSONObject().put("param", info).toString()).resolved);
        for (JSONObject ad : awaited) {
            // Downloads finish off the test thread. The loop polls up to 250 × 20 ms (5 s), idling
            // the main looper each time.
            for (int i = 0; i < 250 && !cached(ad).exists(); i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            assertTrue(cached(ad).exists());
        }
    }

    private static File cached(JSONObject ad) throws JSONException {
        // The file is named by the MD5 of fileUrl, so ads sharing a URL share one file. Only
        // videos get the .mp4 suffix.
        return new File(ZJFileManager.filesDir, "ADCache/" + MD5.encode(ad.getString("fileUrl")) + (ad.getInt("type") == 3 ? ".mp4" : ""));
    }

    /** SplashScreen.show(type) as JS calls it: the dialog that showed, or null. */
    private static SplashDialog show(int type) {
        Dialog before = ShadowDialog.getLatestDialog();
        js().callMethod("SplashScreen", "show", "[" + type + "]");
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A refused show leaves the latest dialog unchanged or not showing, so null is returned.
        return dialog != before && dialog.isShowing() ? (SplashDialog) dialog : null;
    }

    private static String skip(Dialog dialog) {
        return ((Button) dialog.findViewById(R.id.skip_title)).getText().toString();
    }

    /** Each "XLXUser.splashAd" sent to JS, as "id dismissType displayedDuration". */
    private static List<String> closes() throws JSONException {
        List<String> found = new ArrayList<>();
        for (CatalystInstance.Event event : js().getEvents("kSendJSEventMethod")) {
            ReadableMap message = (ReadableMap) event.payload;
            if ("XLXUser.splashAd".equals(message.getString("method"))) {
                // Every close report comes on the same callback.
                assertEquals("splashAdHandler.onSuccess", message.getString("callback"));
                // data arrives as JSON text, not as a map.
                JSONObject data = new JSONObject(message.getString("data"));
                found.add(data.getLong("id") + " " + data.getInt("dismissType") + " " + data.getLong("displayedDuration"));
            }
        }
        return found;
    }

    private static String lastClose() throws JSONException {
        List<String> all = closes();
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    @Test
    public void storedAdsShowAtTheNextLaunchesUntilSkippedOrTimedOut() throws Exception {
        start();
        JSONObject pic = ad(11, "a.png", 5, 2, "https://example.com/a");
        JSONObject video = ad(12, "b.mp4", 3, 0, "https://example.com/b");
        save("splashScreen", 0, 0, new JSONObject[]{pic, video}, pic, video);
        assertArrayEquals(png, Files.readAllBytes(cached(pic).toPath()));
        assertArrayEquals("mp4".getBytes(), Files.readAllBytes(cached(video).toPath()));

        // Carousel: the picture first, with its countdown; JS hiding it waits for the ad, skip then closes it.
        start();
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        ImageView image = splash.findViewById(R.id.adImg);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The label counts whole seconds left (the first tick comes just after the 5 s start).
        assertEquals("4s Skip", skip(splash));
        // One of the ad's two displays is left.
        assertEquals(1, ZJUserStorage.getInstance().getInt("AD_splashScreen_11"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time take the label from 4s to 2s.
        assertEquals("2s Skip", skip(splash));
        js().callMethod("SplashScreen", "hide", "[]");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // A hide from JS does not cut the ad short.
        assertTrue(splash.isShowing());
        splash.findViewById(R.id.skip_title).performClick();
        assertFalse(splash.isShowing());
        // A skip reports dismissType 2, with 3 s shown.
        assertEquals("11 2 3", lastClose());

        // The launch after (past the 600 s floor): the video from the cache, closed when its time is up.
        shownAgo(0, 601);
        // Robolectric's player needs media info registered for a source. The 10 s duration is
        // longer than the 3 s the ad shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(video).getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        start();
        splash = (SplashDialog) ShadowDialog.getLatestDialog();
        ZJVideoSamplePlayView player = splash.findViewById(R.id.adVideo);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(cached(video).getPath(), player.getVideoPath());
        // A 3 s ad starts at 2s, just as the 5 s one started at 4s.
        assertEquals("2s Skip", skip(splash));
        js().callMethod("SplashScreen", "hide", "[]");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
        // When its time is up the ad reports dismissType 0, with 3 s shown.
        assertEquals("12 0 3", lastClose());

        // A place without ads is bad input: its files and its stored ads go, and the next launch has no ad.
        engine("XLXUser.updateAdInfo", "{\"param\":{\"place\":{\"id\":\"splashScreen\"},\"list\":[]}}");
        assertFalse(cached(pic).exists() || cached(video).exists());
        assertNull(ZJUserStorage.getInstance().getString("kSplashAdInfo_splashScreen"));
        shownAgo(0, 601);
        start();
        splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash still shows, but with no ad image.
        assertEquals(View.GONE, splash.findViewById(R.id.adImg).getVisibility());
    }

    private static ShadowMediaPlayer.State playerState(ZJVideoSamplePlayView view) {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).getState();
    }

    @Test
    public void videoAdPlaysAgainAfterItsSurfaceReturnsOrAStopAndAnUnreadableOneFails() throws Exception {
        start();
        // A null url gives an ad without a link.
        JSONObject video = ad(13, "c.mp4", 3, 0, null);
        save("splashScreen", 0, 0, new JSONObject[]{video}, video);
        String path = cached(video).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        start();
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        ZJVideoSamplePlayView view = splash.findViewById(R.id.adVideo);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(view));
        // The app goes to the background and returns: the surface goes and comes back.
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(view));
        // Stopped, the same path plays again.
        view.stop();
        view.setVideoPath(path);
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(view));
        js().callMethod("SplashScreen", "hide", "[]");
        splash.findViewById(R.id.skip_title).performClick();
        assertFalse(splash.isShowing());

        // A file that cannot be opened fails, and the splash goes when JS hides it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        // This is past the 600 s floor, so the next launch shows the ad again.
        shownAgo(0, 601);
        start();
        splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertEquals(ZJVideoSamplePlayView.PlayState.failed, ((ZJVideoSamplePlayView) splash.findViewById(R.id.adVideo)).getState());
        js().callMethod("SplashScreen", "hide", "[]");
        shadowOf(getMainLooper()).idle();
        assertFalse(splash.isShowing());
    }

    /** Pauses, moves the pause record back by the given seconds, resumes: the splash that then showed, or null. */
    private static SplashDialog returnAfter(ActivityController<MainActivity> controller, long seconds) {
        Dialog before = ShadowDialog.getLatestDialog();
        controller.pause();
        ConfigSDK sdk = MainApplication.getInstance().configSdk;
        // The timestamp is in milliseconds. Moving it back by seconds × 1000 makes the resume look
        // that long after the pause.
        long paused = ReflectionHelpers.getField(sdk, "pauseTimestamp");
        ReflectionHelpers.setField(sdk, "pauseTimestamp", paused - seconds * 1000);
        controller.resume();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a new dialog counts here, and whether it is showing is not checked.
        return dialog != before ? (SplashDialog) dialog : null;
    }

    @Test
    public void frontAdShowsOnReturnAfterTheIntervalOnceADayHasPassedSinceTheFirstStart() throws Exception {
        JSONObject front = ad(21, "f.png", 5, 0, null);
        save("frontScreen", 1, 0, new JSONObject[]{front}, front);
        // A start after the agreement of an earlier session: it stores the first start time.
        ZJUserStorage.getInstance().putBoolean("kConfirmAgreement", true);
        // The key is removed so preloadAds stores a fresh start time.
        ZJUserStorage.getInstance().remove("kAdInterstitialStartTime");
        MainApplication.getInstance().configSdk.preloadAds();
        long now = System.currentTimeMillis() / 1000;
        // The stored time must be within 2 s of now.
        assertEquals(now, ZJUserStorage.getInstance().getLongOrDefault("kAdInterstitialStartTime", -1), 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Dialog startSplash = ShadowDialog.getLatestDialog();
        // Front ads only show for userType 1.
        js().callMethod("XLXUser", "setUserType", "[1]");

        // Within the first day: nothing. A day later: not after 1799 s away, but after the interval.
        assertNull(returnAfter(controller, 1800));
        // The first start is moved a full day back.
        ZJUserStorage.getInstance().putLong("kAdInterstitialStartTime", now - 86400);
        assertNull(returnAfter(controller, 1799));
        SplashDialog splash = returnAfter(controller, 1800);
        assertEquals("frontScreen", splash.placeId);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.adImg).getVisibility());
        // The front splash replaces the start splash.
        assertFalse(startSplash.isShowing());

        // Only for userType 1.
        js().callMethod("XLXUser", "setUserType", "[0]");
        // This clears the 600 s gap for type 0, so only the user type can refuse the splash.
        shownAgo(0, 601);
        assertNull(returnAfter(controller, 3600));
    }

    @Test
    public void adsShowInTheirDateWindowUpToTheirCountAndNotWithin600sOrTheirPeriod() throws Exception {
        JSONObject valid = ad(31, "v.png", 3, 2, "https://example.com/v");
        // early becomes active in an hour, late expired an hour ago, and open has an empty
        // activeTime.
        JSONObject early = ad(32, "e.png", 3, 0, null).put("activeTime", at(3600));
        JSONObject late = ad(33, "l.png", 3, 0, null).put("expireTime", at(-3600));
        JSONObject open = ad(34, "o.png", 3, 0, null).put("activeTime", "");
        // This ad uses the same file as valid, which is already cached, so nothing is awaited for
        // it.
        JSONObject periodic = ad(35, "v.png", 3, 0, null);
        // Only valid is awaited, because the others are never fetched.
        save("spotScreenMifi", 2, 0, new JSONObject[]{early, late, open, valid}, valid);
        // The period is 900 s, above the 600 s floor.
        save("spotScreenTrack", 2, 900, new JSONObject[]{periodic});
        start();

        // The only ad in its window shows and uses one of its two displays.
        assertNotNull(show(3));
        // Here type 3 shows the spotScreenMifi ad, and one display is left.
        assertEquals(1, ZJUserStorage.getInstance().getInt("AD_spotScreenMifi_31"));
        // Again within 600 s: refused, and a refused splash reports no close when its time has passed.
        assertNull(show(3));
        shownAgo(3, 595);
        // 595 s is still within 600 s.
        assertNull(show(3));
        // Four seconds let the 3 s ad end, so only its own close is reported, and only once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[31 0 3]", closes().toString());
        shownAgo(3, 601);
        assertNotNull(show(3));
        // The second display uses the last one.
        assertEquals(0, ZJUserStorage.getInstance().getInt("AD_spotScreenMifi_31"));
        // Both displays used: nothing left to show.
        shownAgo(3, 601);
        assertNull(show(3));

        // A display period above 600 s is the gap.
        shownAgo(2, 895);
        // 895 s is under the 900 s period; 901 s is past it.
        assertNull(show(2));
        shownAgo(2, 901);
        assertNotNull(show(2));

        // Ads outside their window (or without one) are never fetched.
        assertEquals(null, hits.get("/e.png"));
        assertEquals(null, hits.get("/l.png"));
        assertEquals(null, hits.get("/o.png"));
    }

    /** The skip label of the next splash of a type, past its interval. */
    private static String next(int type) {
        // Forgetting the last display lets the type show at once.
        times().remove(type);
        return skip(show(type));
    }

    @Test
    public void carouselTakesTheAdsInTurnRandomAnyFirstTheFirst() throws Exception {
        // The timeSec values 3, 4 and 5 give the labels 2s, 3s and 4s, which tell the ads apart.
        JSONObject[] ads = {ad(41, "a.png", 3, 0, null), ad(42, "b.png", 4, 0, null), ad(43, "c.png", 5, 0, null)};
        save("spotScreenTrack", 0, 0, ads, ads);
        start();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Only the first two characters are kept, "2s" to "4s".
            order.append(next(2), 0, 2).append(' ');
        }
        // The ads come in order, then back to the first.
        assertEquals("2s 3s 4s 2s ", order.toString());

        save("spotScreenTrack", 1, 0, ads);
        Set<String> seen = new HashSet<>();
        // The choice is random. The chance that one of the three never comes up in 40 draws is
        // about 3 × (2/3)^40, near 3 in 10 million.
        for (int i = 0; i < 40; i++) {
            seen.add(next(2));
        }
        assertEquals(3, seen.size());

        save("spotScreenTrack", 2, 0, ads);
        // With this display type it is always the first ad.
        assertEquals("2s Skip", next(2));
        assertEquals("2s Skip", next(2));
    }

    @Test
    public void closeReportsTheAdWithHowItClosedAndHowLongItShowed() throws Exception {
        JSONObject linked = ad(51, "p.png", 5, 0, "https://example.com/p");
        // This ad uses the same file as linked, so nothing is awaited for it.
        JSONObject plain = ad(52, "p.png", 2, 0, null);
        save("spotScreenMifi", 2, 0, new JSONObject[]{linked}, linked);
        save("spotScreenTrack", 2, 0, new JSONObject[]{plain});
        start();

        // Tapping the ad a second in: type 1 in its 2nd second, with the ad as stored.
        SplashDialog splash = show(3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.findViewById(R.id.adImg).performClick();
        assertFalse(splash.isShowing());
        assertEquals("51 1 2", lastClose());
        List<CatalystInstance.Event> events = js().getEvents("kSendJSEventMethod");
        JSONObject data = new JSONObject(((ReadableMap) events.get(events.size() - 1).payload).getString("data"));
        // The report carries the ad's stored fields.
        assertEquals(linked.getString("fileUrl"), data.getString("fileUrl"));
        assertEquals("https://example.com/p", data.getString("url"));

        // Closed by another splash two seconds in: type 3 (other).
        shownAgo(3, 601);
        splash = show(3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Showing type 2 closes the running type 3 splash.
        SplashDialog other = show(2);
        assertFalse(splash.isShowing());
        assertEquals("51 3 3", lastClose());

        // Without a link a skip is not reported; the end of its time is (type 0).
        int sent = closes().size();
        other.findViewById(R.id.skip_title).performClick();
        assertFalse(other.isShowing());
        assertEquals(sent, closes().size());
        shownAgo(2, 601);
        show(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("52 0 2", lastClose());
    }
}
