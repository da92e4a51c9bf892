package unlimited.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Runnable HTTP download thread that delegates transfer control to a <code>DownloadTask</code>
 */
class HttpDownloadTask extends DownloadModel implements Runnable, Observer {

    /**
     * A new DownloadTask is made for each file. It is null until the first file starts, and the
     * getters below then report 0 or "".
     */
    DownloadTask transfer = null;

    boolean finished = false;
    boolean stopRequested = false;
    boolean active = false;
    long lastBytes = 0;
    boolean cancelled = false;

    UDownloadHTTP downloader;
    long contentSize = 0;
    long bytesDone = 0;
    long bytesBeforeTransfer = 0;
    long startTime = 0;
    long resumeOffset = 0; //used to report download rate for resumed transfer
    Vector urls, fileNames;
    String saveDir;
    int urlCount = 0;
    int currentIndex = 0;

    boolean failed = false;

    //pause state switched by togglePause()
    boolean pauseToggle = false;


    public HttpDownloadTask(UDownloadHTTP downloader, Vector urls, Vector fileNames, String saveDir) {
        this.urls = urls;
        this.fileNames = fileNames;
        this.saveDir = saveDir;

        this.downloader = downloader;
    }

    /**
     * Requests that the download stop.
     */
    public void stop() {
        stopRequested = true;
    }

    /**
     * This allows the transfer task to tell the downloadtask that it has something
     * to say...
     */
    public void update(Observable o,
                       Object arg ) {

        // Earlier transfers still have this object as an observer, so only the current one may
        // trigger progress.
        if ( o == transfer ) {
            notifyProgress();
        }
    }

    public long getFileSize() {
        if (transfer != null) return transfer.getTotalSize();
        return 0;
    }

    public int getFilePercent() {
        if (transfer != null) {
            return transfer.getPercent();
        }

        return 0;
    }

    public long getTotalBytesDone() {
        return bytesDone;
    }

    public double getTotalSpeed() {
        // Kilobytes per second since run started, not counting bytes already on disk from resumed
        // files. Example: 2,048,000 done, 1,024,000 resumed and 10 s elapsed give 100.
        return (bytesDone - resumeOffset) / 1024. / ((new Date().getTime() - startTime) / 1000.);
    }

    public int getTotalPercent() {
            // Example: 512 of 2048 bytes gives 25. The division is in double, so a zero
            // contentSize does not throw.
            return (int) Math.round((double) bytesDone / contentSize * 100);
    }

    public double getSpeed() {
        if (transfer!=null) return transfer.getSpeed();
        return 0;
    }

    public String getCurrentFile() {
        if (transfer!=null) return transfer.getFileName();
        return "";
    }

    public long getBytesDone() {
        if (transfer != null) return transfer.getBytesTransferred();
        return 0;
    }

