/*
 * An immutable queue entry pairing a type with a message; equality needs both to match, and
 * hashCode uses only the message, which still agrees with equals.
 */
package com.greedygame.android.logger;

/**
 * One entry of the Logger's queue.
 */
class Log {
    final LogType logType;
    final String msg;

    Log(String msg) {
        this(LogType.INFO, msg);
    }

    Log(LogType logType, String msg) {
        this.logType = logType;
        this.msg = msg;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Log && ((Log) other).logType == logType && msg.equals(((Log) other).msg);
    }

    @Override
    public int hashCode() {
        return msg.hashCode();
    }

    @Override
    public String toString() {
        return logType + ": " + msg;
    }
}
