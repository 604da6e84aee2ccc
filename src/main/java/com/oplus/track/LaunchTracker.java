/*
 * Records app launch and background-duration events with the tracking API, using a numbered
 * session whose start time is kept in a map. A foreground signal opens a new session only when the
 * current session id has no stored start time, then passes the launch report to a_2.a. A
 * background signal removes that start time, turns the elapsed milliseconds into whole seconds and
 * passes the duration report to a_2.a, so a background signal with no open session sends nothing.
 * Both reports read the stored Application, so init must run before any foreground or background
 * signal.
 */
package com.oplus.track;

import android.app.Application;

import com.oplus.nearx.track.TrackApi;
import com.oplus.track.internal.GoogleAdIdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计 APP 前后台
 */
class LaunchTracker {
    private static Application application;
    /**
     * Starts at 0 and no start time is ever stored under 0, so the first foreground signal always
     * opens session 1.
     */
    private static int sessionId = 0;
    /**
     * Raw map from boxed session id to boxed start time in milliseconds; the id is boxed the same
     * way in put, containsKey and remove, so the lookups match.
     */
    private static final Map sessionStartTimes = new HashMap();
    static int activityCounter = 0;

    static int getActivityCounter() {
        return activityCounter;
    }

    static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new b());
    }

    /**
     * Post-increment: returns the value before the increment, so with the counter at 0 the call
     * returns 0 and leaves it at 1.
     */
    static int nextActivityCounter() {
        int i = activityCounter;
        activityCounter = i + 1;
        return i;
    }

    private static void trackAppBackground(int durationSeconds) {
        // Negative durations can appear when the wall clock is set back between foreground and
        // background; such sessions are dropped.
        if (durationSeconds < 0) {
            return;
        }
        String googleAdId;
        try {
            googleAdId = GoogleAdIdUtils.getGoogleAdIdFromCache(application);
        } catch (Exception e) {
            // A failed advertising-id lookup becomes unchecked, so no event is tracked for this
            // session.
            throw new RuntimeException(e);
        }

        Map map = new HashMap();
        map.put("pack_name", application.getPackageName());
        map.put("gaid", googleAdId);
        map.put("duration", durationSeconds);
        d.a(map);
        TrackApi.getInstance(124201L).track("60001", "601", map);
        d.a("LaunchTrack", "trackAppBackground", map);
    }

    static void onAppForeground() {
        handleAppForeground();
    }

    static void onAppBackground() {
        handleAppBackground();
    }

    private static boolean hasActiveSession() {
        return sessionStartTimes.containsKey(sessionId);
    }

    static void markAppForeground() {
        int i = sessionId + 1;
        sessionId = i;
        sessionStartTimes.put(i, System.currentTimeMillis());
        d.a("LaunchTrack", "markAppForeground, session=" + sessionId);
    }

    private static void handleAppBackground() {
        d.a("LaunchTrack", "onAppBackground, session=" + sessionId);
        Object startTime = sessionStartTimes.remove(sessionId);
        if (startTime == null) {
            return;
        }
        // Integer division truncates, so 2,999 ms elapsed reports 2 seconds and anything under
        // 1,000 ms reports 0.
        int durationSeconds = (int) ((System.currentTimeMillis() - ((Long) startTime).longValue()) / 1000);
        a_2.a(() -> {
            trackAppBackground(durationSeconds);
        });
    }

    private static void handleAppForeground() {
        d.a("LaunchTrack", "onAppForeground");
        // Repeated foreground signals while a session is open are ignored, so each session
        // produces at most one launch event.
        if (!hasActiveSession()) {
            markAppForeground();
            a_2.a(LaunchTracker::trackAppLaunch);
        }
    }

    static void trackAppLaunch() {
        String gaid;
        try {
            gaid = GoogleAdIdUtils.getGoogleAdIdFromCache(application);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Map map = new HashMap();
        map.put("pack_name",  application.getPackageName());
        map.put("gaid", gaid);
        d.a(map);
        TrackApi.getInstance(124201L).track("10001", "101", map);
        d.a("LaunchTrack", "trackAppLaunch", map);
    }
}
