// Stand-in for the browser page that embeds the applet, with the page's script:
// the Java plug-in (IcedTea-Web here) runs the applet but has no page script to call
// UDownloadHTTPPlugin.download(). It puts the applet in a window, answers its parameters,
// prints what the browser would open or show, and calls the method named by script=NAME.
//
//   java -cp target/classes page.BrowserPage APPLETCLASS [NAME=VALUE ...] [script=METHOD]
package page;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BrowserPage implements AppletStub, AppletContext
{
    // the browser takes parameter names in any case
    protected final Map<String, String> parameters = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );
    protected Applet applet;
    protected Frame frame;

    /** Takes the applet's parameters as NAME=VALUE. */
    public BrowserPage( String... parameters )
    {
        for ( String parameter : parameters )
        {
            int eq = parameter.indexOf( '=' );
            this.parameters.put( parameter.substring( 0, eq ), parameter.substring( eq + 1 ) );
        }
    }

    public static void main( String[] args ) throws Exception
    {
        BrowserPage page = new BrowserPage( Arrays.copyOfRange( args, 1, args.length ) );
        page.open( ( Applet )Class.forName( args[0] ).getDeclaredConstructor().newInstance() );
        String script = page.getParameter( "script" );
        if ( script != null )
        {
            page.applet.getClass().getMethod( script ).invoke( page.applet );
        }
    }

    /** Puts the applet in a window, then calls init() and start() as the browser does. */
    public Applet open( Applet applet )
    {
        this.applet = applet;
        frame = new Frame( applet.getClass().getName() );
        frame.add( applet );
        frame.setSize( 420, 120 );
        applet.setStub( this );
        frame.setVisible( true );
        applet.init();
        applet.start();
        frame.validate();
        return applet;
    }

    public String getParameter( String name )
    {
        return parameters.get( name );
    }

    public URL getCodeBase()
    {
        try
        {
            return new File( "" ).getAbsoluteFile().toURI().toURL();
        } catch ( MalformedURLException e )
        {
            throw new IllegalStateException( e );
        }
    }

    public URL getDocumentBase()
    {
        return getCodeBase();
    }

    public boolean isActive()
    {
        return true;
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize( int width, int height )
    {
        frame.setSize( width, height );
    }

    public void showDocument( URL url )
    {
        showDocument( url, "_self" );
    }

    public void showDocument( URL url, String target )
    {
        System.out.println( "showDocument: " + url + " (" + target + ")" );
    }

    public void showStatus( String status )
    {
        System.out.println( "showStatus: " + status );
    }

    public Image getImage( URL url )
    {
        return Toolkit.getDefaultToolkit().getImage( url );
    }

    public AudioClip getAudioClip( URL url )
    {
        return null;
    }

    public Applet getApplet( String name )
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.enumeration( Collections.singleton( applet ) );
    }

    public void setStream( String key, InputStream stream )
    {
    }

    public InputStream getStream( String key )
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return Collections.<String>emptyList().iterator();
    }
}
