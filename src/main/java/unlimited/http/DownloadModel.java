package unlimited.http;

import java.util.Observable;

abstract class DownloadModel extends Observable
{
    public abstract int getFilesDone();

    public abstract int getFileCount();

    public abstract double getSpeed();

    public abstract double getPercent();

    public abstract String getCurrentFile();

    public abstract long getBytesDone();

    public abstract boolean isFinished();

    public abstract long getElapsedTime ();

    public abstract void cancel(boolean undo);

    public abstract double getProgress();

    public abstract boolean isPaused();

    public abstract void togglePause();

    public abstract int getRetries();

    public abstract int getCurrentIndex();

    public abstract long getRemainingTime();

    public abstract long getTotalSize();
}
