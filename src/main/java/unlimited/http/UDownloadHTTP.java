/*
 * Downloads a list of URLs given as page parameters into a local folder the user picks, then sends
 * the browser to a follow-up page. init detects the VM and OS, reads every parameter, resolves the
 * target directory, checks the license keys and adds the download button. start or the button
 * calls startDownload, which runs an HttpDownloadTask on its own thread and shows a progress
 * dialog; the task reports back through update, which turns statusCodes into a query string for
 * the error, cancel or completion URL. The task is handed this applet, which offers public helpers
 * for sizes and dates, overwrite prompts, local directory listing and resume offsets kept in a
 * serialized vector under the home directory. All of these share fields such as localFile,
 * parentFile, fileSeparator and the two tables, so init must run before any of them.
 */
package unlimited.http;

import com.apple.mrj.MRJFileUtils;
import com.ms.util.SystemVersionManager;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

	// Applet Parameters:
	// 
	// <dl compact="compact">
	// <dt>totalProgress <i>(optional)</i></dt>
	// <dd>True or false (default is false)</dd>
	// <dt>URLS</dt>
	// <dd>Delimited list of the URLs to download</dd>
	// <dt>LocalFileNames <i>(optional)</i></dt>
	// <dd>Delimited list of the local file names</dd>
	// <dt>buttoncaption <i>(optional)</i></dt>
	// <dd>Button Caption</dd>
	// <dt>localdir <i>(optional)</i></dt>
	// <dd>
	// Local directory to store downloaded files.  It can be 
	// a simple path [/tmp], Windows path [c:\tmp], or special directory 
	// [HOME for users home directory, DESKTOP for users desktop, ROOT for root 
	// directory].
	// </dd>
	// <dt>KEY <i>(required)</i></dt>
	// <dd>Valid release key; further keys may be given as KEY1, KEY2, ...</dd>
	// <dt>callurlaftertransfer <i>(optional)</i></dt>
	// <dd>Call this URL after a download completes</dd>
	// <dt>callurlaftertransfertarget <i>(optional)</i></dt>
	// <dd>Target for the call url</dd>
	// <dt>errorurl <i>(optional)</i></dt>
	// <dd>Call this URL if an error occurs</dd>
	// <dt>errorurltarget <i>(optional)</i></dt>
	// <dd>Target for the error url</dd>
	// <dt>cancelurl <i>(optional)</i></dt>
	// <dd>Call this URL when a cancel occurs</dd>
	// <dt>cancelurltarget <i>(optional)</i></dt>
	// <dd>Target for the cancel url</dd>
	// <dt>background <i>(optional)</i></dt>
	// <dd>Background color for applet [r,g,b] format or [#RRGGBB] format.</dd>
	// <dt>buttonTextColor <i>(optional)</i></dt>
	// <dd>Button Text Color for applet [r,g,b] format or [#RRGGBB] format.</dd>
	// <dt>buttonbackground <i>(optional)</i></dt>
	// <dd>Button Background Color for applet [r,g,b] format or [#RRGGBB] format.</dd>
	// <dt>ProgBarGraphic <i>(optional)</i></dt>
	// <dd>Progress bar graphic</dd>
	// <dt>delimiter <i>(optional)</i></dt>
	// <dd>Delimiter used for multiple URL and filename entries</dd>
	// <dt>maxRetries <i>(optional)</i></dt>
	// <dd>Number of retries per file</dd>
	// <dt>waitRetry <i>(optional)</i></dt>
	// <dd>Delay in milliseconds between re-try attempts</dd>
	// <dt>confirmOverwrite <i>(optional)</i></dt>
	// <dd>Prompts you if the downloaded file already exists in the 
	//    local directory.  Set this parameter to false if you
	//    don't want to be prompted when files are overwritten locally.
	// </dd>
	// <dt>autoDownload <i>(optional)</i></dt>
	// <dd>Start the download when the applet starts</dd>
	// <dt>bypassBrowseDialog <i>(optional)</i></dt>
	// <dd>Do not show the directory chooser</dd>
public class UDownloadHTTP extends Applet implements ActionListener, Observer, WindowListener
{
    String version = "v1.5.6 03/21/2011 1510";
    /**
     * URL strings parsed from URLS in init; getAllURLSizesAndDates removes entries from this
     * vector in place, and startDownload passes it to the task together with fileNames.
     */
    Vector urls = new Vector();
    /**
     * Local names split from LocalFileNames with the same delimiter as the URLs; an empty vector
     * when that parameter is absent.
     */
    Vector fileNames = new Vector();
    Vector items = new Vector();
    /**
     * The localdir parameter, replaced in init by a resolved path when it is HOME, DESKTOP or
     * ROOT; it is also the chooser's starting folder and the target when the browse dialog is
     * bypassed.
     */
    String localDirPath = "";
    String createLocalDir = "";
    /**
     * Filled by doSecurityCheck from the code base host; a failed lookup leaves its prior value.
     */
    String hostIp = "";
    /**
     * Keeps this caption unless a key passes, in which case init relabels it from buttoncaption.
     */
    Button downloadButton = new Button("UNLICENSED UDownload (DEMO VERSION)");
    
    private ProgressDialog progress;
    /**
     * Null until the first startDownload; the button starts another transfer only after this one
     * reports finished.
     */
    HttpDownloadTask downloadTask = null;
    
    //browser type
    public static final int NETSCAPE = 0;
    public static final int IE = 1;
    public static final int PLUGIN = 2;
    public static final int MRJ = 3;
    /**
     * Set in init from the VM vendor string and stays PLUGIN when no vendor test matches.
     */
    int browser = PLUGIN;
    
    //special local directories
    public static final int DESKTOP = 0;
    public static final int HOME = 1;
    public static final int ROOT = 2;
    public static final int MYDOCS = 3;
    
    /**
     * Extensions that getLocalListData lets through for plain files; an empty vector or one
     * holding "*" lists every file, and entries are compared with the result of extension().
     */
    Vector fileExtensions = new Vector();
    
    /**
     * True once doSecurityCheck accepts a key for this product or one of the Forms products; it
     * gates autoDownload and the button caption.
     */
    boolean licensed = false;
    /**
     * The directory the local listing works on; parentFile holds its parent, and setLocalCWD,
     * cdupLocal and getLocalListData update the pair.
     */
    File localFile = null;
    File parentFile = null;
    String userHome = "";
    /**
     * The platform separator stored by init; isWindows and every path split in this class read it,
     * so it must be set first.
     */
    String fileSeparator = "";
    /**
     * The completion URL; startDownload rebuilds it from the parameter on each run before
     * appending the chosen path.
     */
    String callUrlAfterTransfer = "";
    String errorUrl = "";
    String errorUrlTarget = "_self";
    String callUrlTarget = "_self";
    String cancelUrl = "";
    String cancelUrlTarget = "_self";
    
    /**
     * One button shared by all message dialogs; actionPerformed hides whichever dialog currently
     * holds it.
     */
    Button okButton = new Button("Ok");
    
    /**
     * Return values of confirmOverwrite.
     */
    public static int YES = 0;
    public static int NO = 1;
    public static int YESTOALL = 2;
    public static int NOTOALL = 3;
    
    Button yesButton = new Button("Yes");
    /**
     * These four flags are set by actionPerformed and read by confirmOverwrite once its modal
     * dialog closes; none set means the window was closed instead.
     */
    boolean yesPressed = false;
    Button noButton = new Button("No");
    boolean noPressed = false;
    Button yesAllButton = new Button("Yes to All");
    boolean yesAllPressed = false;
    Button noAllButton = new Button("No to All");
    boolean noAllPressed = false;
    
    /**
     * Per-file retry count and delay in milliseconds, read in init from maxRetries and waitRetry.
     */
    int maxRetries = 1;
    long waitRetry = 3000;
    
    //reserved characters used in URLs and list entries
    public static final String RESERVEDCHAR1 = "?";
    /**
     * Depth marker in getLocalListData rows: one more is added for each level of the current path.
     */
    public static final String RESERVEDCHAR2 = "|";
    public static final String RESERVEDCHAR3 = "<";
    
    /**
     * Both tables are keyed by URL string and filled by getAllURLSizesAndDates; sizesTable also
     * holds the sum under the key "total".
     */
    public Hashtable modifiedTable = new Hashtable();
    public Hashtable sizesTable = new Hashtable();
    
    /**
     * Replaced in init by the totalProgress parameter, whose default is false; when off,
     * getModifiedDate and getContentSize return 0 without reading the tables.
     */
    boolean totalProgress = true;
    /**
     * Per-file result codes stored in statusCodes.
     */
    public static final int SUCCESS = 1;
    public static final int CANCELLED = 2;
    public static final int ERROR = 3;
    public static final int NOTATTEMPTED = 0;
    
    /**
     * One code per URL, allocated in init to the parsed URL count, so slots not yet written hold 0
     * (NOTATTEMPTED); update and startDownload join them into the status query.
     */
    int[] statusCodes;
    /**
     * Loaded in init from ProgBarGraphic and handed to the progress dialog; null when the
     * parameter is absent.
     */
    Image progressImage = null;
    String delimiter = ",";
    boolean autoDownload = false;
    boolean confirmOverwrite = true;
    boolean bypassBrowseDialog = false;
    
    /**
     * Cancels the task held in downloadTask, if any, when the browser stops the applet.
     */
    public void stop()
    {
        if ( downloadTask != null )
        {
            downloadTask.cancel( true );
        }
        
        System.out.println( "Stopping U-Download applet" );
    }
    
