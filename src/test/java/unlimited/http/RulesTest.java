/*
 * Checks the smaller pieces the jobs rely on, each in isolation. These are the MD5 digest, the
 * case-insensitive heap sort, tokenizing with a multi-character delimiter, size formatting,
 * refusing local names outside the folder, stopping a download in two ways, ending a task whose
 * stream fails, file-list selection and keys, and extension filters. Most tests call the classes
 * directly; the folder and stop tests go through the hosted applet and the TestServer.
 */
package unlimited.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends AppletHarness
{
    /**
     * Feeds each part in turn and returns the digest in upper-case hex; part.length() serves as
     * the byte count, which holds for the ASCII inputs used here.
     */
    static String md5( String... parts )
    {
        MD5 md5 = new MD5();
        for ( String part : parts )
        {
            md5.updateRange( part.getBytes(), 0, part.length() );
        }
        return MD5.toHex( md5.digest() );
    }

    @Test
    public void md5GivesTheKnownDigests()
    {
        assertEquals( "D41D8CD98F00B204E9800998ECF8427E", md5( "" ) );
        assertEquals( "900150983CD24FB0D6963F7D28E17F72", md5( "abc" ) );
        // several blocks, fed in two parts as the licence check does
        String digits = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
        // The 80 digits span two 64-byte blocks, and splitting them at 37 checks that feeding in
        // parts gives the same digest as one update.
        assertEquals( "57EDF4A22BE3C955AC49DA2E2107B67A", md5( digits.substring( 0, 37 ), digits.substring( 37 ) ) );
    }

    @Test
    public void heapSortOrdersIgnoringCase()
    {
        String[] names = { "banana", "Cherry", "apple", "Apricot", "date" };
        int[] ids = HeapSort.indexSort( names );
        // indexSort returns positions in case-insensitive order (apple 2, Apricot 3, banana 0,
        // Cherry 1, date 4) and leaves the array untouched; sortStrings then sorts it in place.
        assertArrayEquals( new int[] { 2, 3, 0, 1, 4 }, ids );
        assertEquals( "banana", names[0] );
        HeapSort.sortStrings( names );
        assertArrayEquals( new String[] { "apple", "Apricot", "banana", "Cherry", "date" }, names );
    }

    @Test
    public void tokenizeSplitsOnTheWholeDelimiterOnlyWhenParsingManually()
    {
        // Parsing manually splits on the whole ";;": "a;;;;b;c" gives a, an empty token, and
        // "b;c". Otherwise each ';' separates and empty tokens are dropped.
        assertEquals( Arrays.asList( "a", "", "b;c" ), UDownloadHTTP.tokenize( "a;;;;b;c", ";;", true ) );
        assertEquals( Arrays.asList( "a", "b", "c" ), UDownloadHTTP.tokenize( "a;;;;b;c", ";;", false ) );
    }

    @Test
    public void formatSizeGivesKilobytesThenMegabytes()
    {
        Frame frame = new Frame();
        ProgressDialog dialog = new ProgressDialog( frame );
        // Sizes under a kilobyte still show as 1KB, 10240 bytes show as 10KB, and 1572864 bytes
        // show as 1.5MB.
        assertEquals( "1KB", dialog.formatSize( 100 ) );
        assertEquals( "10KB", dialog.formatSize( 10 * 1024 ) );
        assertEquals( "1.5MB", dialog.formatSize( 3 * 1024 * 1024 / 2 ) );
        frame.dispose();
    }

    @Test
    public void aLocalNameOutsideTheFolderIsRefused() throws Exception
    {
        serve( "/x", 10 );
        UDownloadHTTP applet = open( new UDownloadHTTP(), into( "URLS=" + server.url( "/x" ), "LocalFileNames=../x", "errorurl=http://page.example/error" ) );
        applet.startDownload();
        waitFor( () -> shown.size() == 1 );
        // A name that climbs out with ".." ends the run with status 3, and nothing is written in
        // the parent folder.
        assertEquals( "http://page.example/error?status=3", shown.get( 0 ) );
        assertFalse( new File( dir.getParentFile(), "x" ).exists() );
    }

    @Test
    public void stoppingTheAppletCancelsTheDownload() throws Exception
    {
        byte[] big = serve( "/stopped.bin", 400000 );
        UDownloadHTTP applet = downloadSlowly( "URLS=" + server.url( "/stopped.bin" ) );
        applet.stop();
        // Stopping the applet cancels the transfer mid-file, giving status 2 and leaving the file
        // short of its full length.
        waitFor( () -> applet.statusCodes[0] == 2 );
        assertTrue( new File( dir, "stopped.bin" ).length() < big.length );

        // a stop request lets the current file finish and starts no other
        byte[] one = serve( "/one.bin", 100000 );
        serve( "/two.bin", 10 );
        UDownloadHTTP two = downloadSlowly( "URLS=" + server.url( "/one.bin" ) + "," + server.url( "/two.bin" ) );
        // Stopping the task, rather than the applet, lets one.bin finish (status 1) while two.bin
        // is never started (status 0).
        two.downloadTask.stop();
        finished( two );
        assertArrayEquals( one, read( "one.bin" ) );
        assertFalse( new File( dir, "two.bin" ).exists() );
        assertArrayEquals( new int[] { 1, 0 }, two.statusCodes );
    }

    @Test
    public void aTransferErrorWithoutAMessageEndsTheTaskAsFailed()
    {
        InputStream failing = new InputStream()
        {
            public int read() throws IOException
            {
                throw new IOException();
            }
        };
        // The stream throws an IOException with no message on its first read, and the task must
        // still end as finished, failed, and with its observers notified.
        DownloadTask task = new DownloadTask( "x", 10, 0, new BufferedInputStream( failing ), new BufferedOutputStream( new ByteArrayOutputStream() ) );
        final boolean[] told = { false };
        task.addObserver( ( o, arg ) -> told[0] = true );
        task.run();
        assertTrue( task.isFinished() && task.isFailed() && told[0] );
    }

    @Test
    public void theFileListSelectsNamesAndTakesKeysWithNothingSelected()
    {
        FileListPanel list = new FileListPanel();
        ScrollPanel scroll = new ScrollPanel();
        scroll.addComponent( list );
        list.setScrollPane( scroll );
        // Each item is a ';'-separated string; getItemName returns only the name, without the
        // leading '|' or the fields after it.
        list.setItems( new Vector<String>( Arrays.asList( "/;0;-", "|a+b.txt;10;-", "|c.txt;10;-" ) ) );
        assertEquals( "a+b.txt", list.getItemName( 1 ) );
        // Pressing Shift sets the flag that the list uses for range selection.
        list.keyPressed( new KeyEvent( list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED ) );
        assertTrue( list.shiftPressed );
        list.selectIndex( 0 );
        list.selectAll();
        assertEquals( Arrays.asList( "/", "a+b.txt", "c.txt" ), list.getSelectedNames() );
        // After select-all, a Down key press leaves just the last name, c.txt, selected.
        list.keyPressed( new KeyEvent( list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED ) );
        assertEquals( Arrays.asList( "c.txt" ), list.getSelectedNames() );
    }

    @Test
    public void anExtensionFilterMatchesTheNamesExtension()
    {
        ExtensionFilter filter = new ExtensionFilter( "Text" );
        filter.addExtension( "txt" );
        // The extension is matched without regard to case; a name with no extension matches only
        // once "*" is added.
        assertTrue( filter.matches( "Notes.TXT" ) );
        assertFalse( filter.matches( "README" ) );
        filter.addExtension( "*" );
        assertTrue( filter.matches( "README" ) );
    }
}
