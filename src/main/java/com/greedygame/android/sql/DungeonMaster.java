/*
 * Stores analytics events, downloaded themes and float-ad JSON in one local SQLite database
 * ("ggcore.db") that the whole process reaches through a lazily created singleton. Events are
 * inserted with queued=1, read back in pages by getEventsList, then stamped with a sync time and
 * dequeued once handled. Paging keeps one piece of shared state: the id of the last event
 * returned, which is fed back into the next page query until resetLastFetched clears it. Themes
 * are rows keyed by theme_id, random_id and path. Every theme delete first clears float ads
 * through a "theme_id-random_id" key read from the theme row.
 */
package com.greedygame.android.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.greedygame.android.adhead.BannerContent;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.ThemesObject;
import com.greedygame.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most SQL text comes from DungeonQueryHelper. The bind arrays built here must match that text's
 * placeholders in count and order.
 */
public class DungeonMaster extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static DungeonMaster mDungeonMaster;
    private static final String GGCORE_DB = "ggcore.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored event, theme
     * and float ad.
     */
    private static final int GGCORE_VERSION = 20;
    /**
     * Set by getEventsList to the id of the last row it returned and passed back as a query
     * argument on the next call. It is 0 at process start and after resetLastFetched.
     */
    private static int mLastFetchedValue = 0;

    /**
     * The next getEventsList call then binds 0 in place of the last returned id.
     */
    protected void resetLastFetched() {
        mLastFetchedValue = 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // UNIQUE(event, created_at) rejects a second copy of the same event at the same timestamp;
        // SQLiteDatabase.insert then returns -1 instead of throwing, so enqueue reports -1.
        db.execSQL("CREATE TABLE eventlog(_id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT NOT NULL,created_at INTEGER NOT NULL,synced_at integer DEFAULT 0, tries integer DEFAULT 0,queued integer DEFAULT 0,extras TEXT DEFAULT '{}',is_offline INTEGER DEFAULT 0, UNIQUE(event,created_at ))");
        // A theme is unique by its (theme_id, random_id, path) triple. The same theme_id and
        // random_id may be stored once per path.
        db.execSQL("CREATE TABLE themes(_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id TEXT NOT NULL,random_id TEXT NOT NULL,expiry INTEGER , extras TEXT DEFAULT '{}',offline INTEGER DEFAULT 0,priority TEXT DEFAULT 0,path TEXT NOT NULL , UNIQUE(theme_id,random_id,path))");
        // One float ad per (theme_id, unit_id); ispreview stays 0 except for rows written by
        // insertPreviewFloatAd.
        db.execSQL("CREATE TABLE floatads(_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id TEXT NOT NULL,unit_id TEXT NOT NULL,json TEXT NOT NULL,ispreview INTEGER DEFAULT 0, UNIQUE(theme_id,unit_id ))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // all tables are dropped and recreated
        try {
            // oldVersion and newVersion are ignored, so every version change wipes all data. The
            // transaction makes the drop-and-recreate all or nothing.
            db.beginTransaction();

            db.execSQL("DROP TABLE IF EXISTS eventlog");
            db.execSQL("DROP TABLE IF EXISTS themes");
            db.execSQL("DROP TABLE IF EXISTS floatads");
            onCreate(db);

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Opens against whatever context GreedyGameAgent.getAppContext() returns at the first
     * getInstance call; later callers share that helper.
     */
    private DungeonMaster() {

        // calls the super constructor, requesting the default cursor factory.
        super(GreedyGameAgent.getAppContext(), GGCORE_DB, null, GGCORE_VERSION);

    }

    /**
     * synchronized so that two threads racing on the first call still end up with a single helper.
     */
    public static synchronized DungeonMaster getInstance() {

        if (mDungeonMaster == null) {
            mDungeonMaster = new DungeonMaster();
        }
        return mDungeonMaster;

    }

    /**
     * The id is the only bind argument of the helper's increment statement. It runs without a
     * transaction.
     */
    public void updateTries(long id) {
        String update = DungeonQueryHelper.incrementTriesCount();
        getWritableDatabase().execSQL(update, new Object[]{id});

        Logger.getLogger().d("[11.4.5] DeathStar incrementing tries with ID: " + id);
    }


    /**
     * Wraps a single statement in its own transaction.
     */
    private void executeQuery(String query, Object[] args) {

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.execSQL(query, args);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * The row id is the sole bind argument of the helper's dequeue statement.
     */
    public void dequeue(long id) {

        String dequeue = DungeonQueryHelper.getDequeueQuery();
        getWritableDatabase().execSQL(dequeue, new Object[]{id});

        Logger.getLogger().d("[11.4.3] DeathStar dequeued entry with id: " + id);
    }

    /**
     * Clears the queued flag on every event row, whether or not it has been synced.
     */
    public void dequeueAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "UPDATE eventlog SET queued = 0";

            db.execSQL(query);
            db.setTransactionSuccessful();
            Logger.getLogger().d("[11.4.2] DeathStar dequeue all entries ");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * The WHERE clause only writes synced_at while it is still 0, so the first sync time wins. For
     * example, a row synced at 1000 and updated again with 2000 keeps 1000. Dequeue runs whether
     * or not that update matched a row.
     */
    public void updateSyncedAndDequeue(long id, long syncedAt) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues extrasCV = new ContentValues();
        extrasCV.put("synced_at", syncedAt);

        db.update("eventlog", extrasCV, "_id=" + id + " AND synced_at='0'", null);

        // the entry is dequeued.
        dequeue(id);

        Logger.getLogger().i("[11.4.4] DeathStar syncing ID: " + id + " syncedAt: " + syncedAt);

    }

    /**
     * Every new row starts with queued=1. Returns the new row id, or -1 when the insert fails,
     * such as on an (event, created_at) duplicate.
     */
    private long enqueue(String event, long created, String extras, int isOffline) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("event", event);
        contentValues.put("created_at", created);
        contentValues.put("extras", extras);
        contentValues.put("queued", 1);

        contentValues.put("is_offline", isOffline);
        long rowID = getWritableDatabase().insert("eventlog", null, contentValues);

        Logger.getLogger().d("[11.4.1] DeathStar inserting event : " + event + " created : " + created);

        return rowID;
    }

    /**
     * Copies the event fields from the DungeonInterface and inserts them as one row through the
     * private overload.
     */
    public long enqueue(DungeonInterface dungeonInterface) {
        String event = dungeonInterface.getEventName();
        long eventTime = dungeonInterface.getEventTime();
        String extras = dungeonInterface.getExtras();

        return (enqueue(event, eventTime, extras, dungeonInterface.getOffline()));
    }

    /**
     * Reads whichever row the caller has positioned the cursor on; it does not move the cursor.
     */
    private EventObject getEvent(Cursor cursorEvents) {
        // Getting the records from the cursor object
        // the getColumnIndex() method of the cursor object returns
        // the index of a column with specified name

        int id = cursorEvents.getInt(cursorEvents.getColumnIndex("_id"));

        long created = cursorEvents.getLong(cursorEvents
                .getColumnIndex("created_at"));

        long synced = cursorEvents.getLong(cursorEvents
                .getColumnIndex("synced_at"));

        int count = cursorEvents.getInt(cursorEvents.getColumnIndex("tries"));

        String event = cursorEvents.getString(cursorEvents
                .getColumnIndex("event"));

        String extras = cursorEvents.getString(cursorEvents
                .getColumnIndex("extras"));

        // Only a stored 1 counts as offline; 0 or any other value maps to false.
        boolean isOffline = cursorEvents
                .getInt(cursorEvents.getColumnIndex("is_offline")) == 1;

        return new EventObject(id, event, created, synced, count, extras, isOffline);
    }

    /**
     * Runs in one transaction: fetch a page, mark each row queued=1, then advance
     * mLastFetchedValue. Arguments are bound in the order createdAfter, createdUntil, isOffline,
     * last fetched id, size. That order must match the placeholders in getEventsListQuery.
     */
    public ArrayList<EventObject> getEventsList(int size, long createdAfter, long createdUntil, int isOffline) {

        // fetches the events from the db and marks each of them as queued

        String latestEvents = DungeonQueryHelper.getEventsListQuery();

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        Cursor cursorEvents = db.rawQuery(latestEvents, DungeonQueryHelper.args(createdAfter, createdUntil,
                isOffline, mLastFetchedValue, size));
        // The loop is driven by getCount, so an empty result simply skips it even though
        // moveToFirst returned false.
        cursorEvents.moveToFirst();

        ArrayList<EventObject> eventsList = new ArrayList<EventObject>();

        for (int i = 0; i < cursorEvents.getCount(); i++) {

            EventObject eventObject = getEvent(cursorEvents);

            ContentValues contentValues = new ContentValues();
            contentValues.put("queued", 1);

            // Each fetched row is updated individually by its _id inside the surrounding
            // transaction.
            db.update("eventlog", contentValues,
                    "_id=" + eventObject.getId(), null);

            eventsList.add(eventObject);

            cursorEvents.moveToNext();
        }

        // If rows came back with ids 5, 6 and 9, the stored value becomes 9; an empty page leaves
        // the previous value unchanged.
        if (eventsList.size() > 0) {
            mLastFetchedValue = eventsList.get(eventsList.size() - 1).getId();
        }

        cursorEvents.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        Logger.getLogger().i("[11.4.6] DeathStar creating events for syncing: ");

        return eventsList;

	}

    /**
     * A null or empty list is a no-op; otherwise each event is dequeued with its own statement.
     */
    public void dequeueEvents(ArrayList<EventObject> eventObjects) {

        if (eventObjects == null || eventObjects.size() == 0) {
            return;
        }

        for (int i = 0; i < eventObjects.size(); i++) {
            dequeue(eventObjects.get(i).getId());
        }

    }

    /**
     * Turns every row into a ThemesObject and closes the cursor, so callers must not use the
     * cursor afterwards.
     */
    private ArrayList<ThemesObject> getThemeList(Cursor cursor) {

        ArrayList<ThemesObject> themesObjects = new ArrayList<ThemesObject>(cursor.getCount());
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            ThemesObject themeObject = getTheme(cursor);
            themesObjects.add(themeObject);

            cursor.moveToNext();
        }

        cursor.close();

        return themesObjects;
    }

    /**
     * Builds a ThemesObject from six columns. The priority and offline columns written by addTheme
     * are not read back here.
     */
    private ThemesObject getTheme(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));

        String themeID = cursor.getString(cursor.getColumnIndex("theme_id"));

        String randomID = cursor.getString(cursor.getColumnIndex("random_id"));

        long expiryAt = cursor.getLong(cursor
                .getColumnIndex("expiry"));

        String extras = cursor.getString(cursor
                .getColumnIndex("extras"));

        String path = cursor.getString(cursor
                .getColumnIndex("path"));

        return new ThemesObject(id, themeID, randomID, expiryAt, extras, path);
    }

    // Adds the theme to the db if it has a theme id

    public void addTheme(ThemesObject theme) {
        // extras is not written, so the row gets the column default '{}'. A duplicate (theme_id,
        // random_id, path) makes insert return -1, which is ignored.
        String themeId = theme.getThemeID();

        if(TextUtils.isEmpty(themeId)) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_id", theme.getThemeID());
        contentValues.put("random_id", theme.getRandomID());
        contentValues.put("expiry", theme.getExpiryAt());
        contentValues.put("priority", theme.getPriority());
        contentValues.put("offline", theme.getOffline());
        contentValues.put("path", theme.getPath());

        db.insert("themes", null, contentValues);

        Logger.getLogger().i("[11.4.7] Inserting theme : " + theme.getThemeID() + " randomID " + theme.getRandomID() + " expiry " + theme.getExpiryAt() + "priority" + theme.getPriority()+ " Offline" + theme.getOffline());
    }

    /**
     * Reads the theme row by id and builds the float key from it: theme "t1" with random id "r7"
     * gives "t1-r7". Float ads under that key are cleared first, and then the theme row is deleted
     * inside a transaction.
     */
    public void deleteTheme(int id) {

        String themeQuery = DungeonQueryHelper.getThemeQuery();

        Cursor cursorTheme = getWritableDatabase().rawQuery(themeQuery, DungeonQueryHelper.args(id));
        cursorTheme.moveToFirst();

        String delete = cursorTheme.getString(cursorTheme.getColumnIndex("theme_id")) + '-'
                + cursorTheme.getString(cursorTheme.getColumnIndex("random_id"));

        getWritableDatabase().execSQL(DungeonQueryHelper.getExpiredFloats(), new Object[]{delete});

        String query = DungeonQueryHelper.getDeleteThemeQuery();
        executeQuery(query, new Object[]{id});
        cursorTheme.close();
    }

    /**
     * Returns without any change when no theme matches the triple. Otherwise it clears floats by
     * the row's "theme_id-random_id" key and deletes that row by its _id.
     */
    public void deleteTheme(String theme_id, String random_id, String path) {

        String themeQuery = DungeonQueryHelper.getThemeQuery(path);
        Cursor cursorTheme = getWritableDatabase().rawQuery(themeQuery, DungeonQueryHelper.args(theme_id, random_id, path));

        if (cursorTheme.getCount() == 0) {
            cursorTheme.close();
            return;
        }
        cursorTheme.moveToFirst();
        String delete = cursorTheme.getString(cursorTheme.getColumnIndex("theme_id")) + '-'
                + cursorTheme.getString(cursorTheme.getColumnIndex("random_id"));

        getWritableDatabase().execSQL(DungeonQueryHelper.getExpiredFloats(), new Object[]{delete});

        int id = cursorTheme.getInt(cursorTheme.getColumnIndex("_id"));

        String query = DungeonQueryHelper.getDeleteThemeQuery();
        executeQuery(query, new Object[]{id});
        cursorTheme.close();

    }

    /**
     * The helper builds the statement from the list, and the list's elements are bound as its
     * arguments in the same order.
     */
    public void deleteThemes(List<String> themeIds) {

        String deleteString = DungeonQueryHelper.getDeleteThemeQuery(themeIds);
        executeQuery(deleteString, themeIds.toArray());

    }


    /**
     * Two passes over the same currentTime. First, float ads are cleared for each theme the
     * expired query returns. Then the theme rows themselves are deleted. The order matters because
     * the float keys are read from theme rows that the second statement removes.
     */
    public void deleteExpiredThemes(long currentTime) {

        Logger.getLogger().i("[11.4.9] Deleting expired themes");

        String deleteString = DungeonQueryHelper.getExpiredThemesQuery();
        Cursor cursor = getWritableDatabase().rawQuery(deleteString, DungeonQueryHelper.args(currentTime));
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            String delete = cursor.getString(cursor.getColumnIndex("theme_id")) + '-'
                    + cursor.getString(cursor.getColumnIndex("random_id"));

            getWritableDatabase().execSQL(DungeonQueryHelper.getExpiredFloats(), new Object[]{delete});

            cursor.moveToNext();
        }
        cursor.close();

        deleteString = DungeonQueryHelper.getDeleteExpiredThemesQuery();
        getWritableDatabase().execSQL(deleteString, new Object[]{currentTime});
        Logger.getLogger().d("[11.4.10] Expired themes deleted");
    }

    /**
     * Runs the helper's preview-float delete statement.
     */
    public void deletePreviewFloats() {

        String deletePreview = DungeonQueryHelper.getDeletePreviewFloats();
        getWritableDatabase().execSQL(deletePreview);
    }

    /**
     * Uses the same query as the first pass of deleteExpiredThemes but only returns the rows;
     * nothing is deleted.
     */
    public ArrayList<ThemesObject> getExpiredThemes(long currentTime) {

        String expiredThemesQuery = DungeonQueryHelper.getExpiredThemesQuery();
        Cursor cursor = getWritableDatabase().rawQuery(expiredThemesQuery, DungeonQueryHelper.args(currentTime));

        ArrayList<ThemesObject> themesObjects = getThemeList(cursor);

        return themesObjects;

    }

    /**
     * Reads the first column of the first row; only the value 1 means cached. No row, or any other
     * value, gives false.
     */
    public boolean isThemeCached(String theme, String id, String path) {

        Logger.getLogger().i("[11.4.8] ThemesDB : Checking if already cached");

        String request = DungeonQueryHelper.getThemeCachedQuery(path);
        Cursor cursor = getWritableDatabase().rawQuery(request, DungeonQueryHelper.args(theme, id, path));

        boolean isCached = false;

        if (cursor.moveToFirst()) {

            int i = cursor.getInt(0);
            if (i == 1) {
                // duplicate found
                isCached = true;
            } else {
                isCached = false;
            }
        } else {
            isCached = false;
        }

        cursor.close();
        return isCached;
    }

    /**
     * getThemeList closes the cursor before the read transaction is committed.
     */
    public ArrayList<ThemesObject> getAllThemes() {

        String themesList = DungeonQueryHelper.getAllThemesQuery();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        Cursor cursor = db.rawQuery(themesList, null);

        ArrayList<ThemesObject> themesObjects = getThemeList(cursor);

        db.setTransactionSuccessful();
        db.endTransaction();
        return themesObjects;
    }

    /**
     * Returns the first matching theme, or null when the query yields no rows.
     */
    public ThemesObject getThemeUpdated(String theme, String randomID) {

        ThemesObject themesObject = null;
        String query = DungeonQueryHelper.getThemesUpdateQuery();
        Cursor cursor = getWritableDatabase().rawQuery(query, DungeonQueryHelper.args(theme, randomID));

        ArrayList<ThemesObject> themesObjects = getThemeList(cursor);

        if (!themesObjects.isEmpty()) {
            themesObject = themesObjects.get(0);
        }
        return themesObject;

    }


    /**
     * synced_at is bound first and the ids follow in list order, matching the statement the helper
     * builds from the same list.
     */
    public void updateSyncedAndDequeue(List<Integer> ids, long synced_at) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String syncedAndDeque = DungeonQueryHelper.getSyncingAndDequeueQuery(ids);
            db.execSQL(syncedAndDeque, DungeonQueryHelper.args(synced_at, ids.toArray()));
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * ispreview takes its default 0. A second insert for the same (theme_id, unit_id) fails, and
     * insert's -1 result is ignored.
     */
    public void insertFloatAd(String theme_id, String unit_id, String json) {

        ContentValues values = new ContentValues();
        values.put("theme_id", theme_id);
        values.put("unit_id", unit_id);
        values.put("json", json);
        getWritableDatabase().insert("floatads", null, values);

        Logger.getLogger().d("[11.4.11] FloatAdDB inserting float unit:" + unit_id);


    }

    /**
     * Returns null when no float ad matches. If the stored json does not parse, the JSONException
     * is only logged and a BannerContent is still built with a null JSONObject.
     */
    public BannerContent getBannerContent(String theme_id, String unit_id) {

        BannerContent bannerContent = null;
        String request = DungeonQueryHelper.getBannerContentQuery();
        Cursor cursor = getWritableDatabase().rawQuery(request, DungeonQueryHelper.args(theme_id, unit_id));

        JSONObject jsonObject = null;
        if (cursor.getCount() != 0) {

            try {
                cursor.moveToFirst();
                jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));

            } catch (JSONException je) {

                Logger.getLogger().d("[11.4.12] Retrieving float unit:" + theme_id );

            }
            bannerContent = new BannerContent(unit_id, jsonObject);
        }
        cursor.close();

        return bannerContent;

    }

    /**
     * Returns "theme_id-random_id" from the first row of the offline-theme query, or null when it
     * has no rows.
     */
    public String getOfflineTheme() {

        String request = DungeonQueryHelper.getOfflineTheme();
        String idString = null;

        Cursor cursor = getWritableDatabase().rawQuery(request, null);

        if (cursor.getCount() != 0) {

            Logger.getLogger().d("[11.4.12]retrieving offline theme");
            cursor.moveToFirst();
            idString = cursor.getString(cursor.getColumnIndex("theme_id")) + '-'
                    + cursor.getString(cursor.getColumnIndex("random_id"));

            cursor.close();
        }
        return idString;
    }

    /**
     * True as soon as the query returns at least one row; the row contents are not examined.
     */
    public boolean isOfflineCampaignAvailable() {

        boolean offlineCampaign = false;

        String query = DungeonQueryHelper.isOfflineCampaignAvailable();
        Cursor cursor = getWritableDatabase().rawQuery(query, null);
        if (cursor.getCount() != 0) {
            offlineCampaign = true;
            cursor.close();
        } else {
            offlineCampaign = false;
            cursor.close();
        }

        return offlineCampaign;
    }

    /**
     * Marks the row with ispreview=1. Since uniqueness is on (theme_id, unit_id), a preview fails
     * to insert where a regular float ad for the same pair already exists.
     */
    public void insertPreviewFloatAd(String theme_id, String unit_id, String json) {
        ContentValues values = new ContentValues();
        values.put("theme_id", theme_id);
        values.put("unit_id", unit_id);
        values.put("json", json);
        values.put("ispreview",1);
        getWritableDatabase().insert("floatads", null, values);

        Logger.getLogger().d("[11.4.11] FloatAdDB inserting float unit:" + unit_id);

    }
}
