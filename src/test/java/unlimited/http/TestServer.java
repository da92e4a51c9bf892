/*
 * Serves in-memory byte arrays over HTTP on the loopback interface for the applet tests. Tests
 * publish content in files and change the volatile settings while handler threads read them. Each
 * request is logged with its method, path and any Range header used; a path can be guarded with
 * Basic authentication. GET bodies are sent in 4096-byte chunks with an optional sleep between
 * them, which lets tests catch a download part-way through.
 */
package unlimited.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** A web server on 127.0.0.1 that serves the files it is given, for the tests. */
class TestServer
{
    /**
     * A fixed modification time, so every response for a file carries the same Last-Modified date
     * across a cancel and a resume.
     */
    static final long MODIFIED = 1700000000000L;
    /**
     * A concurrent map, because the test thread adds files while handler threads read them.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Entries look like "GET /a.bin" or, with a range, "GET /big.bin bytes=N-".
     */
    final List<String> requests = Collections.synchronizedList( new ArrayList<String>() );
    volatile String securedPath;
    volatile String authorization;
    /**
     * Sleep applied after each 4096-byte chunk; 0 still calls Thread.sleep(0).
     */
    volatile int delayMillis;
    /**
     * When set, the Range header is treated as absent: the full body goes out with a 200, and the
     * log shows no range.
     */
    volatile boolean ignoreRange;
    private final HttpServer server;

    TestServer() throws IOException
    {
        // Port 0 lets the system pick a free port, which url() then reads back.
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
        server.createContext( "/", this::handle );
        // A cached pool, so a slow transfer does not hold up other requests.
        server.setExecutor( Executors.newCachedThreadPool() );
        server.start();
    }

    String url( String path )
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop()
    {
        server.stop( 0 );
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst( "Range" );
        requests.add( exchange.getRequestMethod() + " " + path + ( range == null ? "" : " " + range ) );
        try
        {
            if ( path.equals( securedPath ) )
            {
                // The header of every request to the guarded path is recorded, including null, and
                // a request without one is refused.
                authorization = exchange.getRequestHeaders().getFirst( "Authorization" );
                if ( authorization == null )
                {
                    exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"test\"" );
                    exchange.sendResponseHeaders( 401, -1 );
                    return;
                }
            }
            byte[] body = files.get( path );
            if ( body == null )
            {
                exchange.sendResponseHeaders( 404, -1 );
                return;
            }
            // Only the start of "bytes=N-" is read and the end is ignored: "bytes=1000-1999" is
            // still served from 1000 to the end of the file.
            int from = range == null ? 0 : Integer.parseInt( range.substring( "bytes=".length(), range.indexOf( '-' ) ) );
            exchange.getResponseHeaders().set( "Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format( Instant.ofEpochMilli( MODIFIED ).atOffset( ZoneOffset.UTC ) ) );
            if ( range != null )
            {
                exchange.getResponseHeaders().set( "Content-Range", "bytes " + from + "-" + ( body.length - 1 ) + "/" + body.length );
            }
            if ( exchange.getRequestMethod().equals( "HEAD" ) )
            {
                // A HEAD reply gives the remaining length in the header and a length of -1, which
                // means no body is sent.
                exchange.getResponseHeaders().set( "Content-Length", "" + ( body.length - from ) );
                exchange.sendResponseHeaders( 200, -1 );
                return;
            }
            // A request with a range gets a 206 and a Content-Range header; the body is
            // body.length - from bytes.
            exchange.sendResponseHeaders( range == null ? 200 : 206, body.length - from );
            OutputStream out = exchange.getResponseBody();
            // For example, 10000 bytes from 0 go out as 4096, 4096 and 1808, each flushed before
            // the delay.
            for ( int i = from; i < body.length; i += 4096 )
            {
                out.write( body, i, Math.min( 4096, body.length - i ) );
                out.flush();
                Thread.sleep( delayMillis );
            }
        } catch ( IOException | InterruptedException e )
        {
            // the applet went away mid-file
        } finally
        {
            // Closed on every path, including 401, 404, HEAD and an aborted transfer.
            exchange.close();
        }
    }
}
