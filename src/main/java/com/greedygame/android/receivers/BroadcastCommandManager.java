/*
 * Handles command broadcasts from another app and always answers accepted ones with an "ack"
 * broadcast to the sender's package. processAction acts only on a "discovery" command or on one
 * whose "to" extra names this package. It then fills the reply with results and sends it. Logging
 * commands drive the shared Logger and save each change in shared preferences under log_enabled,
 * log_path, log_filename and is_debug_logging, and the API base is kept under api_path.
 * getInstance must run before any instance method, because it sets the static preference helper
 * that those methods read.
 */
package com.greedygame.android.receivers;

import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.FileUtils;

public class BroadcastCommandManager {
    private static BroadcastCommandManager mCommandManager = null;
    private static Logger logger;
    private static SharedPrefHelper mPrefHelper;
    /**
     * Sets the static logger that the private helpers use; getInstance only calls this once.
     */
    private BroadcastCommandManager() {
        logger = Logger.getLogger();
    }

    /**
     * Returns the saved api_path value, or a built-in default when none has been stored through
     * set_api_base.
     */
    private String getApiPath() {
        return mPrefHelper.getPrefs("api_path", "http://api.adsdk.example/v1.5");
    }

    /**
     * The first call creates the preference helper and the instance, and later calls return that
     * same instance.
     */
    public static BroadcastCommandManager getInstance() {
        if (mCommandManager == null) {
            mPrefHelper = SharedPrefHelper.getSharedPrefHelper();
            mCommandManager = new BroadcastCommandManager();
        }
        return mCommandManager;
    }

    /**
     * A null or empty name gets a fresh name from FileUtils, and any other name is used as given.
     * Both branches save the name and switch the logger to that file.
     */
    private void refreshLogFile(String filename) {
        if(TextUtils.isEmpty(filename)) {
            String fname = FileUtils.getNewLogFile();
            mPrefHelper.add("log_filename", fname);
            logger.refreshLogFile(fname);
        } else {
            mPrefHelper.add("log_filename", filename);
            logger.refreshLogFile(filename);
        }
    }

    private void setApiPath(String value) {
        mPrefHelper.add("api_path", value);
    }

    /**
     * Changing the path also starts a new, generated log file. On an "on" command that also
     * carries a filename, refreshLogFile then replaces this generated name.
     */
    private void setLogFilePath(String path) {
        logger.i("[10.2.1] File path changed " + path);
        mPrefHelper.add("log_path", path);
        logger.setFilePath(path);

        String fname = FileUtils.getNewLogFile();
        mPrefHelper.add("log_filename", fname);
        logger.refreshLogFile(fname);
    }

    /**
     * Returns true only when logging was off and is now on, so a repeated "on" reports false even
     * though logging stays on.
     */
    private boolean startLogging() {
        // This method is called when it receives the "on" log command.
        boolean success = false;
        boolean isLogEnabled = mPrefHelper.getPrefs("log_enabled", false);
        if(!isLogEnabled) {
            mPrefHelper.add("log_enabled", true);
            logger.setFileWriteStatus(true);
            success = true;
            logger.startLogging();
            logger.i("[10.3.1] Starting logfile");
        }
        return success;
    }

    /**
     * Returns false when logging was already off; otherwise the result comes from closeLogFile.
     * The stop message is logged before writing is disabled.
     */
    private boolean stopLogging() {
        boolean success = false;
        boolean isLogEnabled = mPrefHelper.getPrefs("log_enabled", false);
        if(isLogEnabled) {
            logger.i("[10.1.1] Stopping logfile");
            mPrefHelper.add("log_enabled", false);
            logger.setFileWriteStatus(false);
            success = logger.closeLogFile();
        }
        return success;
    }

