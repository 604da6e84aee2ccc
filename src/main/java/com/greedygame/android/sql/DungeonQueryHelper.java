/*
 * Returns fixed SQL text for the eventlog, themes and floatads tables; only a list's size, or
 * whether a path is null, changes that text. Since values never enter the text, callers must pass
 * args in each statement's '?' order, and a null path drops its '?' and its bound value together.
 */
package com.greedygame.android.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SQL of DungeonMaster. Values go in as bind parameters ('?'), in the order the statement
 * names them; args() turns them into the strings rawQuery binds.
 */
class DungeonQueryHelper {

    /**
     * Flattens arrays and leaves out nulls, so a null path matches its "IS NULL" statement.
     */
    static String[] args(Object... values) {
        // Example: args(5, new Object[]{"a", null, 7}, null) gives {"5", "a", "7"}; only Object[]
        // is flattened, so a List or a primitive array becomes one String.valueOf string.
        List<String> args = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof Object[]) {
                Collections.addAll(args, args((Object[]) value));
            } else if (value != null) {
                args.add(String.valueOf(value));
            }
        }
        return args.toArray(new String[0]);
    }

    private static String placeholders(int count) {
        // For count 3 the two NUL chars become ",?,?" after the leading "?", giving "?,?,?"; count
        // 1 gives "?" and count 0 an empty string.
        return count == 0 ? "" : "?" + new String(new char[count - 1]).replace("\0", ",?");
    }

    private static String pathMatch(String path) {
        // '= ?' never matches a NULL column, so a null path needs IS NULL and no bound value.
        return path == null ? " AND path IS NULL" : " AND path = ?";
    }

    /** Binds the row id. */
    static String incrementTriesCount() {
        return "UPDATE eventlog SET tries = tries + 1 WHERE _id = ?";
    }

    /** Binds the row id. */
    static String getDequeueQuery() {
        return "UPDATE eventlog SET queued = 0 WHERE _id = ?";
    }

    /** Binds: created after, created until, is_offline, last fetched id, batch size. */
    static String getEventsListQuery() {
        // created_at is compared as > after and <= until, so back-to-back windows share no row;
        // passing the last _id seen fetches the next batch in _id order.
        return "SELECT * FROM eventlog WHERE synced_at = 0 AND queued = 0 AND created_at > ? AND created_at <= ?"
                + " AND is_offline = ? AND _id > ? ORDER BY _id LIMIT ?";
    }

    /** Binds the row id. */
    static String getThemeQuery() {
        return "SELECT * FROM themes WHERE _id = ?";
    }

    /** Binds theme_id, random_id and the path (none for a null path). */
    static String getThemeQuery(String path) {
        return "SELECT * FROM themes WHERE theme_id = ? AND random_id = ?" + pathMatch(path);
    }

    /** Binds the "themeId-randomId" key that float units are stored under. */
    static String getExpiredFloats() {
        return "DELETE FROM floatads WHERE theme_id = ?";
    }

    /** Binds the row id. */
    static String getDeleteThemeQuery() {
        return "DELETE FROM themes WHERE _id = ?";
    }

    /** Binds each theme id of the list. */
    static String getDeleteThemeQuery(List<String> themeIds) {
        return "DELETE FROM themes WHERE theme_id IN (" + placeholders(themeIds.size()) + ")";
    }

    /** Binds the current time. */
    static String getExpiredThemesQuery() {
        // Shares its condition with the delete below, so binding the same time to both makes this
        // select the rows that delete removes.
        return "SELECT * FROM themes WHERE expiry < ?";
    }

    /** Binds the current time. */
    static String getDeleteExpiredThemesQuery() {
        return "DELETE FROM themes WHERE expiry < ?";
    }

    static String getDeletePreviewFloats() {
        return "DELETE FROM floatads WHERE ispreview = 1";
    }

    /** Binds as getThemeQuery(path); gives one row holding 1 or 0. */
    static String getThemeCachedQuery(String path) {
        return "SELECT EXISTS (SELECT 1 FROM themes WHERE theme_id = ? AND random_id = ?" + pathMatch(path) + ")";
    }

    static String getAllThemesQuery() {
        return "SELECT * FROM themes";
    }

    /** Binds theme_id and random_id. */
    static String getThemesUpdateQuery() {
        // Unlike getThemeQuery(path) it has no path condition, so rows for every path match.
        return "SELECT * FROM themes WHERE theme_id = ? AND random_id = ?";
    }

    /** Binds the synced time, then each row id of the list. */
    static String getSyncingAndDequeueQuery(List<Integer> ids) {
        // For ids [4, 9] the text ends "IN (?,?)" and args(time, ids.toArray()) gives three
        // strings in the right order.
        return "UPDATE eventlog SET synced_at = ?, queued = 0 WHERE _id IN (" + placeholders(ids.size()) + ")";
    }

    /** Binds theme_id and unit_id. */
    static String getBannerContentQuery() {
        return "SELECT json FROM floatads WHERE theme_id = ? AND unit_id = ?";
    }

    static String getOfflineTheme() {
        // The offline theme with the highest priority wins, ties going to the later expiry; no row
        // means none is offline.
        return "SELECT theme_id, random_id FROM themes WHERE offline = 1 ORDER BY priority DESC, expiry DESC LIMIT 1";
    }

    static String isOfflineCampaignAvailable() {
        return "SELECT _id FROM themes WHERE offline = 1";
    }
}
