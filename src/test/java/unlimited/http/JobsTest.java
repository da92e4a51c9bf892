/*
 * Drives each user-facing job of the applet end to end against the TestServer. The jobs covered
 * are reading parameters, downloading several URLs with callbacks, retrying and failing,
 * cancelling and resuming, pausing, confirming overwrites, basic authentication, refusing keys
 * that are not valid, the licence check on the scripted download, and the VM upgrade prompt. Each
 * test serves content, opens an applet with parameters, presses dialog buttons through the
 * harness, and then checks the files in the folder, the server's request log and the URLs the page
 * was asked to show.
 */
package unlimited.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** One test a job, through the applet as the page hosts it. */
public class JobsTest extends AppletHarness
{
    /**
     * The label the download button shows when no valid key is given.
     */
    static final String DEMO = "UNLICENSED UDownload (DEMO VERSION)";

    @Test
    public void initReadsTheParametersAndShowsTheDemoButton()
    {
        // With the delimiter ";;" the single ';' inside the second URL stays part of it. The
        // background is given as decimal red,green,blue, while #FF8000 is hex and reads as
        // 255,128,0.
        UDownloadHTTP applet = open( new UDownloadHTTP(), "URLS=http://h/a.bin;;http://h/b;c.bin", "delimiter=;;", "LocalFileNames=x.bin;;y.bin", "background=10,20,30", "buttonTextColor=#FF8000" );
        assertEquals( Arrays.asList( "http://h/a.bin", "http://h/b;c.bin" ), applet.urls );
        assertEquals( Arrays.asList( "x.bin", "y.bin" ), applet.fileNames );
        assertEquals( new Color( 10, 20, 30 ), applet.getBackground() );
        assertEquals( new Color( 255, 128, 0 ), applet.downloadButton.getForeground() );
        assertEquals( DEMO, applet.downloadButton.getLabel() );
        assertTrue( applet.downloadButton.isShowing() );
    }

    @Test
    public void downloadsTheUrlsIntoTheFolderAndCallsBack() throws Exception
    {
        byte[] a = serve( "/a.bin", 100000 );
        byte[] b = serve( "/b.txt", 10 );
        // The URLs are joined with commas because no delimiter parameter is given here.
        String urls = "URLS=" + server.url( "/a.bin" ) + "," + server.url( "/b.txt" );
        UDownloadHTTP applet = open( new UDownloadHTTP(), into( urls, "callurlaftertransfer=http://page.example/done" ) );
        applet.startDownload();
        // The callback is shown only once the whole run has ended, so both files are complete at
        // this point.
        waitFor( () -> shown.size() == 1 );
        assertArrayEquals( a, read( "a.bin" ) );
        assertArrayEquals( b, read( "b.txt" ) );
        // The callback carries the URL-encoded folder with a trailing separator, and a status the
        // test expects to be "11" for the two successful files.
        assertEquals( "http://page.example/done?path=" + URLEncoder.encode( dir.getPath() + File.separator, "UTF-8" ) + "&status=11", shown.get( 0 ) );

        // LocalFileNames renames the downloads in the same order as the URLs.
        UDownloadHTTP named = open( new UDownloadHTTP(), into( urls, "LocalFileNames=first.bin,second.txt" ) );
        named.startDownload();
        finished( named );
        assertArrayEquals( a, read( "first.bin" ) );
        assertArrayEquals( b, read( "second.txt" ) );
    }

    @Test
    public void aMissingFileAndAClosedPortFailAfterTheRetries() throws Exception
    {
        int closedPort;
        // Binding to port 0 and closing the socket at once yields a port on which nothing listens.
        try ( ServerSocket socket = new ServerSocket( 0 ) )
        {
            closedPort = socket.getLocalPort();
        }
        UDownloadHTTP applet = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/missing.bin" ) + ",http://127.0.0.1:" + closedPort + "/x.bin", "maxRetries=2", "waitRetry=300", "errorurl=http://page.example/error" ) );
        long start = System.currentTimeMillis();
        applet.startDownload();
        waitFor( () -> shown.size() == 1 );
        // The run must take at least maxRetries × waitRetry = 2 × 300 = 600 ms before the error
        // callback, whose status the test expects to be "33" for the two URLs.
        assertTrue( System.currentTimeMillis() - start >= 600 );
        assertEquals( "http://page.example/error?status=33", shown.get( 0 ) );
        // The server sees /missing.bin only once, so the missing file is not requested again
        // during that time.
        assertEquals( Arrays.asList( "GET /missing.bin" ), server.requests );

        // Without errorurl, the failure is reported in a dialog that press() closes with its Ok
        // button.
        UDownloadHTTP quiet = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/missing.bin" ) ) );
        quiet.startDownload();
        assertTrue( press( "Ok" ).contains( "Error downloading one or more files." ) );
    }

