/*
 * Builds a non-modal AWT dialog with three centred rows: the caller's message, the found and
 * required VM build numbers, and a blue hand-cursor link. Clicking the link asks the given applet
 * context to show the upgrade page, and closing the window disposes the dialog. The constructor
 * sizes and centres the dialog but never shows it.
 */
package unlimited.http;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Tells the user that the Microsoft VM is older than the build required, with
 * a link that opens the upgrade page in the browser.
 */
class UpgradeDialog extends Dialog
{
    static final String UPGRADE_URL = "http://www.vendor.example";
    Label link = new Label( UPGRADE_URL, Label.CENTER );
    
    public UpgradeDialog( String title, String message, int currentBuild, int correctBuild, final AppletContext context )
    {
        // The null Frame leaves the dialog without an owner, and false makes it non-modal.
        super( ( Frame )null, title, false );
        setLayout( new GridLayout( 3, 1, 10, 10 ) );
        setBackground( Color.lightGray );
        
        add( new Label( message, Label.CENTER ) );
        add( new Label( "Microsoft VM build found: " + currentBuild + ", build required: " + correctBuild, Label.CENTER ) );
        add( link );
        link.setForeground( Color.blue );
        link.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        link.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                try
                {
                    // Any failure to build or open the URL is only printed, and the dialog stays
                    // open.
                    context.showDocument( new URL( UPGRADE_URL ) );
                } catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        } );
        
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent we )
            {
                dispose();
            }
        } );
        
        pack();
        // pack() must run first so getSize() is real; a 1024-wide screen and a 300-wide dialog
        // give x = 512 - 150 = 362.
        setLocation( Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getSize().width / 2, Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getSize().height / 2 );
    }
}
