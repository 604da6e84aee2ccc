package com.greedygame.android.logger;

import android.Manifest;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.PermissionManager;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * <h2>Logger</h2>
 *
 * The main class for logging. Singleton pattern is implemented for Logger.
 */
public class Logger extends Thread {
    /**
     * Created at class load; the constructor starts the writer thread immediately.
     */
    private static final Logger mLogger = new Logger();

    /*
    Boolean variable for debug enabling
     */
    private static boolean isDebug = false;
    /*
    Boolean variable for write to a log file
     */
    private static boolean isFileWriteEnabled = false;
    /**
     * Dequeuing a Log equal to this ends the run loop.
     */
    private static final Log SHUTDOWN_REQ = new Log("GG_SHUTDOWN_PILL");

    /**
     * Bounded to 1000 entries; put() blocks callers while the queue is full.
     */
    private final BlockingQueue<Log> logQueue = new ArrayBlockingQueue<>(1000);
    /**
     * Volatile because the writer thread sets it and caller threads read it. Once it is set, log()
     * drops messages.
     */
    private volatile boolean loggerTerminated;

    /*
     Bufferedwriter instance to write
     */
    private BufferedWriter mLogBufferedWriter;
    private String mFilePath = null;
    private final String TAG = this.getClass().getSimpleName();
    private String mLogFileName;

    private Logger() {
        start();
    }

    /**
     * Function to write the log to logcat using android logging system.
     *
     * @param log Log object
     */
    private void androidLog(Log log) {
        // DEBUG goes out at info level; other types are not written to logcat.
        switch (log.logType) {
            case ERROR:
                android.util.Log.e("GreedyGameAgent", log.msg);
                break;
            case INFO:
            case DEBUG:
                android.util.Log.i("GreedyGameAgent", log.msg);
        }
    }

    /**
     * Function to create log file.
     */
    private synchronized void createLogFile() {
        // Any previous writer is closed first, and the file is opened in append mode. A null path
        // from createFile ends in the NullPointerException caught below.
        try {
            closeLogFile();
            String path = FileUtils.createFile(GreedyGameAgent.getAppContext(), mFilePath, mLogFileName, PermissionManager.getInstance().has(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            File logFile = new File(path);
            FileWriter fileWriter = new FileWriter(logFile.getAbsoluteFile(), true);
            mLogBufferedWriter = new BufferedWriter(fileWriter);
            android.util.Log.i("GreedyGameAgent", "File created under " + path);
        } catch (IOException ioE) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while opening log file" + ioE.toString());
        } catch (NullPointerException npE) {
            android.util.Log.e("GreedyGameAgent", "NPE while creating file for logging" + npE.toString());
        }
    }

    /**
     * Function to return the {@link Logger} object
     *
     * @return The {@link Logger} object
     */
    public static Logger getLogger() {
        return mLogger;
    }

    /**
     * On interruption the interrupt flag is restored before throwing, so callers can still observe
     * it.
     */
    private void log(LogType type, String message) {
        if (!loggerTerminated) {
            try {
                logQueue.put(new Log(type, message));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unexpected interruption from Log");
            }
        }
    }

    /**
     * Function to write logs to a file
     *
     * @param log Log object
     */
    private synchronized void writeLogFile(Log log) {
        // Flushed after every line so entries reach the file even if the process dies. After an
        // IOException the writer is dropped and file output stops until startLogging.
        try {
            if (mLogBufferedWriter != null) {
                mLogBufferedWriter.write(log.toString());
                mLogBufferedWriter.newLine();
                mLogBufferedWriter.flush();
            }
        } catch (IOException ex) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while writing log file");
            android.util.Log.e("GreedyGameAgent", ex.toString());
            mLogBufferedWriter = null;
        }
    }

    /**
     * Function to close the Logging file
     *
     * @return true is file is closed else false
     */
    public synchronized boolean closeLogFile() {
        try {
            if (mLogBufferedWriter != null) {
                mLogBufferedWriter.close();
                mLogBufferedWriter = null;
            }
            // Also returns true when no file was open.
            return true;
        } catch (IOException e) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while closing log file");
            android.util.Log.e("GreedyGameAgent", e.toString());
            mLogBufferedWriter = null;
            return false;
        }
    }

    /**
     * function to log debug messages
     *
     * @param msg message you wish to log
     */
    public void d(String msg) {
        // Filtered when called, not when written: messages logged while debug is off are lost.
        if (isDebug) {
            log(LogType.DEBUG, msg);
        }
    }

    /**
     * function to log error messages
     *
     * @param msg message you wish to log
     */
    public void e(String msg) {
        log(LogType.ERROR, msg);
    }

    /**
     * function to log error messages with exception object
     *
     * @param msg       message you wish to log
     * @param exception exception object
     */
    public void e(String msg, Exception exception) {
        // Records only the exception message, without the stack trace.
        log(LogType.ERROR, msg + " Exception:" + exception.getMessage());
    }

    /**
     * function to log info messages
     *
     * @param msg message you wish to log
     */
    public void i(String msg) {
        log(LogType.INFO, msg);
    }

    /**
     * Function to refresh the Log file's name
     *
     * @param newFileName new name for log file
     */
    public void refreshLogFile(String newFileName) {
        // The new name is used the next time startLogging runs.
        closeLogFile();
        mLogFileName = newFileName;
    }

    /**
     * Main cycle function
     */
    @Override
    public void run() {
        try {
            // Runs until the shutdown entry or an interrupt; finally then turns log() into a
            // no-op.
            while (true) {
                Log log = logQueue.take();
                if (log.equals(SHUTDOWN_REQ)) {
                    return;
                }
                androidLog(log);
                // Checked per message, so a toggle also affects entries already queued.
                if (isFileWriteEnabled)
                    writeLogFile(log);
            }
        } catch (InterruptedException ex) {
            android.util.Log.e("GreedyGameAgent", "Writing to logFile Interrupted " + ex.toString());
        } finally {
            loggerTerminated = true;
        }
    }

    /**
     * Function to enable or disable debug logging
     *
     * @param status <code>true</code> for debug logging; <code>false</code> for no debug logging
     */
    public void setDebugLog(boolean status) {
        isDebug = status;
    }

    /**
     * Function to set a path for log file
     *
     * @param filePath The path where a log file is placed.
     */
    public void setFilePath(String filePath) {
        // A null or empty path keeps the previous one, but the open file is closed either way.
        closeLogFile();
        if (!StringUtils.isNullOrEmpty(filePath)) {
            mFilePath = filePath;
        }
    }

    /**
     * Method to enable file write.
     *
     * @param status True for Enabling; False to disable
     */
    public void setFileWriteStatus(boolean status) {
        if (status != isFileWriteEnabled) {
            isFileWriteEnabled = status;
            // Enabling does not reopen the file; startLogging must be called.
            if (!isFileWriteEnabled) {
                closeLogFile();
            }
        }
    }

    /**
     * Function to set a name for the log file
     *
     * @param name The name of log file
     */
    public void setLogFileName(String name) {
        mLogFileName = name;
    }

    public void startLogging() {
        createLogFile();
    }
}
