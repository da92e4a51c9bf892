/*
 * Base for the applet tests. Each class gets one TestServer and a temporary home folder, and each
 * test gets a fresh download folder. A test calls serve() to publish content, open() with into()
 * parameters to host the applet, starts the download, then polls with waitFor() or finished() and
 * compares read() against what serve() returned. The page's showDocument calls are collected in
 * shown, so callback URLs can be asserted. press() drives modal dialogs from the test thread.
 * Every opened applet is remembered so that closePages() can stop it after the test.
 */
package unlimited.http;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import page.BrowserPage;

/** Hosts the applet as the browser page does, with a web server and a home folder of its own. */
abstract class AppletHarness
{
    /**
     * Static so that one server, started in startServer(), serves every test of the class;
     * newFolder() resets its per-test settings.
     */
    static TestServer server;
    static File home;
    /**
     * Set anew by newFolder() before each test; into() points the applet at it and read() reads
     * from it.
     */
    File dir;
    /**
     * Synchronized because the applet adds URLs to it while the test thread polls its size in
     * waitFor().
     */
    final List<String> shown = Collections.synchronizedList( new ArrayList<String>() );
    /**
     * Each applet passed to open(), so closePages() can stop it and dispose its frame even when
     * the test fails.
     */
    final List<UDownloadHTTP> applets = new ArrayList<UDownloadHTTP>();

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new TestServer();
        home = Files.createTempDirectory( "home" ).toFile();
        // the resume data file udownload.dat lives in the home folder
        System.setProperty( "user.home", home.getPath() );
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void newFolder() throws Exception
    {
        dir = Files.createTempDirectory( "download" ).toFile();
        // Clears the server settings an earlier test may have changed, so delays and ignored
        // ranges never carry over.
        server.requests.clear();
        server.delayMillis = 0;
        server.ignoreRange = false;
    }

    @After
    public void closePages()
    {
        for ( UDownloadHTTP applet : applets )
        {
            applet.stop();
            applet.getFrame().dispose();
        }
    }

    /** Puts the applet in a window with the parameters NAME=VALUE, then init() and start(). */
    <T extends UDownloadHTTP> T open( T applet, String... parameters )
    {
        // The anonymous subclass records each URL the applet asks to show instead of printing it,
        // so tests can assert callback and error URLs.
        BrowserPage page = new BrowserPage( parameters )
        {
            public void showDocument( URL url, String target )
            {
                shown.add( url.toString() );
            }
        };
        applets.add( applet );
        page.open( applet );
        return applet;
    }

    /** Parameters that download into this test's folder without the chooser. */
    String[] into( String... parameters )
    {
        List<String> all = new ArrayList<String>();
        // The defaults come first; BrowserPage puts pairs into a map in order, so a caller's pair
        // with the same name, in any case, overrides them.
        Collections.addAll( all, "bypassBrowseDialog=true", "localdir=" + dir.getPath() );
        Collections.addAll( all, parameters );
        return all.toArray( new String[0] );
    }

    /** Starts a download that the server sends slowly, and waits for its first bytes. */
    UDownloadHTTP downloadSlowly( String... parameters ) throws Exception
    {
        // At 20 ms per 4096-byte chunk the server sends about 200 KB a second, which leaves time
        // to cancel, pause or stop mid-file.
        server.delayMillis = 20;
        UDownloadHTTP applet = open( new UDownloadHTTP(), into( parameters ) );
        applet.startDownload();
        waitFor( () -> applet.downloadTask.getBytesDone() > 0 );
        return applet;
    }

    byte[] serve( String path, int size )
    {
        byte[] content = new byte[size];
        // Seeded with the size, so a given size always produces the same bytes; the returned array
        // is what the downloaded file must equal.
        new java.util.Random( size ).nextBytes( content );
        server.files.put( path, content );
        return content;
    }

    byte[] read( String name ) throws Exception
    {
        return Files.readAllBytes( new File( dir, name ).toPath() );
    }

    static void waitFor( Callable<Boolean> condition ) throws Exception
    {
        // Fails the test with "timed out" after 20 seconds; the condition is polled every 20 ms,
        // and any exception it throws ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while ( !condition.call() )
        {
            assertTrue( "timed out", System.currentTimeMillis() < end );
            Thread.sleep( 20 );
        }
    }

    static void finished( UDownloadHTTP applet ) throws Exception
    {
        // The null check covers the moments before startDownload() has created the task.
        waitFor( () -> applet.downloadTask != null && applet.downloadTask.isFinished() );
    }

    /** Presses the button of a dialog that is showing; returns the dialog's text. */
    static String press( String label ) throws Exception
    {
        // Filled by the polling lambda: index 0 takes the matching button and index 1 the dialog
        // holding it.
        final Component[] found = new Component[2];
        waitFor( () ->
        {
            for ( Window window : Window.getWindows() )
            {
                if ( window instanceof Dialog && window.isShowing() && find( window, label, found ) )
                {
                    found[1] = window;
                    return true;
                }
            }
            return false;
        } );
        // as a user would: a modal dialog hidden before its show() has begun waiting is never let go
        Thread.sleep( 200 );
        // The click runs on the event thread. A Swing button is clicked directly; otherwise find()
        // guarantees an AWT Button, which is sent an ACTION_PERFORMED event carrying its action
        // command.
        EventQueue.invokeAndWait( () ->
        {
            if ( found[0] instanceof AbstractButton )
            {
                ( ( AbstractButton )found[0] ).doClick();
            } else
            {
                found[0].dispatchEvent( new ActionEvent( found[0], ActionEvent.ACTION_PERFORMED, ( ( Button )found[0] ).getActionCommand() ) );
            }
        } );
        // The text is read after the click, from the dialog's components, which stay in place even
        // once the dialog is hidden.
        return text( ( Container )found[1] );
    }

    private static boolean find( Container container, String label, Component[] found )
    {
        for ( Component c : container.getComponents() )
        {
            // Matches both AWT buttons and Swing buttons by exact label, depth-first, and stops at
            // the first match.
            if ( ( c instanceof Button && label.equals( ( ( Button )c ).getLabel() ) ) || ( c instanceof AbstractButton && label.equals( ( ( AbstractButton )c ).getText() ) ) )
            {
                found[0] = c;
                return true;
            }
            if ( c instanceof Container && find( ( Container )c, label, found ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the text of every Label and every JOptionPane message, each followed by a newline,
     * searching nested containers in order.
     */
    static String text( Container container )
    {
        String text = "";
        for ( Component c : container.getComponents() )
        {
            if ( c instanceof Label )
            {
                text += ( ( Label )c ).getText() + "\n";
            } else if ( c instanceof JOptionPane )
            {
                text += ( ( JOptionPane )c ).getMessage() + "\n";
            } else if ( c instanceof Container )
            {
                text += text( ( Container )c );
            }
        }
        return text;
    }
}