    public void processAction(Intent intent) {
        String action;
        action = intent.getStringExtra("cmd");

        // Discovery is accepted whatever the target, so senders can find this app, while other
        // commands need a case-insensitive match of "to" to this package. A missing "to" makes
        // equalsIgnoreCase false, so the command is skipped.
        if("discovery".equalsIgnoreCase(action) ||
                SDKConstants.getInstance().getPackageName().equalsIgnoreCase(intent.getStringExtra("to"))) {
            Intent commandIntent = new Intent();
            commandIntent.putExtra("cmd", "ack");
            commandIntent.putExtra("from", SDKConstants.getInstance().getPackageName());
            commandIntent.putExtra("to", intent.getStringExtra("from"));
            // Echoing the original command and the id lets the sender pair this ack with its
            // request.
            commandIntent.putExtra("requestcmd", intent.getStringExtra("cmd"));
            commandIntent.putExtra("sdkv", "8.2");
            commandIntent.putExtra("id", intent.getStringExtra("id"));

            logger.i("Before switch");
            // String.valueOf turns a missing cmd into "null", so the switch does not throw and the
            // default case handles it.
            switch (String.valueOf(action)){
                case "log":
                    String state = intent.getStringExtra("value");
                    // A value that is neither "off" nor "on" sends the ack with no success extra.
                    if("off".equalsIgnoreCase(state)) {
                        mPrefHelper.add("is_debug_logging", false);
                        logger.setDebugLog(false);
                        commandIntent.putExtra("success", stopLogging());
                        logger.i("[10.0.1] GG logger log turned OFF");
                    }else if("on".equalsIgnoreCase(state)) {
                        mPrefHelper.add("is_debug_logging", true);
                        logger.setDebugLog(true);
                        String path = intent.getStringExtra("path");
                        String filename = intent.getStringExtra("filename");
                        // The path is applied before the filename, so an explicit filename
                        // overrides the generated one.
                        if(!TextUtils.isEmpty(path)) {
                            setLogFilePath(path);
                        }
                        if(!TextUtils.isEmpty(filename)) {
                            refreshLogFile(filename);
                        }
                        commandIntent.putExtra("success", startLogging());
                        logger.i("[10.0.1] Internal logger log turned ON");
                    }
                    break;
                case "get_sdkv":
                    commandIntent.putExtra("value", "8.2");
                    logger.i("[10.0.1] SDK version sent");
                    break;
                case "get_api_base":
                    commandIntent.putExtra("value", getApiPath());
                    logger.i("[10.0.1] API base sent ");
                    break;
                case "discovery":
                    logger.i("[10.0.1] Discovery response sent");
                    break;
                case "app_status":
                    boolean logstatus = mPrefHelper.getPrefs("log_enabled", false);
                    boolean debug = GreedyGameAgent.getInstance().isDebugCampaign;
                    commandIntent.putExtra("logstatus", logstatus);
                    commandIntent.putExtra("debug_status", debug);
                    logger.i("[10.0.1] App status reported");
                    break;
                case "set_api_base":
                    String apiPath = intent.getStringExtra("value");
                    setApiPath(apiPath);
                    commandIntent.putExtra("success", true);
                    logger.i("[10.0.1] API base changed");
                    break;
                case "set_debug":
                    String val = intent.getStringExtra("value");
                    // Any value other than "on", including a missing one, turns the debug campaign
                    // flag off.
                    boolean isDebugOn = "on".equalsIgnoreCase(val);
                    GreedyGameAgent.getInstance().isDebugCampaign = isDebugOn;
                    commandIntent.putExtra("success", true);
                    logger.i("[10.0.1] Setting debug status : " + GreedyGameAgent.getInstance().isDebugCampaign);
                    break;
                case "get_debug":
                    boolean isDebug = GreedyGameAgent.getInstance().isDebugCampaign;
                    commandIntent.putExtra("value", isDebug);
                    logger.i("[10.0.1] Debug status reported");
                    break;
                default:
                    logger.i("switch default");
                    break;
            }
            // Limiting the reply to the sender's package keeps other apps from receiving the ack.
            commandIntent.setPackage(intent.getStringExtra("from"));
            commandIntent.setAction("com.greedygame.broadcast");
            GreedyGameAgent.getAppContext().sendBroadcast(commandIntent);
            logger.i("[10.0.2] Sending acknowledgement broadcast for " + commandIntent.getStringExtra("requestcmd"));
        } else {
            logger.i("Command Not equal returning " + SDKConstants.getInstance().getPackageName() + " and " + intent.getStringExtra("to"));
        }
    }

}
