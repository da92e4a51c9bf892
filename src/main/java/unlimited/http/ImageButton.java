/*
 * Draws a text label, optionally with an icon scaled into a WIDTH by HEIGHT box on its left and a
 * subtitle line below, shifted right by depth times indentStep pixels. For path-like text, only
 * the part after the last backslash, or failing that the last slash, is measured and drawn, and a
 * trailing separator is set aside while the start is found. Mouse presses are counted: a first
 * press fires an ItemEvent, and a second press within doubleClickSeconds fires an ActionEvent.
 * Listeners are chained with AWTEventMulticaster. Selecting the button swaps it to white text on
 * dark blue.
 */
package unlimited.http;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

/**
<p>A clickable component showing a text with an optional image and
subtitle. A single click fires an item event, a double click fires an
action event.</p>
*/
class ImageButton extends BufferedPanel implements
                                        MouseListener,
                                        ItemSelectable
{
    /**
     * Cleared by invalidate and not otherwise read in this class.
     */
    Image cachedImage = null;
    String text = "";
    Image image = null;
    /**
     * Passed as the id argument of each ItemEvent this button fires, with the button itself as the
     * item.
     */
    int index = 0;
    transient ActionListener actionListener;
    transient ItemListener itemListener;
    boolean newEventsOnly = false;
    boolean selected = false;
    /**
     * Press count since the last reset; it returns to 0 after a double press or after a gap longer
     * than doubleClickSeconds.
     */
    int clickCount = 0;
    long lastClickTime = 0;
    double doubleClickSeconds = 0.5;
    /**
     * Icon box size in pixels; WIDTH is also the text's left offset when there is an icon, and
     * getPreferredSize may lower HEIGHT.
     */
    int HEIGHT = 16;
    int WIDTH = 19;
    /**
     * Last size computed by computeScaledSize, and -1 until it first runs.
     */
    int width = -1;
    int height = -1;
    final static int ALIGN_LEFT = 0;
    final static int ALIGN_RIGHT = 1;
    int alignment = ALIGN_LEFT;
    String subtitle = "";
    private boolean bordered = false;
    /**
     * Nesting level; multiplied by indentStep to get the left indent, so depth 2 gives 20 pixels.
     */
    int depth = 0;
    int indentStep = 10;
    /**
       Constructs an ImageButton based on a set of parameters
    */
    public ImageButton(String text, Image image,
                       int buttonWidth, int buttonHeight) {
        WIDTH = buttonWidth;
        HEIGHT = buttonHeight;
        this.text = text;
        this.image = image;
        addMouseListener(this);
    }

    public ImageButton(String text, Image image,
                       int buttonWidth, int buttonHeight,
                       String subtitle) {
        WIDTH = buttonWidth;
        HEIGHT = buttonHeight;
        this.text = text;
        this.image = image;
        this.subtitle = subtitle;
        addMouseListener(this);
    }

    public ImageButton(String text, String subtitle) {
        this.text = text;
        this.subtitle = subtitle;
        image = null;
        addMouseListener(this);
    }

    public ImageButton () {
        text = "";
        image = null;
        addMouseListener(this);
    }

    public ImageButton(String text) {
        this.text = text;
        image = null;
        addMouseListener(this);
    }

    public ImageButton(String text, boolean bordered) {
        this.bordered = bordered;
        this.text = text;
        image = null;
        addMouseListener(this);
    }

    public ImageButton(String text, Image image) {
        this.text = text;
        this.image = image;
        addMouseListener(this);
    }

    public String getText() { return text; }

    /**
       event handler for multicasting action listeners
    */
    public synchronized void addActionListener(ActionListener l) {
        // The multicaster returns l alone when no listener was registered yet, and otherwise
        // chains it with the existing ones.
        actionListener = AWTEventMulticaster.add(actionListener, l);
        newEventsOnly = true;
    }

    /**
       fires action events...
    */
    protected void fireAction(ActionEvent e) {
        if(actionListener != null)
            actionListener.actionPerformed(e);
    }

    public synchronized void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
        newEventsOnly = true;
    }

    public synchronized void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }

    public Dimension getPreferredSize() {
        Dimension d;
        Font f = getFont();
        if( image != null && f != null) {
            d = computeScaledSize();
            // This permanently lowers HEIGHT to the icon height plus 10, so with HEIGHT 40 and a
            // 16-pixel icon it becomes 26, which also affects later scaling.
            if (d.height < HEIGHT - 10)
                HEIGHT = d.height + 10;
            FontMetrics fm = getFontMetrics(getFont());
            int hh=0;
            // With a subtitle, room is left for two text lines plus 6 pixels; otherwise for one
            // line plus 2.
            if (!subtitle.equals(""))
                hh = 2*fm.getHeight() + 6;
            else
                hh = fm.getHeight()+2;
            int newHeight = Math.max(HEIGHT,hh);
            String tail = "";
            // For "docs/img/", the tail "/" is removed, the last slash gives startIndex 5, and
            // after the tail is restored the measured text is "img/".
            if (text.endsWith("/") || text.endsWith("\\")) {
                tail = text.substring(text.length()-1,text.length());
                text = text.substring(0,text.length()-1);
            }
            // A backslash takes priority over a slash; lastIndexOf returns -1 when none is found,
            // so adding 1 gives 0, meaning the whole text.
            int startIndex = text.lastIndexOf("\\") + 1;
            if (startIndex == 0)
                startIndex = text.lastIndexOf("/") + 1;
            if (startIndex == -1)
                startIndex = 0;
            text+=tail;
            // The width is the icon box, plus the shortened text, plus 4 pixels of padding, with
            // the indent added after.
            int hw= WIDTH + fm.stringWidth(text.substring(startIndex,text.length())) + 4;
            return new Dimension(hw + totalIndent(),newHeight);
        }
        else if( image == null && f != null) {
            FontMetrics fm = getFontMetrics(getFont());
            int hh=0;
            if (!subtitle.equals(""))
                hh = 2*fm.getHeight() + 6;
            else
                hh = fm.getHeight()+2;
            int newHeight = Math.max(HEIGHT,hh);

            // Without an icon, the full text is measured, not just its last path segment.
            int hw = fm.stringWidth(text) + 6;
            d = new Dimension(hw + totalIndent(),newHeight);
        }
        else {
            // With no font set yet, text cannot be measured, so the fixed minimum of 18 by 15 is
            // used.
            d = getMinimumSize();
        }
        return d;
    }

    public Dimension getMinimumSize() {
        return new Dimension(18,15);
    }

    /**
     * Returns an empty array whether or not the button is selected.
     */
    public Object[] getSelectedObjects() {
        return new Object[0];
    }

    /**
       fires item events...
    */
    protected void fireItemEvent(ItemEvent e) {
        if(itemListener != null)
            itemListener.itemStateChanged(e);
    }

    /**
       set the item number
    */
    public void setIndex (int i){
        index = i;
    }

    /**
       return the item number
    */
    public int getIndex (){
        return index;
    }

    /**
       change the text in the button
    */
    public void setText (String s){
        text = s;
        repaint();
    }

    /**
       return the related image
    */
    public Image getImage (){
        return image;
    }

    /**
       change the image
    */
    public void setImage (Image i) {
        image = i;
    }

    public void setAlignment(int i) {
        alignment = i;
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * The focus request comes first so the button takes focus on any press, even one that fires no
     * event.
     */
    public void mousePressed(MouseEvent e) {
        requestFocus();
        // For example, a press at 0 ms fires an item event, a press at 300 ms fires an action
        // event and resets the count, and a press 1 s later counts as a first press again.
        if (clickCount>0) {
            if (((double)(new Date().getTime()) - (double)lastClickTime)/
                   1000 > doubleClickSeconds)
            clickCount=0;
        }
        lastClickTime=new Date().getTime();
        clickCount++;

        // A press whose modifiers are exactly META_MASK still counts and updates lastClickTime,
        // but it fires neither event.
        if (clickCount == 1 && e.getModifiers() != MouseEvent.META_MASK ){
            //Don't fire an action if the pop up menu trigger was hit (for context menu)
            fireItemEvent(new ItemEvent(
                              this,
                              index, // item number
                              this,
                              ItemEvent.SELECTED)
                         );
        } else if (clickCount >= 2 && e.getModifiers() != MouseEvent.META_MASK ){
            //Don't fire an action if the pop up menu trigger was hit (for context menu)
            clickCount = 0;
            fireAction(new ActionEvent(this,0,""));
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public boolean isSelected() {
        return selected;
    }

    /**
       Selects or deselects the button and changes its colours accordingly.
    */
    public void setSelected(boolean select) {
        // The new colours take effect through the repaint at the end.
        this.selected = select;
        if(select) {
            setBackground(new Color(0,0,100));
            setForeground(Color.white);
        } else {
            setBackground(Color.white);
            setForeground(Color.black);
        }
        repaint();
    }

    /**
       Invalidates the button and drops the cached image.
    */
    public void invalidate() {
        // Dropping the cached image here means any later drawing cannot reuse a copy sized for the
        // old layout.
        super.invalidate();
        cachedImage = null;
    }

    /**
       Horizontal indent in pixels for the current depth.
    */
    int totalIndent() {
        return depth * indentStep;
    }

    /**
     * Draws the background, the scaled image and the text.
     */
    public void paint(Graphics g) {
        g.setColor(getBackground());
        FontMetrics fm = getFontMetrics(g.getFont());
        int widthNeeded = getPreferredSize().height;
        g.fillRect(0,0,getSize().width,getSize().height);
        if (image != null) {
            Dimension d = computeScaledSize();
            // The icon is centred horizontally within the WIDTH box after the indent, and its
            // bottom edge sits on the component's bottom edge.
            g.drawImage(image,WIDTH/2-d.width/2 + totalIndent() ,
                        getSize().height - d.height,d.width,d.height,this);
        }

        g.setColor(getForeground());

        // Grab off trailing slashes so folders display without them

        String tail = "";
        // len is the end of the drawn substring and is reduced when a trailing separator is set
        // aside, so "docs/img/" is drawn as "img".
        int len = text.length();
        if (text.endsWith("/") || text.endsWith("\\")) {
            tail = text.substring(text.length()-1,text.length());
            text = text.substring(0,text.length()-1);
            len--;
        }
        int startIndex=-1;
        if (text.lastIndexOf("\\") != -1)
            startIndex = text.lastIndexOf("\\") + 1;
        else if (text.lastIndexOf("/") != -1)
            startIndex = text.lastIndexOf("/") + 1;
        else
            startIndex = 0;

        // Add tail back on so button text stays unchanged
        text+=tail;

        // The title's baseline sits at the vertical middle and the subtitle one font height below
        // it; right alignment shifts the title right by the difference between the actual width
        // and the preferred width.
        if (! (subtitle.equals(""))) {
            if (alignment == ALIGN_LEFT)
                g.drawString(text.substring(startIndex,len),
                             WIDTH + 2 + totalIndent(),getSize().height/2);
            else if (alignment == ALIGN_RIGHT)
                g.drawString(text.substring(startIndex,len),
                             totalIndent() + getSize().width - getPreferredSize().width,
                             getSize().height/2);
            g.drawString(subtitle,WIDTH+2+totalIndent(),getSize().height/2+fm.getHeight());
        } else if(image != null) {
            // Here the baseline is placed so a single line appears roughly centred vertically,
            // starting just after the icon box.
            g.drawString(text.substring(startIndex,len),
                         totalIndent() + WIDTH + 2,
                         getSize().height/2 + fm.getHeight()/2-1 );
        } else {
            // Without an icon, the text starts 3 pixels after the indent rather than after the
            // WIDTH box.
            g.drawString(text.substring(startIndex,len),totalIndent() + 3,
                         getSize().height/2 + fm.getHeight()/2-1 );
        }

        if(bordered) {
            g.setColor(Color.black);
            // The rectangle is drawn one pixel inside the size so its right and bottom edges stay
            // visible.
            g.drawRect(0,0,getSize().width-1,getSize().height-1);
        }

    }

    public void update(Graphics g) {
        // paint already fills the whole area with the background colour, so the clearing step that
        // the default update performs is skipped.
        paint(g);
    }

    /**
     * Shrinks the image to fit the WIDTH by HEIGHT box while keeping its aspect ratio, using
     * whichever side's ratio is smaller; for a 19 by 16 box and a 38 by 20 image, the ratios are
     * 0.5 and 0.8, giving 19 by 10. Images that already fit are returned at their own size and are
     * not enlarged.
     */
    private Dimension computeScaledSize() {
        if ( image.getWidth(this) > WIDTH || image.getHeight(this) > HEIGHT) {
            if ((double)WIDTH/image.getWidth(this) <= (double)HEIGHT/image.getHeight(this)) {
                // Keep same ratio
                width = WIDTH;
                height = (int)(((double)WIDTH/(double)image.getWidth(this))*
                               image.getHeight(this));
            } else {
                height = HEIGHT;
                width = (int)(((double)HEIGHT/(double)image.getHeight(this))*
                              image.getWidth(this));
            }
        }
        else {
            width = image.getWidth(this);
            height = image.getHeight(this);
        }
        return new Dimension(width,height);
    }

    /**
     * Sets whether a border is drawn around the button.
     */
    public void setBordered(boolean flag) {
        bordered = flag;
    }

    public boolean isBordered() {
        return bordered;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * The indent is not applied until the next layout or paint, because nothing is repainted or
     * invalidated here.
     */
    public void setDepth(int i) {
        depth = i;
    }
}
