// Stand-in for the native (GL) wallpaper renderer's Java face. The renderer itself is not rebuilt:
// this class keeps the last value of each thing it is sent, so a run or a test can read what the
// renderer would draw. Per-preview state is kept under the referrer (a GLPreview) that created it.
// reset() clears everything (for tests: static state outlives a Robolectric test).
package com.pelderen.livewallpaper;

import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Texture;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Native {

    /** The preview flags of one renderer, kept under its referrer. */
    public static final class Preview {
        public boolean fakeTouch;
        public boolean waterTouch;
        public boolean randomDrops;
        public boolean touchEnabled;
    }

    private static int sHour = -1, sMinute = -1, sSecond = -1;
    private static Texture sBackground;
    private static final Texture[] sHands = new Texture[3];
    private static final Vec2[] sHandPositions = new Vec2[3];
    private static int sHueIndex = -1;
    private static final List<HueChangerData> sHueData = new ArrayList<>();
    private static boolean sWater, sAutoDrop, sTouch;
    private static int sAutoDropCount;
    private static final Map<Object, Preview> sRenderers = new IdentityHashMap<>();

    private Native() {
    }

    public static synchronized void setCurrentTime(int hour, int minute, int second) {
        sHour = hour;
        sMinute = minute;
        sSecond = second;
    }

    public static synchronized void setBackground(Texture background) {
        sBackground = background;
    }

    /** Null textures/positions mean the default (bundled) hands. */
    public static synchronized void setClockHands(Texture hour, Vec2 hourPos, Texture minute, Vec2 minutePos,
                                                  Texture second, Vec2 secondPos) {
        sHands[0] = hour;
        sHands[1] = minute;
        sHands[2] = second;
        sHandPositions[0] = hourPos;
        sHandPositions[1] = minutePos;
        sHandPositions[2] = secondPos;
    }

    public static synchronized void setHueIndex(int index) {
        sHueIndex = index;
    }

    public static synchronized void addHueChangerData(HueChangerData data) {
        sHueData.add(data);
    }

    public static synchronized void setWater(boolean on) {
        sWater = on;
    }

    public static synchronized void setAutoDrop(boolean on) {
        sAutoDrop = on;
    }

    public static synchronized void setAutoDropCount(int count) {
        sAutoDropCount = count;
    }

    public static synchronized void setTouch(boolean on) {
        sTouch = on;
    }

    /** Returns the referrer's renderer state, creating it on first use. */
    public static synchronized Preview createRenderer(Object referrer) {
        Preview p = sRenderers.get(referrer);
        if (p == null) {
            p = new Preview();
            sRenderers.put(referrer, p);
        }
        return p;
    }

    public static synchronized void setPreviewFlags(Object referrer, boolean fakeTouch, boolean waterTouch,
                                                    boolean randomDrops, boolean touchEnabled) {
        Preview p = createRenderer(referrer);
        p.fakeTouch = fakeTouch;
        p.waterTouch = waterTouch;
        p.randomDrops = randomDrops;
        p.touchEnabled = touchEnabled;
    }

    /** Releases the referrer's renderer; null or unknown referrers are ignored. */
    public static synchronized void destroyRenderer(Object referrer) {
        if (referrer != null) {
            sRenderers.remove(referrer);
        }
    }

    /** The referrer's renderer state, or null when it has none (never created or destroyed). */
    public static synchronized Preview getRenderer(Object referrer) {
        return sRenderers.get(referrer);
    }

    public static synchronized int[] getCurrentTime() {
        return new int[] {sHour, sMinute, sSecond};
    }

    public static synchronized Texture getBackground() {
        return sBackground;
    }

    /** Hour, minute, second hand textures. */
    public static synchronized Texture[] getClockHands() {
        return sHands.clone();
    }

    /** Hour, minute, second hand positions. */
    public static synchronized Vec2[] getClockHandPositions() {
        return sHandPositions.clone();
    }

    public static synchronized int getHueIndex() {
        return sHueIndex;
    }

    public static synchronized List<HueChangerData> getHueChangerData() {
        return new ArrayList<>(sHueData);
    }

    public static synchronized boolean getWater() {
        return sWater;
    }

    public static synchronized boolean getAutoDrop() {
        return sAutoDrop;
    }

    public static synchronized int getAutoDropCount() {
        return sAutoDropCount;
    }

    public static synchronized boolean getTouch() {
        return sTouch;
    }

    public static synchronized void reset() {
        sHour = sMinute = sSecond = -1;
        sBackground = null;
        java.util.Arrays.fill(sHands, null);
        java.util.Arrays.fill(sHandPositions, null);
        sHueIndex = -1;
        sHueData.clear();
        sWater = sAutoDrop = sTouch = false;
        sAutoDropCount = 0;
        sRenderers.clear();
    }
}
