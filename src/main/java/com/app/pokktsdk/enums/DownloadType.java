package com.app.pokktsdk.enums;

/**
 * The kind of a download in DownloaderInfo.
 */
public enum DownloadType {
}