    @Test
    public void aCancelledDownloadResumesFromItsOffset() throws Exception
    {
        byte[] big = serve( "/big.bin", 400000 );
        // 400000 bytes is about 98 chunks of 4096, roughly 2 s at 20 ms each, long enough for
        // Cancel to land mid-file.
        UDownloadHTTP applet = downloadSlowly( "URLS=" + server.url( "/big.bin" ), "cancelurl=http://page.example/cancel" );
        press( "Cancel" );
        waitFor( () -> shown.size() == 1 );
        assertEquals( "http://page.example/cancel?status=2", shown.get( 0 ) );
        File file = new File( dir, "big.bin" );
        long offset = applet.loadResumeOffset( server.url( "/big.bin" ), file.getAbsolutePath(), 0 );
        assertTrue( offset > 0 && offset < big.length );
        // The saved offset must equal the bytes already on disk, so the resumed request starts
        // right after them.
        assertEquals( file.length(), offset );

        server.delayMillis = 0;
        applet.startDownload();
        finished( applet );
        // The resumed GET carries Range "bytes=OFFSET-", so only the rest of the file is fetched.
        assertTrue( server.requests.contains( "GET /big.bin bytes=" + offset + "-" ) );
        assertArrayEquals( big, read( "big.bin" ) );

        // a saved offset that is not the file's size, then a server that sends the whole file
        // for a range: either way the file is written again from its start
        UDownloadHTTP again = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/big.bin" ), "confirmOverwrite=false" ) );
        // Each pass writes a 10-byte file. With saved = 5 the offset disagrees with the file's
        // length of 10. With saved = 10 it agrees, but the server ignores the Range header and
        // answers with a full 200.
        for ( int saved : new int[] { 5, 10 } )
        {
            Files.write( file.toPath(), new byte[10] );
            again.saveResumeInfo( server.url( "/big.bin" ), file.getAbsolutePath(), 0, saved );
            server.ignoreRange = saved == 10;
            again.startDownload();
            finished( again );
            assertArrayEquals( big, read( "big.bin" ) );
        }
    }

    @Test
    public void pauseStopsTheTransferUntilResume() throws Exception
    {
        byte[] big = serve( "/paused.bin", 300000 );
        UDownloadHTTP applet = downloadSlowly( "URLS=" + server.url( "/paused.bin" ) );
        // The 300 ms sleep lets any chunk already in flight be counted; after that the byte count
        // must stay the same for a further 600 ms.
        press( "Pause" );
        Thread.sleep( 300 );
        long paused = applet.downloadTask.getBytesDone();
        Thread.sleep( 600 );
        assertEquals( paused, applet.downloadTask.getBytesDone() );
        press( "Resume" );
        finished( applet );
        assertArrayEquals( big, read( "paused.bin" ) );

        // paused before its first transfer is made, the download starts paused
        new File( dir, "paused.bin" ).delete();
        // The task is built directly with the applet's URL and name lists and the folder plus a
        // separator, so it can be paused before run() starts.
        HttpDownloadTask early = new HttpDownloadTask( applet, applet.urls, applet.fileNames, dir.getPath() + File.separator );
        early.togglePause();
        new Thread( early ).start();
        Thread.sleep( 600 );
        // The file was deleted above, and File.length() gives 0 when a file is absent, so nothing
        // has been transferred while the task is paused.
        assertEquals( 0, new File( dir, "paused.bin" ).length() );
        early.togglePause();
        waitFor( early::isFinished );
        assertArrayEquals( big, read( "paused.bin" ) );
    }

    @Test
    public void existingFilesAreOverwrittenOnlyAsAnswered() throws Exception
    {
        String urls = "URLS=";
        // All six names get served content and an "old" copy in the folder, but only a to d, those
        // comparing at or before "d", are listed in URLS, which ends with a comma.
        for ( String name : new String[] { "a", "b", "c", "d", "e", "f" } )
        {
            serve( "/" + name, 10 );
            Files.write( new File( dir, name ).toPath(), "old".getBytes() );
            urls += name.compareTo( "d" ) <= 0 ? server.url( "/" + name ) + "," : "";
        }
        UDownloadHTTP applet = open( new UDownloadHTTP(), into( urls ) );
        applet.startDownload();
        // No keeps a, Yes replaces b, and Yes to All replaces c and then d without asking about d.
        assertTrue( press( "No" ).contains( "a exists" ) );
        assertTrue( press( "Yes" ).contains( "b exists" ) );
        assertTrue( press( "Yes to All" ).contains( "c exists" ) );
        finished( applet );
        assertEquals( "old", new String( read( "a" ) ) );
        for ( String name : new String[] { "b", "c", "d" } )
        {
            assertArrayEquals( server.files.get( "/" + name ), read( name ) );
        }

        UDownloadHTTP noToAll = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/e" ) + "," + server.url( "/f" ) ) );
        noToAll.startDownload();
        // No to All keeps e, and f is kept without a second question.
        assertTrue( press( "No to All" ).contains( "e exists" ) );
        finished( noToAll );
        assertEquals( "old", new String( read( "e" ) ) );
        assertEquals( "old", new String( read( "f" ) ) );

        // With confirmOverwrite=false, e is replaced and no dialog is shown.
        UDownloadHTTP unasked = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/e" ), "confirmOverwrite=false" ) );
        unasked.startDownload();
        finished( unasked );
        assertArrayEquals( server.files.get( "/e" ), read( "e" ) );
    }