    public int getFileCount() {
        return urlCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public long getTotalSize() {
        return contentSize;
    }

    public boolean isFinished() {
        if (transfer!=null) {
            return (finished&&transfer.isFinished()); //transfer may be finished but not stopped yet
        } else {
            return finished;
        }
    }

    /**
     * Setting true also ends the run loop, which checks isFinished() before each file, and passes
     * the flag to the current transfer.
     */
    public void cancel(boolean status) {
        this.finished = status;
        if (transfer!=null) {
            transfer.setFinished(status);
            notifyProgress();
        }
    }

    public double getElapsedTime() {
        if (transfer!=null) {
            return transfer.getElapsedSeconds();
        }
        return 0; //has not started downloading
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Updates the downloaded byte count and notifies the observers.
     */
    public void notifyProgress() {
        if (transfer!=null) {
            // Bytes of earlier files plus the current one, so the total keeps counting across
            // files.
            bytesDone = bytesBeforeTransfer + transfer.getBytesTransferred();
        }

        setChanged();
        notifyObservers();        
    }


    public void run () {

        int retryCount = 0;

        boolean retry = false;

        long cLastModified = 0;
        long cContentLength = 0;

        int result = -1;

        //create the url to download from
        URL downloadUrl;

        if (downloader.isTotalProgress()) {
            downloader.getAllURLSizesAndDates(urls);
        }
        //need to calculate final size of the transfer for progress indicator to be computed
        contentSize = downloader.getContentSize("total");
        startTime = new Date().getTime();

        urlCount = urls.size();

        int fileIndex = 0;
        //foreach url
        while ( (fileIndex<urls.size() || retry) && !isFinished() && !stopRequested) {
            //reset index to redo the last download because of exception
            if (retry) {
                // A retry steps back one index, so the fileIndex++ at the end of the loop lands on
                // the same URL again. The retry flag in the loop condition keeps a retry of the
                // last URL alive after fileIndex reaches urls.size().
                fileIndex--;
                retry = false;
            }
            String currentURL = "";
            boolean containsPassword = false;
            boolean didTransfer = false;
            currentIndex = fileIndex+1;

            currentURL = urls.elementAt(fileIndex).toString();

            File localFile = null;

            try {

                String userPassword = "";
                //the URL may contain a user and password before the host
                if (currentURL.indexOf("@")!=-1) {
                    try {
                        userPassword = currentURL.substring(currentURL.indexOf(":")+3,currentURL.indexOf("@"));
                        if (currentURL.startsWith("http:")) {
                            currentURL = "http://"+currentURL.substring(currentURL.indexOf("@")+1);
                        } else {
                            if (currentURL.startsWith("https:")) {
                                currentURL = "https://"+currentURL.substring(currentURL.indexOf("@")+1);
                            }
                        }
                        containsPassword = true;
                    } catch (Exception e) {
                        // On a parse failure the URL is used unchanged and no Authorization header
                        // is sent.
                        e.printStackTrace();
                        containsPassword = false;
                    }
                }

                String name = "";
                downloadUrl = new URL(currentURL);
                String file = downloadUrl.getFile();
                //name the file
                if (fileNames.size()==urls.size()) {
                    name = fileNames.elementAt(fileIndex).toString();
                } else {
                    name = file.substring(file.lastIndexOf("/")+1,file.length());
                }
                //name the file locally
                localFile = new File(saveDir,name);
                // Rejects names such as "../x" that resolve outside saveDir. The
                // FileNotFoundException is handled as an error that is not retried.
                if (!isInsideDirectory(new File(saveDir, "."), localFile)) {
                    throw new FileNotFoundException(localFile.getPath());
                }

                boolean localFileExists = localFile.exists();
                long localFileSize = localFile.length();

                //set the file length variables if needed
                if (downloader.isTotalProgress()) {
                    cLastModified = downloader.getModifiedDate(urls.elementAt(fileIndex).toString());
                    cContentLength = downloader.getContentSize(urls.elementAt(fileIndex).toString());
                }

                URLConnection connection;
                //create connection passing in the path of the file to download
                connection = downloadUrl.openConnection();

                // set our custom defaults
                connection.setReadTimeout(10000);
                // Both timeouts are 10 seconds. A timeout while connecting here throws and goes
                // through the retry path.
                connection.setConnectTimeout(10000);
                connection.setDoOutput(false);

                // Asks the server to close the connection after this file.
                connection.setRequestProperty("Connection","close");
                connection.setRequestProperty("HTTP-Version","HTTP/1.1");
                connection.setUseCaches(false);

                //basic authentication with the credentials from the URL
                if (containsPassword) {
                    // getBytes() uses the platform default charset.
                    String encodingStr = Base64.getEncoder().encodeToString(userPassword.getBytes());
                    connection.setRequestProperty ("Authorization", "Basic " + encodingStr);
                }

                long localFileExistsSize = 0;
                //no local file, or running on a vm that doesn't support resuming (ms vm or mac)
                if (!localFileExists || downloader.isMicrosoftVM() || downloader.isMacClassic()) {
                    localFileExistsSize = 0;
                    // Creates saveDir and any subdirectories in the given name before the file is
                    // opened.
                    localFile.getParentFile().mkdirs();
                } else {
                    //resume support
                    localFileExistsSize = downloader.loadResumeOffset(currentURL, localFile.getAbsolutePath(), cLastModified);
                }

                //resume the transfer if the saved offset matches the local file size
                if (localFileExistsSize!=0 && localFileExistsSize==localFileSize) {

                    System.out.println("Resuming transfer from offset "+localFileExistsSize);

                    // A saved offset is used only when it equals the current length of the local
                    // file. A file changed since the offset was saved is downloaded again in full.
                    connection.setRequestProperty("Range","bytes="+localFileExistsSize+"-");
                    connection.setRequestProperty("Request-Range","bytes="+localFileExistsSize+"-");
                } else {
                    localFileExistsSize = 0;
                }

                //a server that ignores the range sends the whole file, which is written from the start
                if (localFileExistsSize!=0 && ((HttpURLConnection)connection).getResponseCode()!=HttpURLConnection.HTTP_PARTIAL) {
                    // Any status other than 206 means the body starts at byte 0. The offset is
                    // then dropped, and the file is opened for overwrite instead of append.
                    // Calling getResponseCode() sends the request here.
                    localFileExistsSize = 0;
                }
                // Accumulates over all files, so getTotalSpeed() leaves out bytes that were not
                // fetched in this run.
                resumeOffset += localFileExistsSize;

                //dont need to get content length for the total progress
                if (!downloader.isTotalProgress()) {
                    // getContentLength() returns an int and gives -1 above Integer.MAX_VALUE, so
                    // the header is parsed as a long instead.
                    cContentLength = connection.getContentLength();
                    if (cContentLength<=0) {
                        System.out.println("getContentLength() returned -1 the file size might be larger than MAX_INT, the Content-Length header value is: "+connection.getHeaderField("Content-Length"));
                        if (connection.getHeaderField("Content-Length")!=null)  {
                            cContentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                        }
                    }

                    if (cContentLength<=0 && connection.getHeaderField("UTCL")!=null) {
                        cContentLength = Long.parseLong(connection.getHeaderField("UTCL"));
                    }

                    //resume transfer, give progress the whole file's length
                    if (localFileExistsSize!=0) {
                        // A 206 response reports only the remaining bytes. Adding the offset gives
                        // the whole file: 300 remaining after 700 resumed gives 1000.
                        cContentLength += localFileExistsSize;
                    }

                    if (cContentLength<=0) {
                        System.out.println("Unable to retreive the size of the download, progress dialog will not display all the information");
                    }
                }
                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());

                //get user confirmation to overwrite the file (but make sure we have data to overwrite)
                if (localFileExists && result!=UDownloadHTTP.YESTOALL &&
                        result!=UDownloadHTTP.NOTOALL &&
                        localFileExistsSize==0) {
                        // Asked only for an existing file that is not being resumed, and not after
                        // a "to all" answer. result carries over between files, so YESTOALL and
                        // NOTOALL apply to the rest.
                        result = downloader.confirmOverwrite("Overwrite?",localFile+" exists, overwrite?",true);
                }

                //cancel transfer after overwrite confirm, but leave existing file in place
                if ( (result==UDownloadHTTP.NO ||
                        result==UDownloadHTTP.NOTOALL)
                        &&  localFileExists && localFileExistsSize==0) {
                    // A skipped file is taken out of the total, so the overall percent can still
                    // reach 100.
                    contentSize -= cContentLength;
                } else {


                    //will be skipped if localfileexistssize is 0
                    if (localFileExistsSize!=0 && (downloader.isMicrosoftVM() || downloader.isMacClassic()) ) {
                        //skip the bytes that are already on disk
                        inputStream.skip(localFileExistsSize);
                    }
                    //create buffered writing stream for use by this download
                    BufferedOutputStream outputStream;
                    try {
                        // Appends only when resuming; otherwise the existing file is truncated.
                        outputStream = new BufferedOutputStream
                            (new FileOutputStream(localFile, (localFileExistsSize!=0)));
                    } catch (IOException e) {
                        //release the connection when the file can't be written
                        ((HttpURLConnection)connection).disconnect();
                        // FileOutputStream reports an unwritable file as FileNotFoundException,
                        // which the outer catch treats as an error without retry.
                        throw e;
                    }

                    //update the observer with filename size and is downloading
                    transfer = new DownloadTask(name,cContentLength,localFileExistsSize,inputStream,outputStream);
                    // Carries over a pause toggled before this transfer existed.
                    transfer.setPaused(pauseToggle);
                    //register as observer of the transfer
                    transfer.addObserver(this);
                    //update the listeners of this object
                    notifyProgress();

                    // The transfer runs on its own thread, but join() blocks, so files download
                    // one at a time. This thread only waits and relays progress.
                    Thread downloadThread = new Thread(transfer);
                    //start the download thread that has been registered.
                    downloadThread.start();
                    //wait until the transfer thread finishes.
                    downloadThread.join();

                    didTransfer = true;
                    long currentTransferSize = transfer.getBytesTransferred();

                    //transfer was stopped before it was done
                    if (isFinished()) {
                        cancelled = true;
                    }

                    if (transfer.isIncomplete()) {
                        downloader.message("Timeout error","The transfer timed out while paused.  You may try to resume by clicking the download button.",false);
                    }

                    // A short transfer, whether cancelled, failed or timed out, saves its byte
                    // count so a later run can resume. A complete one drops the record.
                    if (transfer.getBytesTransferred()<transfer.getTotalSize()) {

                        downloader.deleteResumeData(currentURL);                                              // removes entries from the resume table for the url
                        downloader.saveResumeInfo(currentURL,localFile.getAbsolutePath(),cLastModified,transfer.getBytesTransferred()); //put new offset in the resume table
                        System.out.println("This transfer can be resumed from "+transfer.getBytesTransferred());
                    } else { //transfer is done clean up
                        downloader.deleteResumeData(currentURL);
                    }

                    if (transfer.isFailed()) {
                        // statusCodes needs one entry per URL, indexed like urls.
                        downloader.statusCodes[fileIndex] = UDownloadHTTP.ERROR;
                        // Thrown before bytesBeforeTransfer is updated, so this attempt's bytes
                        // are not added to it. The throw then goes through the retry handling
                        // below.
                        throw new IOException("transfer error");
                    }

                    if (cancelled) {
                        downloader.statusCodes[fileIndex] = UDownloadHTTP.CANCELLED;
                        System.out.println("Cancelled downloading " + name + " ("+currentTransferSize+" bytes).");
                    } else {
                        //done donwloading
                        downloader.statusCodes[fileIndex] = UDownloadHTTP.SUCCESS;
                        downloader.deleteResumeData(currentURL);                                              // removes entries from the resume table for the url
                        System.out.println("Done downloading " + name + " ("+currentTransferSize+" bytes).");
                        // The retry budget is reset only after a successful file.
                        retryCount = 0;
                    }

                    bytesBeforeTransfer += transfer.getBytesTransferred();


                }

                ((HttpURLConnection)connection).disconnect();

            //connection refused, everything goes wrong
            } catch(FileNotFoundException e) {
                // Covers a missing file on the server (HttpURLConnection throws
                // FileNotFoundException for a 404) and a name outside saveDir. The loop moves on
                // to the next URL.
                downloader.statusCodes[fileIndex] = UDownloadHTTP.ERROR;
                e.printStackTrace();

                //relinquish the thread
                retry = false;
                failed = true;

            } catch(Exception e) {

                e.printStackTrace();

                // Other errors are retried up to maxRetries times, waiting waitRetry milliseconds
                // between tries. After that the file is marked ERROR and the loop moves on.
                if (retryCount < downloader.maxRetries) {
                    System.out.println("disconnected, about to retry.");
                    retryCount++;
                    retry = true;

                    //mark for resume as needed
                    if (didTransfer && transfer.getBytesTransferred()<transfer.getTotalSize()) {
                        downloader.deleteResumeData(currentURL);                                              // removes entries from the resume table for the url
                        downloader.saveResumeInfo(currentURL,localFile.getAbsolutePath(),cLastModified,transfer.getBytesTransferred());
                    }

                    try {
                        Thread.sleep(downloader.waitRetry);
                    } catch(Exception ee) {
                        //no problem
                    }
                } else {
                    retry = false; //give up on this particular transfer.
                    downloader.statusCodes[fileIndex] = UDownloadHTTP.ERROR;
                    failed = true;
                }
            }
            fileIndex++;
        }

        finished = true;
        notifyProgress();

    }

    /**
     * Canonical paths resolve "..". The trailing separator stops a sibling such as "/dl2" from
     * matching a base of "/dl"; the base directory itself never matches.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    public void togglePause() {
        //pause this transfer
        pauseToggle = !pauseToggle;
        if (transfer != null) {
            transfer.setPaused(pauseToggle);
        }
    }

}
