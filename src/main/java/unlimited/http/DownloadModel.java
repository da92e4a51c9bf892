/*
 * Abstract observable source of download progress: subclasses supply per-file and batch
 * percentages, byte counts, speeds and file counts, and accept cancel and pause requests, while
 * observers such as DownloadDialog read these getters when notified.
 */
package unlimited.http;

import java.util.Observable;

abstract class DownloadModel extends Observable
{
    public abstract int getFilePercent();

    public abstract int getTotalPercent();

    public abstract double getSpeed();

    public abstract double getTotalSpeed();

    public abstract String getCurrentFile();

    public abstract long getBytesDone();

    public abstract boolean isFinished();

    public abstract long getFileSize ();

    public abstract void cancel(boolean status);

    public abstract double getElapsedTime();

    public abstract boolean isCancelled();

    public abstract void togglePause();

    public abstract int getFileCount();

    public abstract int getCurrentIndex();

    public abstract long getTotalSize();

    public abstract long getTotalBytesDone();
}