    @Test
    public void urlCredentialsAreSentAsBasicAuthorization() throws Exception
    {
        byte[] secret = serve( "/secret.bin", 5000 );
        // Requests for this path without an Authorization header get a 401 with a Basic challenge.
        server.securedPath = "/secret.bin";
        String url = server.url( "/secret.bin" ).replace( "http://", "http://user:pass@" );
        // Runs once in each progress mode, clearing the recorded header and the file first so that
        // each pass proves itself.
        for ( String totalProgress : new String[] { "true", "false" } )
        {
            server.authorization = null;
            new File( dir, "secret.bin" ).delete();
            UDownloadHTTP applet = open( new UDownloadHTTP(), into( "URLS=" + url, "totalProgress=" + totalProgress ) );
            applet.startDownload();
            finished( applet );
            // The server keeps the last Authorization header it saw, which must be the Basic
            // credentials taken from the user:pass part of the URL.
            assertEquals( "Basic dXNlcjpwYXNz", server.authorization );
            assertArrayEquals( secret, read( "secret.bin" ) );
            // 1 is the status code the other tests see for a completed file.
            assertEquals( 1, applet.statusCodes[0] );
        }
    }

    @Test
    public void keysThatAreNotValidAreRefused() throws Exception
    {
        String zeros = "00000000000000000000000000000000000000";
        String[] keys = {
            "KEY=",
            "KEY=0123456789",
            // 38 characters, not for this host
            "KEY=" + zeros,
            // the month field past 12 ("DD" reads as 30); two hex digits / 8 never give a day past 31
            "KEY=" + zeros.substring( 2 ) + "DD",
            // a master key that does not match
            "KEY=ABCDEF" + zeros,
            "KEY1=" + zeros };
        serve( "/auto.bin", 10 );
        for ( String key : keys )
        {
            // With autoDownload=true a licensed applet would start on its own, so the empty
            // request log at the end shows that no key started anything.
            UDownloadHTTP applet = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/auto.bin" ), "autoDownload=true", key ) );
            assertFalse( key, applet.licensed );
            assertEquals( DEMO, applet.downloadButton.getLabel() );
            assertTrue( applet.downloadButton.isShowing() );
            assertNull( applet.downloadTask );
        }
        assertTrue( server.requests.isEmpty() );
    }

    @Test
    public void theScriptsDownloadNeedsALicence() throws Exception
    {
        serve( "/js.bin", 10 );
        UDownloadHTTPPlugin applet = open( new UDownloadHTTPPlugin(), into( "URLS=" + server.url( "/js.bin" ) ) );
        // download() runs on its own thread because the licence message is a modal dialog that
        // press() must close from this thread.
        new Thread( applet::download ).start();
        assertEquals( "Downloading via JS interface only available with a valid license.\n", press( "OK" ) );
        assertNull( applet.downloadTask );
        assertTrue( server.requests.isEmpty() );
        assertFalse( new File( dir, "js.bin" ).exists() );
    }

    @Test
    public void anOldMicrosoftVmIsAskedToUpgrade() throws Exception
    {
        String vendor = System.getProperty( "java.vendor" );
        // The property stub reports BuildIncrement, so 3186 is taken as the VM's build; both
        // properties are restored in the finally block so no other test sees them.
        System.setProperty( "java.vendor", "Microsoft Corp." );
        System.setProperty( "BuildIncrement", "3186" );
        UDownloadHTTP applet;
        try
        {
            applet = open( new UDownloadHTTP(), "URLS=http://h/a.bin" );
        } finally
        {
            System.setProperty( "java.vendor", vendor );
            System.clearProperty( "BuildIncrement" );
        }
        UpgradeDialog upgrade = null;
        for ( Window window : Window.getWindows() )
        {
            if ( window instanceof UpgradeDialog && window.isShowing() )
            {
                upgrade = ( UpgradeDialog )window;
            }
        }
        assertEquals( "Microsoft Java VM upgrade required", upgrade.getTitle() );
        // The dialog must name the current build and the build 3193 it asks for, and the download
        // button must stay hidden.
        assertTrue( text( upgrade ).contains( "3186" ) && text( upgrade ).contains( "3193" ) );
        assertFalse( applet.downloadButton.isShowing() );
        final UpgradeDialog dialog = upgrade;
        // The link is clicked with a MOUSE_CLICKED event on the event thread, which must make the
        // page show the vendor's site.
        EventQueue.invokeAndWait( () -> dialog.link.dispatchEvent( new MouseEvent( dialog.link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false ) ) );
        assertEquals( Arrays.asList( "http://www.vendor.example" ), shown );
        dialog.dispose();
    }
}
