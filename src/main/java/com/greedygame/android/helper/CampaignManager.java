/*
 * Tracks which campaign theme is active, and manages that theme's files under greedygame/units and
 * its database records through DungeonMaster. A server theme id has the form themeId-randomId.
 * incomingThemeFromServer stores that id with its expiry, priority and offline flag and checks
 * whether the theme is cached. setActiveTheme then writes a record for a theme that was not
 * cached. A non-empty greedygame/units/debug folder turns on preview mode, whose theme wins over
 * the server theme in getActivePath, getActiveTheme and getUnitLocalPath. The cache flag, expiry,
 * priority and offline flags are static fields, while the server theme id belongs to the instance.
 */
package com.greedygame.android.helper;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CampaignManager {
    private static boolean isAlreadyCached = false;
    private static CampaignManager mInstance = null;
    private static boolean isOfflineThemeActive = false;
    private static String previewThemeId;
    private static boolean offlineFlagForThemeFromServer = false;
    /**
     * Default expiry of 3 × 2,629,746,000. setActiveTheme stores it with a theme unless
     * incomingThemeFromServer has replaced it.
     */
    private static long incomingExpiry = 2629746000L * 3;
    private static int priority=0;
    private boolean isExternal = false;
    private Context mContext = null;
    private String themeIdFromServer;
    private String mRandomId;
    /*
    This dungeonMaster is a reference to the DungeonMaster object
    which handles the database operations
     */
    private final DungeonMaster dungeonMaster;
    private final SharedPrefHelper prefHelper;

    private CampaignManager() {
        mContext = GreedyGameAgent.getAppContext();
        dungeonMaster = DungeonMaster.getInstance();
        prefHelper = SharedPrefHelper.getSharedPrefHelper();
        // The storage choice is fixed once, here. The external files dir is used only when
        // WRITE_EXTERNAL_STORAGE is granted and media is mounted. It must be set before the calls
        // below, since getPreviewTheme and clearThemeData build their paths from it.
        isExternal = PermissionManager.getInstance().has(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        previewThemeId = getPreviewTheme();
        // At startup, each theme reported as expired at the current time has its folder deleted,
        // and then all their rows are removed in one call.
        ArrayList<ThemesObject> themesObjectArrayList = dungeonMaster.getExpiredThemes(System.currentTimeMillis());
        ArrayList<String> themesID = new ArrayList<>();
        for (ThemesObject object : themesObjectArrayList) {
            clearThemeData(object.getThemeID(), object.getRandomID());
            themesID.add(object.getThemeID());
        }
        dungeonMaster.deleteThemes(themesID);
    }

    /**
     * Singleton instance of CampaignManager which is responsible for keeping track of theme of campaign
     * for an app.
     *
     * @return An instance of CampaignManager
     */
    public synchronized static CampaignManager getInstance() {
        // The instance is created lazily under the class lock, so the expired-theme sweep in the
        // constructor runs on the first call only.
        if (mInstance == null) {
            mInstance = new CampaignManager();
        }
        return mInstance;
    }

    /*
    This function clears the theme data from
    internal/external storage and resets the
    stored theme id
     */
    private synchronized void clearThemeData(String themeIDFromServer, String randomIdFromServer) {
        try {
            File appDir;
            // The folder name joins both ids with '-'. For example, 42 and abc give
            // greedygame/units/42-abc, the same folder getActivePath builds from the server id
            // 42-abc.
            String path = "greedygame/units/" + themeIDFromServer + "-" + randomIdFromServer;
            if (isExternal)
                appDir = mContext.getExternalFilesDir(path);
            else {
                File fileDir = mContext.getFilesDir();
                appDir = new File(fileDir, path);
            }
            // getExternalFilesDir can return null when the storage is unavailable, so the delete
            // is skipped then. Any exception is only logged, and the stored theme id is reset
            // either way.
            if (appDir != null)
                if (appDir.exists())
                    FileUtils.delete(appDir);
        } catch (Exception e) {
            Logger.getLogger().e("[14.1] Exception in reading file storage", e);
        }
        prefHelper.add("theme_id", (String) null);
    }

    private String getPreviewTheme() {
        String path = FileUtils.createDirectory(mContext, "greedygame/units/debug", isExternal);
        String themeId;
        if (!StringUtils.isNullOrEmpty(path)) {
            File themesDir = new File(path);
            String[] themesArray = themesDir.list();
            if (themesArray != null) {
                if (themesArray.length > 0) {
                    // The first name File.list returns is taken as the preview theme. That order
                    // is not defined, so with several entries any one may be chosen. The field is
                    // set here and again by the constructor.
                    themeId = themesArray[0];
                    previewThemeId = themeId;
                    return themeId;
                }
            }

        }

        return null;
    }

    public String getActivePath() {
        String finalPath = null;
        if (isPreview()) {
            finalPath = "greedygame/units/debug/" + previewThemeId;
        } else if (!StringUtils.isNullOrEmpty(themeIdFromServer)) {
            finalPath = "greedygame/units/" + themeIdFromServer;
        }
        if (finalPath != null)
            return FileUtils.createDirectory(mContext, finalPath, isExternal);
        return null;
    }


    public String getActiveTheme() {
        if (isPreview()) {
            return previewThemeId;
        } else if (!StringUtils.isNullOrEmpty(themeIdFromServer)) {
            return themeIdFromServer;
        }
        return null;
    }

    public String getActiveThemeID() {
        // Returns the part before the first '-', for example 42 for 42-abc. It assumes the id
        // contains a '-'.
        return !TextUtils.isEmpty(themeIdFromServer) ? themeIdFromServer.substring(0, themeIdFromServer.indexOf('-')) : null;
    }

    public String getIncomingTheme() {
        if (!StringUtils.isNullOrEmpty(previewThemeId)) {
            return previewThemeId;
        } else if (!StringUtils.isNullOrEmpty(themeIdFromServer)) {
            return themeIdFromServer;
        }
        return null;
    }

    public boolean getOfflineThemeActive() {
        return isOfflineThemeActive;
    }

    public String getRandomId() {
        return mRandomId;
    }

    public String getUnitLocalPath(String unitBaseUrl) {
        String initialPath;
        if (isPreview()) {
            initialPath = "greedygame/units/debug" + File.separator + previewThemeId;
        } else if (!StringUtils.isNullOrEmpty(themeIdFromServer)) {
            initialPath = "greedygame/units" + File.separator + themeIdFromServer;
        } else return null;
        File rootDir = isExternal ? mContext.getExternalFilesDir(null) : mContext.getFilesDir();
        // Rejects a unit path that would resolve outside the theme folder, such as ../other/a.png.
        if (!isInsideDirectory(new File(rootDir, initialPath), unitBaseUrl)) {
            Logger.getLogger().e("Unit path outside of theme directory: " + unitBaseUrl);
            return null;
        }
        File unitUrlFile = new File(unitBaseUrl);
        String folderPath;
        // Splits the unit path into folder and name. For example, img/a.png under theme 42-abc
        // gives folder greedygame/units/42-abc/img and file a.png, while a bare a.png stays in the
        // theme folder.
        if (!StringUtils.isNullOrEmpty(unitUrlFile.getParent())) {
            folderPath = initialPath + File.separator + unitUrlFile.getParent();
        } else folderPath = initialPath;

        return FileUtils.createFile(mContext, folderPath, unitUrlFile.getName(), isExternal);
    }

    private static boolean isInsideDirectory(File baseDir, String relativePath) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, relativePath).getCanonicalPath();
            // Both paths are canonical, so '..' and symbolic links are resolved first. Appending
            // the separator rejects a sibling folder like 42-abcd and the base folder itself, so
            // an empty or "." path gives false, as does any IOException.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void incomingThemeFromServer(String themeIDFromServer, long incExpiry, int incPriority, boolean isOffline) {
        this.themeIdFromServer = themeIDFromServer;
        incomingExpiry = incExpiry;
        priority = incPriority;
        offlineFlagForThemeFromServer=isOffline;
        if (!StringUtils.isNullOrEmpty(themeIdFromServer)) {
            // The id is split at the first '-', so 42-abc-x gives theme 42 and random id abc-x.
            int index = themeIdFromServer.indexOf('-');
            String themeID = themeIdFromServer.substring(0, index);
            String randomID = themeIdFromServer.substring(index + 1, themeIdFromServer.length());
            // getActivePath goes through FileUtils.createDirectory. In preview mode it yields the
            // debug folder rather than this theme's folder.
            isAlreadyCached = dungeonMaster.isThemeCached(themeID, randomID, getActivePath());
            if (!isAlreadyCached) {
                // For a theme that is not cached, the DungeonMaster record for this id pair is
                // deleted. The record returned by getThemeUpdated, if any, then loses its folder
                // and its row.
                dungeonMaster.deleteTheme(themeID, randomID, getActivePath());
                ThemesObject object = dungeonMaster.getThemeUpdated(themeID, randomID);
                if (object != null) {
                    clearThemeData(object.getThemeID(), object.getRandomID());
                    dungeonMaster.deleteTheme(object.getID());
                }
            }
        }
    }

    public boolean isOfflineCampaignAvailable() {
        return dungeonMaster.isOfflineCampaignAvailable();
    }

    public boolean isPreview() {
        return !StringUtils.isNullOrEmpty(previewThemeId);
    }

    public boolean isThemeCached() {
        return isAlreadyCached;
    }

    public void setActiveOfflineTheme() {
        // Marking the theme as cached makes setActiveTheme do nothing, so no new record is written
        // for the stored offline theme.
        isAlreadyCached = true;
        themeIdFromServer = dungeonMaster.getOfflineTheme();
        isOfflineThemeActive = true;
    }

    public void setActiveTheme() {
        // incomingThemeFromServer must run first, leaving themeIdFromServer non-null and
        // containing a '-'. The record takes the expiry, priority and offline flag stored by that
        // call.
        if (!isAlreadyCached) {
            int index = themeIdFromServer.indexOf('-');
            String themeID = themeIdFromServer.substring(0, index);
            String randomID = themeIdFromServer.substring(index + 1, themeIdFromServer.length());

            ThemesObject object = new ThemesObject();
            object.setThemeID(themeID);
            object.setRandomID(randomID);
            object.setExpiryAt(incomingExpiry);
            object.setOffline(offlineFlagForThemeFromServer);
            object.setPriority(priority);
            object.setPath(getActivePath());
            dungeonMaster.addTheme(object);
        }

    }

    public void setRandomId(String id) {
        mRandomId = id;
    }
}