    /**
     * Logs the runtime and, when licensed with autoDownload, starts the transfer directly; init
     * leaves the button out in exactly that case, so this is the only trigger then.
     */
    public void start()
    {
        System.out.println( "Starting U-Download " + version + " on " + getOS() );
        System.out.println( "Executing with " + System.getProperty( "java.vendor" ) + " -- Java(tm) " + System.getProperty( "java.version" ) );
        
        if ( getBrowser() == IE )
        {
            System.out.println( " build " + BuildIncrement() );
        }
        
        if ( getBrowser() == MRJ )
        {
            System.out.println( " MRJ " + System.getProperty( "mrj.version" ) );
        }
        
        if ( licensed && autoDownload )
        {
            startDownload();
        }
    }
    
    /**
     * Observer callback from the task that acts only once the task reports finished. The codes are
     * joined with no separator, e.g. codes 1, 3, 0 give "status=130", and appended after "?" or,
     * when the URL already has a query, after "&". Failure wins over cancel and cancel over
     * completion; a failure without errorurl shows a modal message instead, and a cancel without
     * cancelurl falls through to the completion URL.
     */
    public void update( Observable observable, Object progress )
    {
        if ( observable == downloadTask )
        {
            if ( downloadTask.isFinished() )
            {
                String statusParam = "status=";
                for ( int i = 0; i < statusCodes.length; i++ )
                {
                    statusParam += statusCodes[i];
                }
                
                if ( downloadTask.isFailed() )
                {
                    if ( errorUrl.compareTo( "" ) != 0 )
                    {
                        try
                        {
                            String reservedChar1 = RESERVEDCHAR1;
                            if ( errorUrl.indexOf( reservedChar1 ) != -1 )
                            {
                                reservedChar1 = "&";
                            }
                            getAppletContext().showDocument( new URL( errorUrl + reservedChar1 + statusParam ), errorUrlTarget );
                        } catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        message( "Error", "Error downloading one or more files.", true );
                    }
                } else if ( downloadTask.isCancelled() && cancelUrl.compareTo( "" ) != 0 )
                {
                    try
                    {
                        String reservedChar1 = RESERVEDCHAR1;
                        if ( cancelUrl.indexOf( reservedChar1 ) != -1 )
                        {
                            reservedChar1 = "&";
                        }
                        getAppletContext().showDocument( new URL( cancelUrl + reservedChar1 + statusParam ), cancelUrlTarget );
                    } catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                } else if ( callUrlAfterTransfer.compareTo( "" ) != 0 )
                {
                    try
                    {
                        String reservedChar1 = RESERVEDCHAR1;
                        if ( callUrlAfterTransfer.indexOf( reservedChar1 ) != -1 )
                        {
                            reservedChar1 = "&";
                        }
                        getAppletContext().showDocument( new URL( callUrlAfterTransfer + reservedChar1 + statusParam ), callUrlTarget );
                    } catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Returns YES, NO, YESTOALL or NOTOALL for a file that already exists, or YES at once when
     * confirmOverwrite is off. The answer comes from flags that actionPerformed sets before hiding
     * the dialog, so the flags are only read after the user acts when modal is true; closing the
     * window sets no flag and yields NOTOALL.
     */
    public int confirmOverwrite( String title, String message, boolean modal )
    {
        if ( !confirmOverwrite )
        {
            return YES;
        }
        
        // Cleared first so an answer from an earlier prompt cannot carry over into this one.
        yesPressed = false;
        noPressed = false;
        yesAllPressed = false;
        noAllPressed = false;
        
        Frame parentFrame = getFrame();
        Dialog d = new Dialog( parentFrame, title, modal );
        d.setLayout( new GridLayout( 2, 1, 10, 10 ) );
        d.addWindowListener( this );
        
        Panel p = new Panel( new FlowLayout( FlowLayout.CENTER ) );
        d.add( new Label( message, Label.CENTER ) );
        p.add( yesButton );
        p.add( yesAllButton );
        p.add( noButton );
        p.add( noAllButton );
        d.add( p );
        
        d.pack();
        
        // If frame is already displayed, center on frame otherwise, center
        // on screen.
        if ( parentFrame.getLocation().x != 0 )
        {
            // Centers on the frame: frame x plus half the width difference, e.g. frame at x 100,
            // width 800 and dialog width 200 give 100 + 300 = 400.
            d.setLocation( parentFrame.getLocation().x + ( parentFrame.getSize().width / 2 - d.getSize().width / 2 ), parentFrame.getLocation().y + ( parentFrame.getSize().height / 2 - d.getSize().height / 2 ) );
        } else
        {
            // A frame at x 0 is treated as not yet placed, so the dialog is centered on the screen
            // instead.
            d.setLocation( parentFrame.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2, parentFrame.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2 );
        }
        
        // When modal, blocks here until a button or windowClosing hides the dialog.
        d.setVisible( true );
        
        if ( yesPressed )
        {
            return YES;
        } else if ( noPressed )
        {
            return NO;
        } else if ( yesAllPressed )
        {
            return YESTOALL;
        } else
        {
            return NOTOALL;
        }
    }
    
    /**
     * Shows a one-button dialog centered on the screen; when modal it blocks until Ok or the close
     * box hides it, and it always returns true.
     */
    public boolean message( String title, String message, boolean modal )
    {
        Frame parentFrame = getFrame();
        Dialog d = new Dialog( parentFrame, title, modal );
        d.setLayout( new GridLayout( 2, 1, 10, 10 ) );
        d.addWindowListener( this );
        d.setBackground( Color.lightGray );
        
        Panel p = new Panel( new FlowLayout( FlowLayout.CENTER ) );
        d.add( new Label( message, Label.CENTER ) );
        p.add( okButton );
        d.add( p );
        
        d.pack();
        
        d.setLocation( Toolkit.getDefaultToolkit().getScreenSize().width / 2 - d.size().width / 2, Toolkit.getDefaultToolkit().getScreenSize().height / 2 - d.size().height / 2 );
        d.setVisible( true );
        
        return true;
    }
    
    /**
     * The last-modified time stored for this exact URL string by getAllURLSizesAndDates, which
     * must have run first when totalProgress is on.
     */
    public long getModifiedDate( String filename )
    {
        if ( totalProgress )
        {
            return ( ( Long )modifiedTable.get( filename ) ).longValue();
        } else
        {
            return 0;
        }
    }
    
    /**
     * The size stored for this URL string, or the sum of all sizes for "total"; filled by
     * getAllURLSizesAndDates.
     */
    public long getContentSize( String filename )
    {
        if ( totalProgress )
        {
            return ( ( Long )sizesTable.get( filename ) ).longValue();
        } else
        {
            return 0;
        }
    }
    
    /**
     * Splits a delimited list. The StringTokenizer path treats each character of delimiter as a
     * separator and drops empty fields; the manual path matches the whole delimiter string and
     * keeps empty fields, e.g. "a,,b" gives a, "" and b. In both paths an empty input yields an
     * empty vector and a trailing delimiter adds no empty last field, e.g. "a," gives only a.
     */
    public static Vector tokenize( String parseString, String delimiter, boolean manualParse )
    {
        StringTokenizer st = null;
        Vector result = new Vector();
        
        if ( !manualParse )
        {
            st = new StringTokenizer( parseString, delimiter );
            while ( st.hasMoreTokens() )
            {
                result.addElement( st.nextToken() );
            }
        } else
        {
            int i = 0;
            int N = parseString.length();
            while ( i < N )
            {
                // A negative j means no delimiter remains, so the rest of the string becomes the
                // last field.
                int j = parseString.indexOf( delimiter, i );
                if ( j < 0 )
                {
                    //no more tokens
                    String nextParam = parseString.substring( i );
                    result.addElement( nextParam );
                    System.out.println( "parsed: " + nextParam );
                    i = N;
                    continue;
                }
                
                String nextParam = parseString.substring( i, j );
                
                result.addElement( nextParam );
                
                System.out.println( "parsed: " + nextParam );
                
                // Skips the whole delimiter, e.g. with "::" the next field starts two characters
                // after the match.
                i = j + delimiter.length();
            }
        }
        return result;
    }
    
    /**
     * Queries each URL for its size and modification date before a transfer, filling modifiedTable
     * and sizesTable by URL and storing their sum under "total". The vector is changed in place: a
     * URL that throws FileNotFoundException is removed. Other I/O errors retry the same URL while
     * fewer than five retries have been used since the last success; after that the loop moves on
     * and that URL gets no table entries.
     */
    public void getAllURLSizesAndDates( Vector urls )
    {
        long totalsize = 0;
        int failedOnce = 0;
        int retry = 0;
        
        for ( int i = 0; i < urls.size(); i++ )
        {
            // A failure on the previous pass steps i back so the same URL is tried again, counting
            // one retry.
            if ( failedOnce != 0 )
            {
                i--;
                retry++;
                failedOnce = 0;
            }
            
            String urlName = ( ( String )urls.elementAt( i ) );
            long size = 0;
            long date = 0;
            URLConnection urlConnection = null;
            
            try
            {
                URL url = new URL( urlName );
                urlConnection = url.openConnection();
                
                // Only the headers are needed from HTTP connections
                if ( urlConnection instanceof HttpURLConnection )
                {
                    ( ( HttpURLConnection )urlConnection ).setRequestMethod( "HEAD" );
                }
                // Caching is turned off so the headers come from the server each time.
                urlConnection.setUseCaches( false );
                
                String contentLength = "Content-Length";
                String UTCL = "UTCL";
                System.out.println( "The " + contentLength + " header value is: " + urlConnection.getHeaderField( contentLength ) );
                
                if ( urlConnection.getHeaderField( contentLength ) != null )
                {
                    size = Long.parseLong( urlConnection.getHeaderField( contentLength ) );
                }
                
                // A size of 0 or less, such as a missing Content-Length, is replaced by the UTCL
                // header when present, otherwise by 0.
                if ( size <= 0 )
                {
                    // fall back to the UTCL header
                    if ( urlConnection.getHeaderField( UTCL ) != null )
                    {
                        size = Long.parseLong( urlConnection.getHeaderField( UTCL ) );
                    } else
                    {
                        size = 0;
                    }
                }
                
                if ( size <= 0 )
                {
                    System.out.println( "Unable to retreive the size of the " + "download, progress dialog will not display all the information" );
                }
                
                // Reached only when the UTCL fallback itself reads -1; that URL is then dropped
                // like a missing file.
                if ( size == -1 )
                {
                    throw new FileNotFoundException( "File doesn't exist." );
                }
                
                date = urlConnection.getLastModified();
                
                //close the connection after each URL
                if ( urlConnection instanceof HttpURLConnection )
                {
                    ( ( HttpURLConnection )urlConnection ).disconnect();
                } else
                {
                    // Connections that are not HTTP are released by opening and closing their
                    // input stream.
                    urlConnection.getInputStream().close();
                }
                
                // Entries are written only when every step above succeeded, so a URL that ends in
                // errors has none.
                modifiedTable.put( urlName, new Long( date ) );
                sizesTable.put( urlName, new Long( size ) );
                
                totalsize += size;
                retry = 0;
                
            } catch ( FileNotFoundException fe )
            {
                //remove the filename from the vectors
                urls.removeElementAt( i );
                // Steps back so the element that shifted into slot i is not skipped.
                i--;
            } catch ( IOException e )
            {
                e.printStackTrace();
                //do a few retries for each file
                if ( retry < 5 )
                {
                    // Sets up the retry at the top of the next pass; once five retries are used
                    // the URL is passed over.
                    failedOnce = 1;
                }
            }
        }
        
        //store the total size
        sizesTable.put( "total", new Long( totalsize ) );
    }
    
    /**
     * Walks up the container chain to the nearest enclosing Frame; when none exists the loop ends
     * with parent null, so null is returned.
     */
    public Frame getFrame()
    {
        Container parent;
        for ( parent = getParent(); parent != null; parent = parent.getParent() )
        {
            if ( parent instanceof Frame )
            
            {
                break;
            }
        }
        
        return ( Frame )parent;
    }
    
    public void windowActivated( WindowEvent we )
    {
    }
    
    public void windowClosed( WindowEvent we )
    {
    }
    
    /**
     * Hides whichever dialog registered this listener when its close box is used; confirmOverwrite
     * then sees no flag set.
     */
    public void windowClosing( WindowEvent we )
    {
        we.getWindow().setVisible( false );
    }
    
    public void windowDeactivated( WindowEvent we )
    {
    }
    
    public void windowDeiconified( WindowEvent we )
    {
    }
    
    public void windowIconified( WindowEvent we )
    {
    }
    
    public void windowOpened( WindowEvent we )
    {
    }
    
    /**
     * Vendor string test; isMac and the Mac checks below rest on it alone.
     */
    public boolean isMRJ()
    {
        return System.getProperty( "java.vendor" ).indexOf( "Apple" ) != -1;
    }
    
    public String getMRJVersion()
    {
        return System.getProperty( "mrj.version" );
    }
    
    /**
     * Lexical compare against "1.4": "1.4.2" is greater and passes, while "1.4" itself compares
     * equal and fails.
     */
    public boolean isJavaPlugin14()
    {
        return ( isJavaPlugin() || isMacJaguar() ) && getJavaVersion().compareTo( "1.4" ) > 0;
    }
    
    public String getJavaVersion()
    {
        return System.getProperty( "java.version" );
    }
    
    public boolean isJavaPlugin()
    {
        return System.getProperty( "java.vendor" ).indexOf( "Sun" ) != -1;
    }
    
    /**
     * Anything matched neither as Mac nor as Windows.
     */
    public boolean isUnix()
    {
        return !( isMac() || isWindows() );
    }
    
    public boolean isNetscapeVM()
    {
        return System.getProperty( "java.vendor" ).indexOf( "Netscape" ) != -1;
    }
    
    public boolean isMicrosoftVM()
    {
        return System.getProperty( "java.vendor" ).indexOf( "Microsoft" ) != -1;
    }
    
    public boolean isWindows()
    {
        // Decided by the separator stored in init: any value other than "/" counts as Windows.
        return !getLocalFileSeperator().equals( "/" );
    }
    
    public boolean isWindowsNT()
    {
        // Needs os.name to be exactly "Windows NT".
        return isWindows() && getOS().equals( "Windows NT" );
    }
    
    public boolean isMac()
    {
        return isMRJ();
    }
    
    public boolean isMacClassic()
    {
        return !isMacTen() && isMac();
    }
    
    public boolean isMacTen()
    {
        // Tests os.name for "OS X"; a Mac VM without it counts as classic.
        return isMac() && getOS().indexOf( "OS X" ) != -1;
    }
    
    public boolean isMacJaguar()
    {
        // Lexical compare of os.version, e.g. "10.4.11" is at least "10.2.0" and passes.
        return isMacTen() && System.getProperty( "os.version" ).compareTo( "10.2.0" ) >= 0;
    }
    
    public boolean isMacPanther()
    {
        return isMacTen() && System.getProperty( "os.version" ).compareTo( "10.3.0" ) >= 0;
    }
    
    public String getOS()
    {
        return System.getProperty( "os.name" );
    }
    
    /**
     * Maps DESKTOP, HOME, MYDOCS and ROOT to a path. Under the Netscape VM every code other than
     * DESKTOP falls into the last branch and yields the root; on other VMs a code other than those
     * four returns an empty string. Since isUnix covers whatever is neither Mac nor Windows, one
     * DESKTOP branch always applies.
     */
    public String getSpecialLocalDirectory( int dir )
    {
        String result = "";
        if ( dir == DESKTOP )
        {
            if ( isWindows() && isWindowsNT() )
            {
                result = getWindowsDesktopFolder();
            } else if ( isWindows() )
            {
                result = getWindowsDesktopFolder();
            } else if ( isMac() )
            {
                result = desktopFolderMac();
            } else if ( isUnix() )
            {
                result = System.getProperty( "user.home" );
            }
        } else if ( ( dir == HOME && !isNetscapeVM() ) )
        {
            if ( isWindowsNT() )
            {
                result = getWindowsNTHome();
            } else
            {
                result = System.getProperty( "user.home" );
            }
        } else if ( dir != ROOT && !isNetscapeVM() )
        {
            if ( dir == MYDOCS )
            {
                result = getWindowsMyDocumentsFolder();
            }
        } else
        {
            // the root directory, also used for every other directory under Netscape
            if ( isWindows() )
            {
                // The bare backslash root, which getLocalListData expands into one row per drive.
                result = "\\";
            } else if ( isMac() || isUnix() )
            {
                result = "/";
            }
        }
        
        return result;
    }
    
    public String getWindowsNTHome()
    {
        String userHome = "";
        String userDir = System.getProperty( "user.dir" );
        String userName = System.getProperty( "user.name" );
        userHome = userDir.substring( 0, userDir.lastIndexOf( userName ) + userName.length() );
        
        return userHome;
    }
    
    public String getWindowsDesktopFolder()
    {
        // On the IE VM user.dir itself is taken as the desktop; other VMs use Desktop under
        // user.home.
        if ( isMicrosoftVM() )
        {
            //Microsoft VM Desktop
            return System.getProperty( "user.dir" );
        } else
        {
            return System.getProperty( "user.home" ) + "\\Desktop";
        }
    }
    
    public String getWindowsMyDocumentsFolder()
    {
        // On the IE VM home is derived from user.dir as in getWindowsNTHome; other VMs use
        // user.home.
        if ( isMicrosoftVM() )
        {
            String userDir = System.getProperty( "user.dir" );
            String userName = System.getProperty( "user.name" );
            return ( userDir.substring( 0, userDir.lastIndexOf( userName ) + userName.length() ) ) + "\\My Documents";
        } else
        {
            return System.getProperty( "user.home" ) + "\\My Documents";
        }
    }
    
    //build number of the Microsoft VM, "0" when it is not available
    public String BuildIncrement()
    {
        String buildIncrement;
        // Any Throwable, including a missing class, gives "0", which init's parseInt reads as
        // build 0.
        try
        {
            //see if the microsoft classes exist
            System.out.println( "Loaded Microsoft VM detector" );
            // Confirms the class can be loaded before the static call below uses it.
            Class.forName( "com.ms.util.SystemVersionManager" );
            
            buildIncrement = ( SystemVersionManager.getVMVersion().getProperty( "BuildIncrement" ) );
        } catch ( Throwable ex )
        {
            buildIncrement = "0";
        }
        return buildIncrement;
    }
    
    /** Initialize the applet. */
    public void init()
    {
        // The plugin is tested before MRJ, so a vendor string matching both counts as PLUGIN.
        if ( isJavaPlugin() )
        {
            setBrowser( PLUGIN );
        } else if ( isMRJ() )
        {
            setBrowser( MRJ );
        } else
        {
            if ( isMicrosoftVM() )
            {
                setBrowser( IE );
            } else if ( isNetscapeVM() )
            {
                setBrowser( NETSCAPE );
            }
        }
        
        // With the IE VM below build 3193 an upgrade dialog is shown and the rest of init is
        // skipped, so no parameters are read and no button is added.
        boolean checkVMVersion = true;
        int correctBuild = 3193;
        if ( getBrowser() == IE )
        {
            int currentBuild = Integer.parseInt( BuildIncrement() );
            
            if ( currentBuild < correctBuild )
            {
                checkVMVersion = false;
                UpgradeDialog splash = new UpgradeDialog( "Microsoft Java VM upgrade required", "To run U-Download HTTP, you must upgrade " + "your Java VM.  Please click on the link below", currentBuild, correctBuild, getAppletContext() );
                splash.setVisible( true );
            }
        }
        
        if ( checkVMVersion == true )
        {
            localDirPath = getParameterOrDefault( "localdir", "" );
            userHome = System.getProperty( "user.home" );
            setLocalFileSeperator( System.getProperty( "file.separator" ) );
            // Cuts user.home back to its first separator plus that separator, e.g. "/home/x" gives
            // "/" and "C:\Users\x" gives "C:\".
            userHome = userHome.substring( 0, userHome.indexOf( getLocalFileSeperator() ) ) + getLocalFileSeperator();
            
            if ( !localDirPath.equals( "" ) )
            {
                // Only HOME, DESKTOP and ROOT are mapped; any other value, including MYDOCS, is
                // used as a literal path.
                if ( localDirPath.equals( "HOME" ) )
                {
                    localDirPath = getSpecialLocalDirectory( HOME );
                } else if ( localDirPath.equals( "DESKTOP" ) )
                {
                    localDirPath = getSpecialLocalDirectory( DESKTOP );
                } else if ( localDirPath.equals( "ROOT" ) )
                {
                    localDirPath = getSpecialLocalDirectory( ROOT );
                }
                
                localFile = new File( localDirPath );
            } else
            {
                // Without localdir the listing starts at userHome, which after the cut above is
                // already a root ending in the separator.
                localFile = new File( userHome.substring( 0, userHome.indexOf( fileSeparator ) + 1 ) );
                parentFile = localFile;
            }
            
            downloadButton.addActionListener( this );
            
            okButton.addActionListener( this );
            yesButton.addActionListener( this );
            noButton.addActionListener( this );
            yesAllButton.addActionListener( this );
            noAllButton.addActionListener( this );
            
            // Tries this product first, then the Forms products; each call re-reads every KEY
            // parameter and repeats the host lookup.
            licensed = doSecurityCheck( "UDOWNLOADHTTP" );
            
            if ( !licensed )
            {
                if ( doSecurityCheck( "FormsAdvanced" ) || doSecurityCheck( "FormsIntermediate" ) || doSecurityCheck( "FormsBasic" ) )
                {
                    licensed = true;
                }
            }
            
            if ( licensed )
            {
                downloadButton.setLabel( getParameterOrDefault( "buttoncaption", "Download" ) );
            } else
            {
                // Unlicensed pages keep the demo caption and still get the button, but start does
                // not auto-download.
                showStatus( "Warning: This page is running un-licensed version " + "of U-Download. For more details visit: http://www.vendor.example" );
            }
            
            // Colors accept "r,g,b" or "#RRGGBB", see getColor; white is the default background.
            setBackground( getColor( getParameterOrDefault( "background", "255,255,255" ) ) );
            String buttonTextColor = getParameterOrDefault( "buttonTextColor", "" );
            String buttonBackground = getParameterOrDefault( "buttonbackground", "" );
            if ( !buttonTextColor.equals( "" ) )
            {
                downloadButton.setForeground( getColor( buttonTextColor ) );
            }
            if ( !buttonBackground.equals( "" ) )
            {
                downloadButton.setBackground( getColor( buttonBackground ) );
            }
            
            // Must be read before getURLs and the file name split, which both use it.
            delimiter = getParameterOrDefault( "delimiter", "," );
            getURLs();
            // Sized after getURLs, so there is one status slot per URL as parsed here.
            statusCodes = new int[urls.size()];
            
            String localFileNames = "";
            
            localFileNames = getParameterOrDefault( "LocalFileNames", "" );
            // getParameterOrDefault returns "" rather than null here, so the split always runs and
            // an absent parameter gives an empty vector.
            if ( localFileNames != null )
            {
                System.out.println( "parsed: " + localFileNames + " filenames" );
                
                //parse manually so the whole delimiter string separates the names
                fileNames = tokenize( localFileNames, delimiter, true );
            } else
            {
                System.out.println( "Filenames are null" );
            }
            
            createLocalDir = getParameterOrDefault( "createlocaldir", "" );
            
            //get URL after the transfer is complete
            callUrlAfterTransfer = getParameterOrDefault( "callurlaftertransfer", "" );
            callUrlTarget = getParameterOrDefault( "callurlaftertransfertarget", "_top" );
            
            errorUrl = getParameterOrDefault( "errorurl", "" );
            errorUrlTarget = getParameterOrDefault( "errorurltarget", "_top" );
            
            cancelUrl = getParameterOrDefault( "cancelurl", "" );
            cancelUrlTarget = getParameterOrDefault( "cancelurltarget", "_top" );
            
            // Both numbers must parse as integers; the Boolean flags below are true only for
            // "true" in any letter case.
            maxRetries = Integer.parseInt( getParameterOrDefault( "maxRetries", "1" ) );
            waitRetry = Long.parseLong( getParameterOrDefault( "waitRetry", "3000" ) );
            totalProgress = ( new Boolean( getParameterOrDefault( "totalProgress", "false" ) ) ).booleanValue();
            
            autoDownload = ( new Boolean( getParameterOrDefault( "autoDownload", "false" ) ) ).booleanValue();
            bypassBrowseDialog = ( new Boolean( getParameterOrDefault( "bypassBrowseDialog", "false" ) ) ).booleanValue();
            confirmOverwrite = ( new Boolean( getParameterOrDefault( "confirmOverwrite", "true" ) ) ).booleanValue();
            String progBarGraphic = getParameterOrDefault( "ProgBarGraphic", "" );
            
            if ( !( progBarGraphic.equals( "" ) ) )
            {
                // Uses this class's getImage(String), which tries a jar resource before the code
                // base.
                progressImage = getImage( progBarGraphic );
            }
            
            // The button is added unless a licensed page downloads automatically from start.
            if ( !licensed || !autoDownload )
            {
                Panel panel = new Panel();
                panel.setLayout( new FlowLayout() );
                panel.add( downloadButton );
                add( panel );
            }
        }
    }
    
    public void getURLs()
    {
        // The manual split matches the whole delimiter string and keeps empty fields, see
        // tokenize.
        urls = tokenize( getParameterOrDefault( "URLS", "" ), delimiter, true );
        System.out.println( "parsed: " + urls.size() + " URLs" );
    }
    
    /** Make a local directory */
    public boolean makeLocalDirectory( String dirToAdd )
    {
        File newDir = new File( dirToAdd );
        // mkdirs returns false when the directory already exists or cannot be made, which
        // startDownload only logs.
        return newDir.mkdirs();
    }
    
    String getParameterOrDefault( String param, String defaultValue )
    {
        // An empty parameter counts as absent, so the default also replaces "" values.
        return ( ( getParameter( param ) != null ) && ( getParameter( param ).compareTo( "" ) != 0 ) ? getParameter( param ) : defaultValue );
    }
    
    /**
     * Parses "r,g,b" decimal, e.g. "10,20,30", or six hex digits with an optional "#", e.g.
     * "#FF8000" gives 255, 128, 0. The comma form needs at least three fields and the hex form at
     * least six digits.
     */
    public Color getColor( String colorString )
    {
        StringTokenizer st = null;
        int red = 0;
        int green = 0;
        int blue = 0;
        
        // If comma delimited...
        if ( colorString.indexOf( "," ) != -1 )
        {
            st = new StringTokenizer( colorString, "," );
            red = Integer.parseInt( st.nextToken() );
            green = Integer.parseInt( st.nextToken() );
            blue = Integer.parseInt( st.nextToken() );
        } else
        {
            // Else process RGB hex [#RRGGBB]
            if ( colorString.startsWith( "#" ) )
            {
                colorString = colorString.substring( 1 );
            }
            red = Integer.parseInt( colorString.substring( 0, 2 ), 16 );
            green = Integer.parseInt( colorString.substring( 2, 4 ), 16 );
            blue = Integer.parseInt( colorString.substring( 4, 6 ), 16 );
        }
        
        Color color = new Color( red, green, blue );
        return color;
    }
    
    public String getLocalPWD()
    {
        // Absolute form of localFile, used by getLocalListData to rebuild the path rows.
        return localFile.getAbsolutePath();
    }
    
    public String getLocalFileSeperator()
    {
        return fileSeparator;
    }
    
    public void setLocalFileSeperator( String fs )
    {
        this.fileSeparator = fs;
    }
    
    /**
     * Returns true when KEY or the first passing numbered key is valid for productName. The IP
     * plus product and each domain suffix plus product are hashed into validDomainsHash; a
     * 38-character key must carry one of those digests, while a 44-character key must carry the
     * digest of "master", its six-character name and the product. Every key also carries an expiry
     * date that must not have passed. A date field out of range ends the whole check with false.
     */
    public boolean doSecurityCheck( String productName )
    {
        //get the IP address of the code base host
        String localIPDomain = getCodeBase().getHost();
        try
        {
            InetAddress addr = InetAddress.getByName( localIPDomain );
            hostIp = addr.getHostAddress();
        } catch ( Exception ex )
        {
        }
        
        System.out.println( "Running on domain: " + localIPDomain );
        System.out.println( "Running on IP: " + hostIp );
        
        Hashtable validDomainsHash = new Hashtable();
        MD5 m = new MD5();
        byte digestResult[] = new byte[16];
        
        //add string value of IP to generate MD5
        m.updateRange( hostIp.getBytes(), 0, hostIp.length() );
        
        //add productname to MD5
        m.updateRange( productName.getBytes(), 0, productName.length() );
        
        digestResult = m.digest();
        String ipAddr = MD5.toHex( digestResult );
        
        validDomainsHash.put( ipAddr, ipAddr );
        
        //construct MD5s for every domain suffix of the host, from the
        //top-level part up to the full host name
        StringTokenizer st = new StringTokenizer( localIPDomain, "." );
        // Labels are pushed to the front, so host "a.b.com" becomes com, b, a.
        Vector flipper = new Vector();
        
        while ( st.hasMoreTokens() )
        {
            String nextToken = st.nextToken();
            flipper.insertElementAt( nextToken, 0 );
        }
        
        //construct valid domain names
        String keyString = "";
        // Builds suffixes from the right, "com", then "b.com", then "a.b.com", each hashed
        // together with the product name.
        for ( int i = 0; i < flipper.size(); i++ )
        {
            String combination = flipper.elementAt( i ) + keyString;
            MD5 m1 = new MD5();
            byte digestResult1[] = new byte[16];
            
            //add string value of server domain to generate MD5
            m1.updateRange( combination.getBytes(), 0, combination.length() );
            
            //add productname to MD5
            m1.updateRange( productName.getBytes(), 0, productName.length() );
            
            digestResult1 = m1.digest();
            combination = MD5.toHex( digestResult1 );
            
            validDomainsHash.put( combination, combination );
            
            keyString = "." + flipper.elementAt( i ) + keyString;
        }
        
        String keyNumber = "";
        String newKey = "";
        
        //get current date to check for key expiration
        Calendar currentDate = Calendar.getInstance();
        
        newKey = getParameterOrDefault( "KEY", "" );
        
        // After MungeCodec.translate a 38-character key splits into day (0 to 2), digest first
        // half (2 to 18), year (18 to 20), digest second half (20 to 36) and month (36 to 38).
        if ( newKey.length() == 38 )
        {
            String userKey = MungeCodec.translate( newKey.toUpperCase() );
            //day from the first 2 characters
            String tempVal = userKey.substring( 0, 2 );
            String md5Key1 = userKey.substring( 2, 18 );
            String tempYr = userKey.substring( 18, 20 );
            String md5Key2 = userKey.substring( 20, 36 );
            String tempMo = userKey.substring( 36, 38 );
            
            // Each date field is a hex pair divided by 8, e.g. "F8" is 248 / 8 = 31; the month is
            // one less to match Calendar's zero-based months and the year is added to 2000.
            int day = Integer.parseInt( tempVal, 16 ) / 8;
            int mo = ( Integer.parseInt( tempMo, 16 ) / 8 ) - 1;
            int yr = ( Integer.parseInt( tempYr, 16 ) / 8 ) + 2000;
            
            // An out-of-range field returns false at once, so the numbered keys are not tried.
            if ( day > 31 )
            {
                return false;
            }
            
            if ( mo > 11 )
            {
                return false;
            }
            
            if ( yr > 2030 )
            {
                return false;
            }
            
            // Starts from now and replaces day, month and year, so the key lasts until 23:59:59 on
            // that date.
            Calendar expirationDate = Calendar.getInstance();
            expirationDate.set( Calendar.DAY_OF_MONTH, day );
            expirationDate.set( Calendar.MONTH, mo );
            expirationDate.set( Calendar.YEAR, yr );
            expirationDate.set( Calendar.HOUR_OF_DAY, 23 );
            expirationDate.set( Calendar.MINUTE, 59 );
            expirationDate.set( Calendar.SECOND, 59 );
            
            // The two digest halves joined must equal one of the IP or domain digests built above.
            if ( validDomainsHash.containsKey( md5Key1 + md5Key2 ) )
            {
                //check if key has expired
                if ( currentDate.getTime().getTime() < expirationDate.getTime().getTime() )
                {
                    // Difference in day of year, e.g. expiry on day 100 with today on day 80 gives
                    // 20 and prints the warning; the year is not compared here.
                    int extraDays = expirationDate.get( Calendar.DAY_OF_YEAR ) - currentDate.get( Calendar.DAY_OF_YEAR );
                    
                    if ( extraDays <= 30 && extraDays >= 1 )
                    {
                        System.out.println( "The key \"" + newKey + "\" will expire in " + extraDays + " days.  Please contact info@vendor.example to renew your key." );
                    }
                    System.out.println( "Key: " + newKey + " valid" );
                    return true;
                } else
                {
                    // An expired key is only logged; the check goes on to the numbered keys.
                    System.out.println( "Key: " + newKey + " not valid past " + expirationDate.getTime() + "." );
                }
            } else
            {
                // A key whose digest matches neither the IP nor any domain suffix is logged and
                // the numbered keys are tried next.
                System.out.println( "Key: " + newKey + " not valid " + "for your domain or IP" );
            }
        } else if ( newKey.length() == 44 )
        {
            //the first 6 characters name the master key
            String masterKeyName = newKey.substring( 0, 6 );
            // This digest comes from the name and product only, not from the host, so a master key
            // is not tied to a domain or IP.
            String tempUserKey = "master" + masterKeyName;
            // The remaining 38 characters go through the same translate, split and date checks as
            // a normal key.
            String actualKey = newKey.substring( 6 );
            
            String userKey1 = MungeCodec.translate( actualKey.toUpperCase() );
            //day from the first 2 characters
            String tempVal1 = userKey1.substring( 0, 2 );
            String md5Key1 = userKey1.substring( 2, 18 );
            String tempYr1 = userKey1.substring( 18, 20 );
            String md5Key2 = userKey1.substring( 20, 36 );
            String tempMo1 = userKey1.substring( 36, 38 );
            
            int day1 = Integer.parseInt( tempVal1, 16 ) / 8;
            int mo1 = ( Integer.parseInt( tempMo1, 16 ) / 8 ) - 1;
            int yr1 = ( Integer.parseInt( tempYr1, 16 ) / 8 ) + 2000;
            
            if ( day1 > 31 )
            {
                return false;
            }
            
            if ( mo1 > 11 )
            {
                return false;
            }
            
            if ( yr1 > 2030 )
            {
                return false;
            }
            
            Calendar expirationDate = Calendar.getInstance();
            expirationDate.set( Calendar.DAY_OF_MONTH, day1 );
            expirationDate.set( Calendar.MONTH, mo1 );
            expirationDate.set( Calendar.YEAR, yr1 );
            expirationDate.set( Calendar.HOUR_OF_DAY, 23 );
            expirationDate.set( Calendar.MINUTE, 59 );
            expirationDate.set( Calendar.SECOND, 59 );
            
            MD5 m1 = new MD5();
            byte digestResult1[] = new byte[16];
            
            String combinedHash = md5Key1 + md5Key2;
            
            //add the master key name to generate MD5
            m1.updateRange( tempUserKey.getBytes(), 0, tempUserKey.length() );
            
            //add productname to MD5
            m1.updateRange( productName.getBytes(), 0, productName.length() );
            
            digestResult1 = m1.digest();
            
            // The joined halves must equal the hex digest of the master name and product.
            if ( combinedHash.equals( MD5.toHex( digestResult1 ) ) )
            {
                //check if key has expired
                if ( currentDate.getTime().getTime() < expirationDate.getTime().getTime() )
                {
                    int extraDays = expirationDate.get( Calendar.DAY_OF_YEAR ) - currentDate.get( Calendar.DAY_OF_YEAR );
                    
                    // Unlike the domain branch, the expiry warning here also needs the same
                    // calendar year as today.
                    if ( extraDays <= 30 && extraDays >= 1 && expirationDate.get( Calendar.YEAR ) == currentDate.get( Calendar.YEAR ) )
                    {
                        System.out.println( "The key \"" + actualKey + "\" will expire in " + extraDays + " days.  Please contact info@vendor.example to renew your key." );
                    }
                    System.out.println( "Key: " + actualKey + " valid" );
                    return true;
                } else
                {
                    System.out.println( "Key: " + actualKey + " not valid past " + expirationDate.getTime() + "." );
                }
            } else
            {
                System.out.println( "Key: " + actualKey + " not valid " + "for your domain or IP" );
            }
        }
        
        //check the numbered keys KEY1, KEY2, ...
        int keyCount = 1;
        // Reads KEY1, KEY2 and so on until the first missing number; a value of any other length
        // is skipped, and the first valid key returns true.
        while ( true )
        {
            keyNumber = "KEY" + keyCount;
            // Label used only in the log lines for this numbered key.
            String keyLabel = "Key" + keyCount;
            newKey = getParameter( keyNumber );
            keyCount++;
            if ( newKey == null )
            {
                break;
            }
            
            if ( newKey.length() == 38 )
            {
                String userKey1 = MungeCodec.translate( newKey.toUpperCase() );
                
                //day from the first 2 characters
                String tempVal1 = userKey1.substring( 0, 2 );
                String md5Key1 = userKey1.substring( 2, 18 );
                String tempYr1 = userKey1.substring( 18, 20 );
                String md5Key2 = userKey1.substring( 20, 36 );
                String tempMo1 = userKey1.substring( 36, 38 );
                
                int day1 = Integer.parseInt( tempVal1, 16 ) / 8;
                int mo1 = ( Integer.parseInt( tempMo1, 16 ) / 8 ) - 1;
                int yr1 = ( Integer.parseInt( tempYr1, 16 ) / 8 ) + 2000;
                
                if ( day1 > 31 )
                {
                    return false;
                }
                
                if ( mo1 > 11 )
                {
                    return false;
                }
                
                if ( yr1 > 2030 )
                {
                    return false;
                }
                
                Calendar expirationDate = Calendar.getInstance();
                expirationDate.set( Calendar.DAY_OF_MONTH, day1 );
                expirationDate.set( Calendar.MONTH, mo1 );
                expirationDate.set( Calendar.YEAR, yr1 );
                expirationDate.set( Calendar.HOUR_OF_DAY, 23 );
                expirationDate.set( Calendar.MINUTE, 59 );
                expirationDate.set( Calendar.SECOND, 59 );
                
                if ( validDomainsHash.containsKey( md5Key1 + md5Key2 ) )
                {
                    //check if key has expired
                    if ( currentDate.getTime().getTime() < expirationDate.getTime().getTime() )
                    {
                        int extraDays = expirationDate.get( Calendar.DAY_OF_YEAR ) - currentDate.get( Calendar.DAY_OF_YEAR );
                        
                        if ( extraDays <= 30 && extraDays >= 1 )
                        {
                            System.out.println( "The key \"" + newKey + "\" will expire in " + extraDays + " days.  Please contact info@vendor.example to renew your key." );
                        }
                        System.out.println( keyLabel + ": " + newKey + " valid" );
                        return true;
                    } else
                    {
                        System.out.println( keyLabel + ": " + newKey + " not valid past " + expirationDate.getTime() + "." );
                    }
                } else
                {
                    System.out.println( keyLabel + ": " + newKey + " not valid " + "for your domain or IP" );
                }
            } else if ( newKey.length() == 44 )
            {
                //the first 6 characters name the master key
                String masterKeyName = newKey.substring( 0, 6 );
                String tempUserKey = "master" + masterKeyName;
                String actualKey = newKey.substring( 6 );
                
                String userKey1 = MungeCodec.translate( actualKey.toUpperCase() );
                //day from the first 2 characters
                String tempVal1 = userKey1.substring( 0, 2 );
                String md5Key1 = userKey1.substring( 2, 18 );
                String tempYr1 = userKey1.substring( 18, 20 );
                String md5Key2 = userKey1.substring( 20, 36 );
                String tempMo1 = userKey1.substring( 36, 38 );
                
                int day1 = Integer.parseInt( tempVal1, 16 ) / 8;
                int mo1 = ( Integer.parseInt( tempMo1, 16 ) / 8 ) - 1;
                int yr1 = ( Integer.parseInt( tempYr1, 16 ) / 8 ) + 2000;
                
                if ( day1 > 31 )
                {
                    return false;
                }
                
                if ( mo1 > 11 )
                {
                    return false;
                }
                
                if ( yr1 > 2030 )
                {
                    return false;
                }
                
                Calendar expirationDate = Calendar.getInstance();
                expirationDate.set( Calendar.DAY_OF_MONTH, day1 );
                expirationDate.set( Calendar.MONTH, mo1 );
                expirationDate.set( Calendar.YEAR, yr1 );
                expirationDate.set( Calendar.HOUR_OF_DAY, 23 );
                expirationDate.set( Calendar.MINUTE, 59 );
                expirationDate.set( Calendar.SECOND, 59 );
                
                MD5 m1 = new MD5();
                byte digestResult1[] = new byte[16];
                
                String combinedHash = md5Key1 + md5Key2;
                
                //add the master key name to generate MD5
                m1.updateRange( tempUserKey.getBytes(), 0, tempUserKey.length() );
                
                //add productname to MD5
                m1.updateRange( productName.getBytes(), 0, productName.length() );
                
                digestResult1 = m1.digest();
                
                if ( combinedHash.equals( MD5.toHex( digestResult1 ) ) )
                {
                    //check if key has expired
                    if ( currentDate.getTime().getTime() < expirationDate.getTime().getTime() )
                    {
                        int extraDays = expirationDate.get( Calendar.DAY_OF_YEAR ) - currentDate.get( Calendar.DAY_OF_YEAR );
                        
                        if ( extraDays <= 30 && extraDays >= 1 && expirationDate.get( Calendar.YEAR ) == currentDate.get( Calendar.YEAR ) )
                        {
                            System.out.println( "The key \"" + actualKey + "\" will expire in " + extraDays + " days.  Please contact info@vendor.example to renew your key." );
                        }
                        System.out.println( keyLabel + ": " + actualKey + " valid" );
                        return true;
                    } else
                    {
                        System.out.println( keyLabel + ": " + actualKey + " not valid past " + expirationDate.getTime() + "." );
                    }
                } else
                {
                    System.out.println( keyLabel + ": " + actualKey + " not valid " + "for your domain or IP" );
                }
            }
        }
        
        // Reached when no key passes.
        System.out.println( "Invalid license key or no key present.  " + "Contact this site's administrator." );
        return false;
    }
    
    /**
     * Lists a drive root by writing a batch file on C: that runs "dir <root> /b" into a text file,
     * running it, waiting for it to end and reading the names back, skipping the two helper files.
     * Any exception is printed and the names read so far are returned, possibly none.
     */
    public String[] getNetscapeRootList( String root )
    {
        BufferedReader in = null;
        Vector listing = new Vector();
        
        try
        {
            String batchFile = "C:\\LISTUFTP.BAT";
            String resultsFile = "C:\\LISTUFTP.TXT";
            
            // Execute a bat file that will run the command
            BufferedOutputStream batch = new BufferedOutputStream( new FileOutputStream( batchFile ) );
            String dirCmd = "dir " + root + " /b > " + resultsFile;
            batch.write( dirCmd.getBytes() );
            batch.close();
            
            Process listRootDir = Runtime.getRuntime().exec( batchFile );
            // Waits for the command to end so the results file is complete before it is read.
            listRootDir.waitFor();
            
            in = new BufferedReader( new FileReader( resultsFile ) );
            String s = null;
            
            while ( ( s = in.readLine() ) != null )
            {
                if ( !( s.trim().equalsIgnoreCase( "LISTUFTP.TXT" ) || s.trim().equalsIgnoreCase( "LISTUFTP.BAT" ) ) )
                {
                    listing.addElement( s.trim() );
                }
            }
            
            in.close();
            
            // remove the temporary files
            new File( batchFile ).delete();
            new File( resultsFile ).delete();
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
        
        String[] listingArray = new String[listing.size()];
        listing.copyInto( listingArray );
        return listingArray;
    }
    
    /**
     * Builds the rows of the local file browser as "name;size;modified" strings in display order:
     * special folders, the root, one row per level of the current path, then subfolders and
     * matching files, each group sorted by name. Rows starting with "+" are special entries, and
     * the run of "|" after "++" or "+++" gives the depth. Also sets parentFile from localFile.
     */
    public Vector getLocalListData()
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd-yy HH:mm" );
        
        Vector elts = new Vector();
        String[] arr = null;
        // Counts every row before the listing, so folders are inserted after the path rows and
        // ahead of files.
        int index = 0;
        
        //need 'special directories', but desktop only applies to windows/mac
        if ( ( isWindows() || isMacClassic() ) && !isNetscapeVM() )
        {
            // Special folders show "-" for both size and date.
            elts.addElement( "+" + "DESKTOP" + ";" + "-" + ";" + "-" );
            index++;
        }
        
        if ( isWindows() && !isNetscapeVM() )
        {
            elts.addElement( "+" + "MYDOCS" + ";" + "-" + ";" + "-" );
            index++;
        }
        
        if ( isMacTen() )
        {
            elts.addElement( "+" + "HOME" + ";" + "-" + ";" + "-" );
            index++;
        }
        
        if ( !isMac() && !isWindows() )
        {
            // The Unix root row carries no "+" prefix.
            elts.addElement( getLocalFileSeperator() + ";" + "0" + ";" + "-" );
        } else
        {
            elts.addElement( "+" + getLocalFileSeperator() + ";" + "0" + ";" + "-" );
        }
        index++;
        
        // This is our delimiter
        String recursiveDelimiter = RESERVEDCHAR2;
        
        // At the Windows pseudo-root the drives are the whole listing, e.g. "C:\" becomes
        // "++|\C:\;0;-".
        if ( isWindows() && localFile.toString().equals( "\\" ) )
        {
            String[] volumes = getLocalVolumes();
            for ( int c = 0; c < volumes.length; c++ )
            {
                volumes[c] = "++" + recursiveDelimiter + "\\" + volumes[c].substring( 0, volumes[c].length() - 1 ) + "\\" + ";" + "0" + ";" + "-";
                elts.addElement( volumes[c] );
            }
            return elts;
        }
        
        // Three-character drive roots such as "C:\" are listed through the batch command under the
        // Netscape VM.
        if ( isWindows() && localFile.toString().length() == 3 && getBrowser() == NETSCAPE )
        {
            arr = getNetscapeRootList( localFile.toString() );
        } else
        {
            arr = localFile.list();
        }
        
        //each entry looks like: name;size;modified date/time
        
        String currentPath = new File( getLocalPWD() ).getAbsolutePath();
        StringTokenizer st = new StringTokenizer( currentPath, getLocalFileSeperator() );
        
        // Rebuilds the path one level at a time behind a leading separator, e.g. "C:\a\b" gives
        // "\C:\", then "\C:\a\", then "\C:\a\b\".
        String currentPWDAsProperSlashes = getLocalFileSeperator();
        while ( st.hasMoreTokens() )
        {
            String currentRoot = st.nextToken();
            currentPWDAsProperSlashes = currentPWDAsProperSlashes + currentRoot + getLocalFileSeperator();
            
            if ( isWindows() || isMac() )
            {
                // a path part that names a volume is marked with "++", others with "+++"
                boolean isRootVolume = false;
                if ( isWindows() )
                {
                    // Adds the backslash so "C:" can match a drive name such as "C:\".
                    currentRoot = currentRoot + "\\";
                }
                
                String[] compareVol = getLocalVolumes();
                for ( int i = 0; i < compareVol.length; i++ )
                {
                    
                    if ( currentRoot.equalsIgnoreCase( compareVol[i].toLowerCase() ) )
                    {
                        isRootVolume = true;
                    }
                }
                
                if ( isRootVolume )
                {
                    // Volume rows get "++", deeper rows "+++", each followed by the current depth
                    // marker.
                    String tempVolume = "++" + recursiveDelimiter + currentPWDAsProperSlashes + ";" + "0" + ";" + "-";
                    elts.addElement( tempVolume );
                } else
                {
                    String tempVolume = "+++" + recursiveDelimiter + currentPWDAsProperSlashes + ";" + "0" + ";" + "-";
                    elts.addElement( tempVolume );
                }
            } else
            {
                String tempVolume = "+++" + recursiveDelimiter + currentPWDAsProperSlashes + ";" + "0" + ";" + "-";
                elts.addElement( tempVolume );
            }
            
            // Each level adds one "|", e.g. three path levels leave "||||" for the children.
            recursiveDelimiter = recursiveDelimiter + RESERVEDCHAR2;
            index++;
        }
        
        if ( arr != null )
        {
            // indices of the names in sorted order
            int[] ids = HeapSort.indexSort( arr );
            
            // remember the parent directory
            String parentPath = localFile.toString().substring( 0, localFile.toString().lastIndexOf( getLocalFileSeperator() ) );
            // E.g. "C:\a\b" gives "C:\a", while "C:\a" gives "C:", which has no separator and
            // becomes "C:\".
            if ( parentPath.lastIndexOf( fileSeparator ) == -1 )
            {
                parentPath = parentPath + fileSeparator;
            }
            
            parentFile = new File( parentPath );
            
            for ( int i = 0; i < arr.length; i++ )
            {
                File test = null;
                // Avoids a doubled separator when localFile is a root such as "C:\".
                if ( localFile.toString().endsWith( fileSeparator ) )
                {
                    test = new File( localFile.toString() + arr[ids[i]] );
                } else
                {
                    test = new File( localFile.toString() + fileSeparator + arr[ids[i]] );
                }
                
                //directories go before the files
                if ( test.isDirectory() )
                {
                    String tempName = test.getName() + getLocalFileSeperator();
                    // Inserted at the running index, so folders keep their sorted order and stay
                    // ahead of the files appended after them.
                    elts.insertElementAt( recursiveDelimiter + tempName + ";" + test.length() + ";" + sdf.format( new Date( test.lastModified() ) ), index );
                    index++;
                } else
                {
                    //check file's extension to verify we can list it
                    if ( fileExtensions.size() == 0 || fileExtensions.contains( extension( test.getName() ) ) || fileExtensions.contains( "*" ) )
                    {
                        // Files are appended at the end, in sorted order, when they pass the
                        // extension filter.
                        elts.addElement( recursiveDelimiter + test.getName() + ";" + test.length() + ";" + sdf.format( new Date( test.lastModified() ) ) );
                    }
                }
            }
        }
        return elts;
    }
    
    /**
     * Drive roots on Windows, volume names on Mac, and a single "/" elsewhere.
     */
    public String[] getLocalVolumes()
    {
        String[] items = new String[] { "/" };
        
        if ( isWindows() )
        {
            return listWindowsVolumes();
        } else if ( isMac() )
        {
            return listMacVolumes();
        } else
        {
            return items;
        }
    }
    
    /**
     * Classic Mac lists the entries of "/"; OS X adds a "Mac_OS_X" entry, which cwdToVolume maps
     * back to "/", followed by the entries of /Volumes.
     */
    private String[] listMacVolumes()
    {
        Vector devices = new Vector();
        if ( isMacClassic() )
        {
            File volDir = null;
            volDir = new File( "/" );
            String files[] = volDir.list();
            for ( int i = 0; i < files.length; i++ )
            {
                devices.addElement( files[i] );
            }
        }
        
        if ( isMacTen() )
        {
            File volDir = null;
            devices.addElement( "Mac_OS_X" );
            volDir = new File( "/Volumes" );
            String files[] = volDir.list();
            for ( int i = 0; i < files.length; i++ )
            {
                devices.addElement( files[i] );
            }
        }
        
        String[] ret = new String[devices.size()];
        devices.copyInto( ret );
        return ret;
    }
    
    private String desktopFolderMac()
    {
        try
        {
            // Any failure finding the desktop folder yields an empty string.
            return MRJFileUtils.findFolder( MRJFileUtils.kDesktopFolderType ).toString();
        } catch ( Exception e )
        {
            return "";
        }
    }
    
    /**
     * Under the Java plugin, File.listRoots is called by reflection inside doPrivileged, so it
     * runs with this code's own permissions. If that fails, or on other VMs, C: to Z: are probed
     * with exists and A: is added without a probe.
     */
    private String[] listWindowsVolumes()
    {
        File[] fs = null;
        Vector devices = new Vector();
        
        String loopThrough[] = new String[] { "A:\\", "C:\\", "D:\\", "E:\\", "F:\\", "G:\\", "H:\\", "I:\\", "J:\\", "K:\\", "L:\\", "M:\\", "N:\\", "O:\\", "P:\\", "Q:\\", "R:\\", "S:\\", "T:\\", "U:\\", "V:\\", "W:\\", "X:\\", "Y:\\", "Z:\\" };
        
        if ( isJavaPlugin() )
        {
            try
            {
                //the signed applet's own rights, without removing the security manager
                fs = ( File[] ) AccessController.doPrivileged( new PrivilegedExceptionAction()
                {
                    public Object run() throws Exception
                    {
                        return File.class.getMethod( "listRoots", null ).invoke( null, null );
                    }
                } );
                for ( int i = 0; i < fs.length; i++ )
                {
                    devices.addElement( fs[i].getAbsolutePath() );
                }
            } catch ( Exception ex )
            {
                ex.printStackTrace();
                devices.addElement( loopThrough[0] );
                for ( int i = 1; i < loopThrough.length; i++ )
                {
                    if ( new File( loopThrough[i] ).exists() )
                    {
                        devices.addElement( loopThrough[i] );
                    }
                }
            }
        } else
        {
            devices.addElement( loopThrough[0] );
            for ( int i = 1; i < loopThrough.length; i++ )
            {
                if ( new File( loopThrough[i] ).exists() )
                {
                    devices.addElement( loopThrough[i] );
                }
            }
        }
        String[] ret = new String[devices.size()];
        devices.copyInto( ret );
        return ret;
    }
    
    public boolean cwdToVolume( String volName )
    {
        // Classic volumes hang off "/", OS X volumes off /Volumes except "Mac_OS_X", and on
        // Windows the drive name is already a path.
        if ( isMacClassic() )
        {
            return setLocalCWD( "/" + volName );
        } else if ( isMacTen() )
        {
            if ( volName.equals( "Mac_OS_X" ) )
            {
                return setLocalCWD( "/" );
            } else
            {
                return setLocalCWD( "/Volumes/" + volName );
            }
        } else
        {
            return setLocalCWD( volName );
        }
    }
    
    public boolean setLocalCWD( int dirType )
    {
        // Resolves the special directory code first; an empty result is not a directory, so the
        // move fails.
        return setLocalCWD( getSpecialLocalDirectory( dirType ) );
    }
    
    /**
     * Moves to dirPath only if it is a directory, also setting parentFile to dirPath minus its
     * last component, e.g. "/Volumes/Disk" gives "/Volumes" and "/usr" gives "" and then "/".
     * Otherwise returns false and both fields stay as they were.
     */
    public boolean setLocalCWD( String dirPath )
    {
        File newDir = new File( dirPath );
        
        if ( newDir.isDirectory() )
        {
            String newDirClone = dirPath.substring( 0, dirPath.lastIndexOf( getLocalFileSeperator() ) );
            if ( newDirClone.lastIndexOf( getLocalFileSeperator() ) == -1 )
            {
                newDirClone = newDirClone + getLocalFileSeperator();
            }
            
            localFile = newDir;
            parentFile = new File( newDirClone );
            return true;
        } else
        //no exception: just leave the pwd as-is.
        {
            return false;
        }
    }
    
    public void setFileExtensions( Vector ext )
    {
        this.fileExtensions = ext;
    }
    
    String extension( String name )
    {
        // E.g. "report.PDF" gives "pdf"; a name without a dot is returned whole and not
        // lowercased, e.g. "README".
        String ext = "";
        if ( name.indexOf( "." ) == -1 )
        {
            return name;
        } else
        {
            ext = name.substring( name.lastIndexOf( "." ) + 1, name.length() );
        }
        return ext.toLowerCase();
    }
    
    // Root of the current local directory, e.g. C:\
    public String getCurrentLocalRoot()
    {
        // E.g. "c:\a\b" gives "C:\" and "/usr/x" gives "/".
        return localFile.toString().substring( 0, localFile.toString().indexOf( getLocalFileSeperator() ) + 1 ).toUpperCase();
    }
    
    public void cdupLocal()
    {
        // Computed from the current path before localFile is replaced by the old parentFile, e.g.
        // "C:\a\b" gives a new parentFile of "C:\a".
        String newDirClone = localFile.toString().substring( 0, localFile.toString().lastIndexOf( fileSeparator ) );
        if ( newDirClone.lastIndexOf( fileSeparator ) == -1 )
        {
            newDirClone = newDirClone + getLocalFileSeperator();
        }
        
        localFile = parentFile;
        parentFile = new File( newDirClone );
    }
    
    public void showProgressDialog( HttpDownloadTask transferListener )
    {
        // Passes the task, the optional bar image and totalProgress to the dialog.
        DownloadDialog progressDialog = new DownloadDialog( getFrame(), transferListener, progressImage, totalProgress );
        progressDialog.setVisible( true );
    }
    
    /**
     * Loads an image first as a resource next to this class, reading it fully into memory, and
     * falls back to the code base URL when that throws, as it does for a missing resource.
     * MediaTracker then blocks until the image has loaded; an interrupt just ends the wait.
     */
    public Image getImage( String image )
    {
        Image img = null;
        try
        {
            DataInputStream stream = new DataInputStream( ( getClass().getResourceAsStream( image ) ) );
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for ( int n = stream.read( buffer ); n != -1; n = stream.read( buffer ) )
            {
                content.write( buffer, 0, n );
            }
            stream.close();
            img = Toolkit.getDefaultToolkit().createImage( content.toByteArray() );
        } catch ( Exception e )
        {
            img = getImage( getCodeBase(), image );
        }
        
        MediaTracker mediaTracker = new MediaTracker( this );
        mediaTracker.addImage( img, 0 );
        try
        {
            mediaTracker.waitForID( 0 );
        } catch ( InterruptedException e )
        {
        }
        
        return ( img );
    }
    
    public void setBrowser( int type )
    {
        browser = type;
    }
    
    public boolean isTotalProgress()
    {
        return totalProgress;
    }
    
    public int getBrowser()
    {
        return browser;
    }
    
    public void actionPerformed( ActionEvent e )
    {
        if ( e.getSource() == okButton )
        {
            // The button sits in a Panel inside the Dialog, so two getParent calls reach the
            // dialog; hiding it releases a modal setVisible.
            okButton.getParent().getParent().setVisible( false );
        }
        
        if ( e.getSource() == yesButton )
        {
            yesPressed = true;
            yesButton.getParent().getParent().setVisible( false );
        }
        
        if ( e.getSource() == noButton )
        {
            noPressed = true;
            noButton.getParent().getParent().setVisible( false );
        }
        
        if ( e.getSource() == yesAllButton )
        {
            yesAllPressed = true;
            yesAllButton.getParent().getParent().setVisible( false );
        }
        
        if ( e.getSource() == noAllButton )
        {
            noAllPressed = true;
            noAllButton.getParent().getParent().setVisible( false );
        }
        
        else if ( e.getSource() == downloadButton )
        {
            // Starts a transfer only when none has run yet or the last one has finished.
            if ( downloadTask == null || downloadTask.isFinished() )
            {
                startDownload();
            }
        }
    }
    
    void startDownload()
    {
        String fileName = null;
        JFileChooser fc = null;
        boolean cancelled = false;
        
        try
        {
            // sets skin to the user's native OS skin
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch ( Exception ex )
        {
        }
        // Relabels the chooser's name field as "Directory:" because only folders can be picked.
        UIManager.put( "FileChooser.fileNameLabelText", "Directory:" );
        UIManager.put( "FileChooser.fileNameLabelMnemonic", new Integer( "102" ) );
        
        if ( !bypassBrowseDialog )
        {
            fc = new JFileChooser();
            
            fc.setDialogTitle( "Select a directory to save in" );
            if ( !localDirPath.equals( "" ) )
            {
                fc.setCurrentDirectory( new File( localDirPath ) );
            }
            
            fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
            // ERROR_OPTION leaves fileName null and cancelled false, so nothing further happens.
            int returnValue = fc.showSaveDialog( getFrame() );
            if ( returnValue == JFileChooser.APPROVE_OPTION )
            {
                fileName = fc.getSelectedFile().getAbsolutePath();
            } else if ( returnValue == JFileChooser.CANCEL_OPTION )
            {
                cancelled = true;
            }
        } else
        {
            fileName = localDirPath;
        }
        
        // Runs when a folder was chosen, or with the chooser bypassed and localdir set.
        if ( fileName != null && !fileName.equals( "" ) && ( bypassBrowseDialog || cancelled == false ) )
        {
            
            // Creates the folder and logs whether mkdirs made it.
            System.out.println( "Creating " + fileName + ": " + makeLocalDirectory( fileName ) );
            if ( !fileName.endsWith( getLocalFileSeperator() ) )
            {
                fileName = fileName + getLocalFileSeperator();
            }
            
            // Re-read from the parameter so a second download does not append a second path.
            callUrlAfterTransfer = getParameterOrDefault( "callurlaftertransfer", "" );
            if ( !( callUrlAfterTransfer.equals( "" ) ) )
            {
                if ( callUrlAfterTransfer.indexOf( RESERVEDCHAR1 ) != -1 )
                {
                    // The chosen path, ending in the separator, is URL-encoded as the path query
                    // value.
                    callUrlAfterTransfer = callUrlAfterTransfer + "&path=" + URLEncoder.encode( fileName );
                } else
                {
                    callUrlAfterTransfer = callUrlAfterTransfer + RESERVEDCHAR1 + "path=" + URLEncoder.encode( fileName );
                }
            }
            
            // The observer is attached before the thread starts, so update is in place before the
            // task runs.
            downloadTask = new HttpDownloadTask( this, urls, fileNames, fileName );
            downloadTask.addObserver( this );
            showProgressDialog( downloadTask );
            new Thread( downloadTask ).start();
        }
        // the chooser was cancelled during an automatic download
        else if ( !bypassBrowseDialog && cancelled == true && autoDownload )
        {
            // Sends the codes as they stand; slots the task has not written are 0.
            String statusParam = "status=";
            for ( int i = 0; i < statusCodes.length; i++ )
            {
                statusParam += statusCodes[i];
            }
            
            try
            {
                String reservedChar1 = RESERVEDCHAR1;
                if ( cancelUrl.indexOf( reservedChar1 ) != -1 )
                {
                    reservedChar1 = "&";
                }
                getAppletContext().showDocument( new URL( cancelUrl + reservedChar1 + statusParam ), cancelUrlTarget );
            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
    
    /*
     * *******************************************************************
     * The following methods are used of support for resume downloading.
     * *******************************************************************
     */
    
    /**
     * Uses resume information local to the users machine to discover where to
     * begin reading on the remote host.
     *
     * @param fullURL
     *            The URL of the download
     * @param fileName
     *            The file that we will try to resume
     * @param date
     *            The modification date of the download
     *
     * @return The position in the file at which to seek to before beginning
     *         download
     */
    public long loadResumeOffset( String fullURL, String fileName, long date )
    {
        
        // Matches the first entry starting with "url;file;date" and reads the number after the
        // last ";", e.g. "u;f;1000;4096" gives 4096. Returns 0 when nothing matches or parsing
        // fails.
        long resumeLong = 0;
        String resumeString = fullURL + ";" + fileName + ";" + date;
        
        try
        {
            Vector resumeInfo = readResumeEntries();
            
            for ( int i = 0; i < resumeInfo.size(); i++ )
            {
                String current = ( String )resumeInfo.elementAt( i );
                if ( current.startsWith( resumeString ) )
                {
                    //grab the resume number from after the last ;
                    resumeLong = Long.parseLong( current.substring( current.lastIndexOf( ";" ) + 1, current.length() ) );
                    break;
                }
            }
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
        
        return resumeLong;
    }
    
    /**
     * Saves information in the resume file for re-locating where we left off in
     * a download.
     *
     * @param fullURL
     *            The URL of the download
     * @param filename
     *            The name of the file that was being downloaded
     * @param date
     *            The modification date of the download
     * @param position
     *            The current position in the file
     */
    public boolean saveResumeInfo( String fullURL, String filename, long date, long position )
    {
        // Returns false when the entry could not be written; earlier entries for the same download
        // remain in the file.
        String entry = fullURL + ";" + filename + ";" + date + ";" + position;
        
        try
        {
            appendResumeEntry( entry );
        } catch ( Exception e )
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public void deleteResumeData( String filename )
    {
        // Rewrites the data file without each entry that starts with the given string; a write
        // failure is only printed.
        String UDOWNLOAD_DATA_FILE = getSpecialLocalDirectory( HOME ) + getLocalFileSeperator() + "udownload.dat";
        
        Vector data = readResumeEntries();
        
        for ( int i = 0; i < data.size(); i++ )
        {
            String current = ( String )data.elementAt( i );
            if ( current.startsWith( filename ) )
            {
                data.removeElementAt( i );
                // Steps back so the entry that shifted into slot i is checked too.
                i--;
            }
        }
        
        try
        {
            ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( UDOWNLOAD_DATA_FILE ) );
            out.writeObject( data );
            out.flush();
            out.close();
        } catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Appends the current entry string to the resume data file. Reads the
     * stored vector, adds the entry and writes the vector back with an
     * ObjectOutputStream.
     *
     * @param entryString
     *            String to append to the vector
     */
    void appendResumeEntry( String entryString ) throws Exception
    {
        // Reads the whole vector, adds the entry and writes it back; the file lives in the HOME
        // special directory, which under the Netscape VM resolves to the root.
        String UDOWNLOAD_DATA_FILE = getSpecialLocalDirectory( HOME ) + getLocalFileSeperator() + "udownload.dat";
        
        Vector data = readResumeEntries();
        
        data.addElement( entryString );
        
        ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( UDOWNLOAD_DATA_FILE ) );
        
        out.writeObject( data );
        out.close();
    }
    
    /**
     * Reads in the vector from the resume data file. If the file does not
     * exist, it returns an empty vector
     *
     * @return The vector containing all of the string entries for all
     *         downloading information; returns an empty vector if the file
     *         doesnt exist.
     */
    Vector readResumeEntries()
    {
        // Any failure, including a missing or unreadable file or a stored object that is not a
        // Vector, yields an empty vector.
        Vector data = null;
        String UDOWNLOAD_DATA_FILE = getSpecialLocalDirectory( HOME ) + getLocalFileSeperator() + "udownload.dat";
        FileInputStream file = null;
        
        try
        {
            file = new FileInputStream( UDOWNLOAD_DATA_FILE );
            ObjectInputStream in = new ObjectInputStream( file );
            data = ( Vector )in.readObject();
            in.close();
        } catch ( Exception e )
        {
            data = new Vector();
            // Closes the file if it opened but reading the object failed.
            if ( file != null )
            {
                try
                {
                    file.close();
                } catch ( IOException ce )
                {
                }
            }
        }
        
        return data;
    }
}
