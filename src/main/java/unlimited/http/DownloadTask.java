package unlimited.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;

// This class extends Observable so that transfer progress can be observed.
class DownloadTask extends Observable implements Runnable
{
  private BufferedInputStream input = null;
  private BufferedOutputStream output = null;
  private String fileName = "";
  /**
   * Written by setFinished from other threads; setting it true stops the loop after the current
   * read.
   */
  volatile boolean finished = false;
  double speed = 0.0;
  int percent = 0; // rounded percent
  long totalSize = 0;
  long bytesTransferred = 0;
  long bytesForSpeed = 0; // bytes transferred since start of this run, used for speed
  boolean failed = false;
  long startTime = 0;
  /**
   * Toggled by setPaused from another thread while run loops.
   */
  volatile boolean paused = false;
  boolean incomplete = false;

  /** This is a dummy constructor for subclasses that have no input/output streams */
  public
  DownloadTask()
  {
  }

  public boolean isFailed() {
    return failed;
  }

  public boolean isIncomplete() {
    return incomplete;
  }

  /**
   * Constructor takes bytesTransferred so the thing can resume transfer
   * a partially completed download.
   **/
  public
  DownloadTask( String fileName, long totalSize, long bytesTransferred, BufferedInputStream in, BufferedOutputStream out )
  {
    this.input  = in;
    this.output = out;
    this.fileName = fileName;
    this.totalSize         = totalSize;
    this.bytesTransferred  = bytesTransferred;
  }

  public void
  run()
  {
    transfer();
  }

  public void setPaused(boolean paused) {
	this.paused = paused;
  }

  private void
  transfer()
  {
    try
    {
      int bytesRead = 0;
      int count = 0;
      double mySpeed = 0.0;
      int notifyCount = 3; // don't adjust at first
      startTime = new Date().getTime(); // when transfer started (for speed purposes)
      byte[] buffer = new byte [2048];
      while ( !finished)
      {
		// while paused, just don't transfer more for now
		if (paused) {
		  try {
			Thread.sleep(100);
			// Pushing the start forward by each pause keeps paused time out of the speed figure.
			startTime += 100;
		  }
		  catch (InterruptedException ie) {}
		}
		else {
		  bytesRead = input.read( buffer );
		  if ( bytesRead == -1 )
			break;
		  output.write( buffer, 0, bytesRead ); // file writing performed here
		  bytesTransferred += bytesRead;
		  bytesForSpeed += bytesRead;
		  // Observers are told on every notifyCount-th read, starting with the first (count 0).
		  if ( count++ % notifyCount == 0 )
		  {
			// KB/s over this run only: 2,048,000 bytes after 4 s gives 500.0. Zero elapsed time
			// gives Infinity.
			mySpeed = (bytesForSpeed / 1024.0) / (( (double)(new Date().getTime()) - startTime) / 1000.0); // kbytes/sec
			speed = mySpeed;
			percent = (int) Math.round( ((double) bytesTransferred / (double) totalSize) * 100 );
			notifyChanged(); // in case some piece of code is observing
			if ( count > 30 )
			  notifyCount = (int) ((Math.round( mySpeed ) / 4) + 1); // adjust later (after initial jitter)
			if ( notifyCount <= 0 )
			  notifyCount = 1; // shouldn't ever happen
          }
		}
      } // end while


      input.close();
      output.flush();
      output.close();
	  // A stream that ends short of totalSize counts as incomplete unless finished was set from
	  // outside.
	  if (bytesTransferred < totalSize && !finished)
		incomplete = true;
	  finished = true;
	  notifyChanged();
    }
    catch ( java.io.IOException e )
    {
      try
      {
		// An IOException whose message is exactly "Socket closed" is not counted as a failure.
		if (!"Socket closed".equals(e.getMessage()))
		  failed = true;
		input.close();
		output.flush();
		output.close();
		finished = true;
	    notifyChanged();
      }
      catch ( java.io.IOException e2 )
      {
		if (!"Socket closed".equals(e2.getMessage()))
		  failed = true;
		try { output.close(); } catch ( java.io.IOException e3 ) {}
		finished = true;
		notifyChanged();
		e2.printStackTrace();
      }
      e.printStackTrace();
    }
  }

  public void
  notifyChanged()
  {
    setChanged(); // flag Observable as changed
    notifyObservers();
  }

  public int
  getPercent()
  {
    return (int) Math.round( ((double) bytesTransferred / (double) totalSize) * 100 );
  }

  public double
  getSpeed()
  {
    return speed;
  }

  public String
  getFileName()
  {
    return fileName;
  }

  public long getBytesTransferred()
  {
    return bytesTransferred;
  }

  public long getTotalSize()
  {
    return totalSize;
  }

  public boolean
  isFinished()
  {
    return finished;
  }

  public void setFinished( boolean setting )
  {
    finished = setting;
  }

  public double getElapsedSeconds()
  {
    return (( (double)(new Date().getTime()) - startTime) / 1000.0);
  }
}
