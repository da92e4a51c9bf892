package unlimited.http;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;
import java.util.Vector;

class FileListPanel extends Panel implements ItemListener, KeyListener, ActionListener, MouseListener,
                                             MouseMotionListener, ItemSelectable
{
  int itemsPerColumn=512;
  Vector items=null,primaryItems=null,sizeItems=null,dateItems=null;
  Image parentIcon,driveIcon=null,computerIcon=null,homeIcon=null;
  Image desktopIcon=null,documentsIcon=null,folderIcon=null,floppyIcon=null,networkIcon=null, permissionsIcon=null,
        fileIcon=null,executableIcon=null,jpegIcon=null,gifIcon=null,bmpIcon=null,finderIcon=null;
  /**
   * Tracked from key events and reset on every mouse release.
   */
  boolean shiftPressed,ctrlPressed;
  /**
   * -1 means no current item. Otherwise this is the last clicked or keyed item, and it is also the
   * Shift anchor.
   */
  int selectedIndex=-1;
  /**
   * Used to recognise network entries, to split drive and network paths, and to detect folders in
   * the popup menu. It must match the separator used in the entries.
   */
  String separator="\\";

  transient ActionListener actionListener;
  transient ItemListener itemListener;
  transient KeyListener keyListener=null;
  transient MouseListener mouseListener=null;
  transient MouseMotionListener mouseMotionListener=null;
  boolean newEventsOnly=false;
  boolean multiFileEnabled=true;
  ScrollPanel scrollPane=null;
  boolean rightClickMenu=false;
  boolean deleteKeyEnabled=false;
  boolean openWithEnabled=false;
  boolean showChmod=false;
  boolean uploadMode=false;
  boolean showDetails=false;
  boolean canDelete=true;
  boolean renameEnabled=true;
  boolean chmodEnabled=true;
  boolean transferEnabled=true;
  Label nameLabel=null,sizeLabel=null,dateLabel=null;
  private boolean fileOpenable;
  private boolean dragging;
  private Point lastPoint;
  private boolean dropEnabled=true;
  private PopupMenu popupMenu=null;

  SelectionList selection=new SelectionList();

  /**
   * Constructor for the FileListPanel object
   */
  public FileListPanel()
  {
    setBackground(Color.white);
    // This call goes through the override below, so the panel's own key events reach keyPressed
    // and keyReleased here. A later external addKeyListener replaces that routing.
    addKeyListener(this);
    setLayout(new VerticalLayout(1));
  }//constructor

  /**
   * Constructor for the FileListPanel object
   *
   * @param path
   */
  public FileListPanel(Vector path)
  {
    // The given vector is only stored, and no buttons are built until setItems is called.
    this();
    items=path;
  }//constructor

  /**
   * Sets the scrollPane attribute of the FileListPanel object
   *
   * @param s
   */
  public void setScrollPane(ScrollPanel s)
  {scrollPane=s;}
  /**
   * Sets the rightClickMenu attribute of the FileListPanel object
   *
   * @param s
   */
  public void setRightClickMenu(boolean s)
  {rightClickMenu=s;}
  /**
   * Sets the deleteKeyEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setDeleteKeyEnabled(boolean s)
  {deleteKeyEnabled=s;}
  /**
   * Sets the openWithEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setOpenWithEnabled(boolean s)
  {openWithEnabled=s;}
  /**
   * Sets the uploadMode attribute of the FileListPanel object
   *
   * @param s
   */
  public void setUploadMode(boolean s)
  {uploadMode=s;}
  /**
   * Sets the showChmod attribute of the FileListPanel object
   *
   * @param s
   */
  public void setShowChmod(boolean s)
  {showChmod=s;}
  /**
   * Sets the separator attribute of the FileListPanel object
   *
   * @param s
   */
  public void setSeparator(String s)
  {separator=s;}
  /**
   * Sets the multiSelectEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setMultiSelectEnabled(boolean s)
  {multiFileEnabled=s;}
  /**
   * Sets the folderIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setFolderIcon(Image s)
  {folderIcon=s;}
  /**
   * Sets the desktopIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setDesktopIcon(Image s)
  {desktopIcon=s;}
  /**
   * Sets the documentsIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setDocumentsIcon(Image s)
  {documentsIcon=s;}
  /**
   * Sets the floppyIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setFloppyIcon(Image s)
  {floppyIcon=s;}
  /**
   * Sets the finderIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setFinderIcon(Image s)
  {finderIcon=s;}
  /**
   * Sets the homeIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setHomeIcon(Image s)
  {homeIcon=s;}
  /**
   * Sets the networkIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setNetworkIcon(Image s)
  {networkIcon=s;}
  /**
   * Sets the permissionsIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setPermissionsIcon(Image s)
  {permissionsIcon=s;}
  /**
   * Sets the fileIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setFileIcon(Image s)
  {fileIcon=s;}
  /**
   * Sets the executableIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setExecutableIcon(Image s)
  {executableIcon=s;}
  /**
   * Sets the jpegIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setJpegIcon(Image s)
  {jpegIcon=s;}
  /**
   * Sets the gifIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setGifIcon(Image s)
  {gifIcon=s;}
  /**
   * Sets the bmpIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setBmpIcon(Image s)
  {bmpIcon=s;}

  /**
   * Root entries, whose names start with "+", are expected at the top of the list, and this
   * selects the last of them. At least one must exist, because selectIndex(-1) would throw.
   */
  public void selectLastRootItem()
  {
    int count=0;
    for (int i=0;i<items.size();i++)
    {
      String s=items.elementAt(i).toString();
      if (s.startsWith("+"))
      {
        count++;
      }
      else
        break;
    }
    selectIndex(count-1);
    requestFocus();
  }//selectLastRootItem

  /**
   * Sets the items attribute of the FileListPanel object
   *
   * @param s
   */
  public void setItems(Vector s)
  {
    items=s;
    primaryItems=new Vector();
    sizeItems=new Vector();
    dateItems=new Vector();
    // The panel stays hidden while its children are replaced and is shown again once the scroll
    // pane has been reset.
    setVisible(false);
    removeAll();
    // Old indices refer to the previous list, so the selection is dropped rather than carried
    // over.
    selection.clear();
    selectedIndex=-1;
    int j=0;
    if (showDetails)
    {
      nameLabel=new Label("Filename",Label.CENTER);
      nameLabel.setBackground(new Color(230,230,230));
      nameLabel.addMouseListener(this);
      sizeLabel=new Label("Size",Label.CENTER);
      sizeLabel.setBackground(new Color(230,230,230));
      sizeLabel.addMouseListener(this);
      dateLabel=new Label("Date",Label.CENTER);
      dateLabel.setBackground(new Color(230,230,230));
      dateLabel.addMouseListener(this);
    }//if
    while (j<s.size())
    {

      Panel column=new Panel(new VerticalLayout(1));
      Panel column2=new Panel(new VerticalLayout(1));
      Panel column3=new Panel(new VerticalLayout(1));
      Panel wholePanel=null;
      if (showDetails)
      {
        wholePanel=new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
        wholePanel.add(column);
        wholePanel.add(column2);
        wholePanel.add(column3);
        // Header labels go only into the first block, so when there are more than itemsPerColumn
        // entries the later blocks have no header.
        if (j==0)
        {
          column.add(nameLabel);
          column2.add(sizeLabel);
          column3.add(dateLabel);
        }//if
      }//if
      else
      {
        wholePanel=new Panel(new VerticalLayout(1));
        wholePanel.add(column);
      }//else
      add(wholePanel);

      int i=0;
      // Entries are laid out in blocks of itemsPerColumn rows. j keeps counting across blocks,
      // while i restarts at zero for each block.
      for (;i<itemsPerColumn&&j<s.size();j++,i++)
      {
        String item=(String)s.elementAt(j);
        // Each entry needs at least three ";"-separated tokens: name, size and date. With fewer,
        // nextToken throws and the rebuild stops with the panel still hidden.
        StringTokenizer st2=new StringTokenizer(item,";");
        String filename=st2.nextToken();
        String size=st2.nextToken();
        String date=st2.nextToken();
        String rwx=null;
        boolean isDirectory=false;
        if (filename.endsWith("/")||filename.endsWith("\\"))
          isDirectory=true;
        boolean isComputer=false;
        boolean isDrive=false;
        boolean isHome=false;
        boolean isNetwork=false;
        boolean isMyDocuments=false;
        boolean isDesktop=false;
        // The "+++" test must run before "++" and "+", and it also needs the trailing separator. A
        // name like "+++x" without it falls into the drive branch and keeps one leading "+",
        // giving "+x".
        if (filename.startsWith("+++")&&filename.endsWith(separator))
        {
          isNetwork=true;
          filename=filename.substring(3,filename.length());
        }//if
        else
        if (filename.startsWith("++"))
        {
          isDrive=true;
          filename=filename.substring(2,filename.length());
        }//if
        else
        if (filename.startsWith("+HOME"))
        {
          isHome=true;
          filename=filename.substring(1,filename.length());
        }//if
        else
        if (filename.startsWith("+MYDOCS"))
        {
          isMyDocuments=true;
          filename=filename.substring(1,filename.length());
        }//if
        else
        if (filename.startsWith("+DESKTOP"))
        {
          isDesktop=true;
          filename=filename.substring(1,filename.length());
        }//if
        else
        if (filename.startsWith("+"))
        {
          isComputer=true;
          filename=filename.substring(1,filename.length());
        }

        ImageButton imageButton=null;
        if (isDesktop)
        {
          imageButton=new ImageButton("Desktop",desktopIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//if

        else if (isMyDocuments)
        {
          imageButton=new ImageButton("My Documents",documentsIcon);
          imageButton.setDepth(getPathPrefixLength(filename));

        }//if
        else if (isHome)
        {
          imageButton=new ImageButton("Home",homeIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//if
        else if (isComputer)
        {
          // On a JVM whose java.vendor mentions Apple, the computer root is shown as Finder.
          if(System.getProperty("java.vendor").indexOf("Apple")!=-1)imageButton=new ImageButton("Finder",finderIcon);
          else imageButton=new ImageButton("My Computer",computerIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//if
        else if (isDrive)
        {
          int depth=getPathPrefixLength(filename);
          // StringTokenizer treats separator as a set of delimiter characters and only the last
          // non-empty piece is kept. With a backslash separator, the entry ++C:\ shows as C:.
          StringTokenizer st=new StringTokenizer(filename,separator);
          while (st.hasMoreTokens())
          {filename=st.nextToken();}
          // Only a drive named "a:", in any case, gets the floppy icon.
          if (filename.toLowerCase().equals("a:"))
          {
            imageButton=new ImageButton(filename,floppyIcon);
          }//if
          else
          {
            imageButton=new ImageButton(filename,driveIcon);
          }//else
          imageButton.setDepth(depth);
        }//if
        else if (isNetwork)
        {
          int depth=getPathPrefixLength(filename);
          StringTokenizer st=new StringTokenizer(filename,separator);
          while (st.hasMoreTokens())
          {filename=st.nextToken();}
          imageButton=new ImageButton(filename,networkIcon);
          imageButton.setDepth(depth);
        }//if
        else if (filename.endsWith("/")||filename.endsWith("\\"))
        {
          // Folder names lose their trailing slash, and executables lose their "*" or "%" marker.
          // The image and plain-file branches below keep the full text after the last "|".
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()-1),folderIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else if (filename.endsWith("*"))
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()-1),executableIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else if (filename.endsWith("%"))
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()-1),executableIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else if (jpegIcon!=null&&(filename.toLowerCase().endsWith(".jpg")||filename.toLowerCase().endsWith(".jpeg")))
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()),jpegIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else if (gifIcon!=null&&filename.toLowerCase().endsWith(".gif"))
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()),gifIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else if (bmpIcon!=null&&filename.toLowerCase().endsWith(".bmp"))
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()),bmpIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else if
        else
        {
          imageButton=new ImageButton(filename.substring(filename.lastIndexOf("|")+1,filename.length()),fileIcon);
          imageButton.setDepth(getPathPrefixLength(filename));
        }//else
        // The button index is the entry's position in items. primaryItems, sizeItems and dateItems
        // are filled in the same order, so one index addresses all of them.
        imageButton.setIndex(j);
        imageButton.addItemListener(this);
        imageButton.addActionListener(this);
        imageButton.addKeyListener(this);
        imageButton.addMouseListener(this);
        imageButton.addMouseMotionListener(this);
        // A failed add is only logged. The button is still appended to primaryItems below, so
        // indices stay aligned with items.
        try
        {
          column.add(imageButton);
        }//try
        catch (Exception e)
        {
          System.out.println(j+" "+i);
        }//catch
        primaryItems.addElement(imageButton);

        if (showDetails)//show size,date
        {
          ImageButton sizeButton=new ImageButton(size);
          sizeButton.setIndex(j);
          sizeButton.addItemListener(this);
          sizeButton.addActionListener(this);
          sizeButton.addKeyListener(this);
          sizeButton.addMouseListener(this);
          sizeButton.setAlignment(Label.CENTER);
          column2.add(sizeButton);
          sizeItems.addElement(sizeButton);
          ImageButton dateButton=new ImageButton(date);
          dateButton.setIndex(j);
          dateButton.addItemListener(this);
          dateButton.addActionListener(this);
          dateButton.addKeyListener(this);
          dateButton.addMouseListener(this);
          dateButton.setAlignment(Label.CENTER);
          column3.add(dateButton);
          dateItems.addElement(dateButton);
        }//if
      }//for
    }
    // One scroll unit is one row: the first button's height plus one pixel. scrollPane must be set
    // before setItems is called.
    if (s.size()>0)
      scrollPane.getVAdjustable().setUnitIncrement(getItem(0).getPreferredSize().height+1);
    scrollPane.setScrollPosition(0,0);
    scrollPane.validate();
    setVisible(true);
  }//setItems

  /**
   * Gets the item attribute of the FileListPanel object
   *
   * @param i
   * @return The item value
   */
  public ImageButton getItem(int i)
  {
    return (ImageButton)primaryItems.elementAt(i);
  }//getItem

  /**
   * Gets the selectedIndex attribute of the FileListPanel object
   *
   * @return The selectedIndex value
   */
  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  /**
   * Selects the folder at the given screen position, or clears the selection for anything else
   *
   * @param position
   */
  public void activateItemAt(Point position)
  {
    try
    {
      Point myPosition=getLocationOnScreen();
      int xpos=position.x-myPosition.x;
      int ypos=position.y-myPosition.y;
      // Any failure on the way lands in the catch and clears the selection, such as an empty spot
      // or a component that is not an ImageButton.
      ImageButton b=(ImageButton)getComponentAt(xpos,ypos).getComponentAt(xpos,ypos).getComponentAt(xpos,ypos);
      int index=b.getIndex();
      String name=getItemName(index);

      // Only folders other than ".." entries are selected here. A file clears the selection
      // instead.
      if ((name.endsWith("/")||name.endsWith("\\"))&&!name.startsWith("..")) //it is a folder?
      {
        // An already-selected folder is left as it is, so the existing selection is kept.
        if (!b.isSelected())
        {
          clearSelection(); //deselect all
          selectedIndex=index;
          scrollToItem(index);
          selectIndex(index);
        }//if
      }//if
      else
      {
        scrollToItem(index);
        clearSelection();
        selectedIndex=-1;
      }
    }//try
    catch (Exception e)
    {
      clearSelection();
      selectedIndex=-1;
    }//catch
  }//activateItemAt

  /**
   * This neither clears first nor checks for duplicates. Selecting an already-selected index adds
   * it to the selection list a second time.
   */
  public void selectIndex(int i)
  {
    selectedIndex=i;
    getItem(i).setSelected(true);
    if (showDetails)
    {
      ((ImageButton)sizeItems.elementAt(i)).setSelected(true);
      ((ImageButton)dateItems.elementAt(i)).setSelected(true);
    }//if
    selection.addIndex(i);
  }//selectIndex

  /**
   * Scrolls only when the item runs past the bottom of the visible area or starts above its top.
   * In the second case, the item's top is aligned with the top edge.
   */
  public void scrollToItem(int index)
  {
    ImageButton item=getItem(index);
    int xPositionOfScrollPane=(scrollPane.getScrollPosition()).x;
    int yPositionOfScrollPane=(scrollPane.getScrollPosition()).y;
    int yPositionOfItem=(item.getLocation()).y;
    if (yPositionOfItem+item.height>yPositionOfScrollPane+scrollPane.getSize().height)
    {
      if (index==items.size()-1)
        scrollPane.setScrollPosition(xPositionOfScrollPane,yPositionOfItem-(item.getSize().height));
      else
        scrollPane.setScrollPosition(xPositionOfScrollPane,yPositionOfItem-(item.getSize().height)+1);
    }//if
    else
    if (yPositionOfItem<yPositionOfScrollPane)
    {
      scrollPane.setScrollPosition(xPositionOfScrollPane,yPositionOfItem);
    }//else if
  }//scrollToItem

  public void deselectIndex(int index)
  {
    getItem(index).setSelected(false);
    if (showDetails)
    {
      ((ImageButton)sizeItems.elementAt(index)).setSelected(false);
      ((ImageButton)dateItems.elementAt(index)).setSelected(false);
    }//if
    selection.removeIndex(index);
  }//deselectIndex

  public void selectAll()
  {
    int[] indices=new int[items.size()];
    // The last item becomes selectedIndex, so a following Shift click extends from the bottom.
    selectedIndex=items.size()-1;
    for (int i=0;i<items.size();i++)
    {
      getItem(i).setSelected(true);
      if (showDetails)
      {
        ((ImageButton)sizeItems.elementAt(i)).setSelected(true);
        ((ImageButton)dateItems.elementAt(i)).setSelected(true);
      }//if
      indices[i]=i;
    }//for
    selection.clear();
    selection.addAll(indices);
  }//selectAll

  /**
   * Selects every item from start to end inclusive
   *
   * @param start
   * @param end
   */
  public void selectRange(int start,int end)
  {
    // start must not exceed end. The range is added to the current selection, so callers clear
    // first when they want to replace it. selectedIndex ends at end.
    int[] indices=new int[end-start+1];
    selectedIndex=end;
    for (int i=start;i<=end;i++)
    {
      getItem(i).setSelected(true);
      if (showDetails)
      {
        ((ImageButton)sizeItems.elementAt(i)).setSelected(true);
        ((ImageButton)dateItems.elementAt(i)).setSelected(true);
      }//if
      indices[i-start]=i;
    }//for
    selection.addAll(indices);
  }//selectRange

  /**
   * Gets the itemName attribute of the FileListPanel object
   *
   * @param i
   * @return The itemName value
   */
  public String getItemName(int i)
  {
    // Returns the name after the last "|", or for root entries after the last "+", so "+++net\"
    // gives "net\". The trailing separator is kept so callers can still tell folders apart.
    String filename=new StringTokenizer((String)items.elementAt(i),";").nextToken();
    if (filename.indexOf("|")!=-1)
      filename=filename.substring(filename.lastIndexOf("|")+1,filename.length());
    else if (filename.startsWith("+"))
      filename=filename.substring(filename.lastIndexOf("+")+1,filename.length());
    return filename;

  }//getItemName

  /**
   * Gets the selectedNames attribute of the FileListPanel object
   *
   * @return The selectedNames value
   */
  public Vector getSelectedNames()
  {
    Vector names=new Vector();
    int[] sel=selection.toArray();
    for (int i=0;i<sel.length;i++)
    {
      names.addElement(getItemName(sel[i]));
    }
    return names;

  }//getSelectedNames

  public void clearSelection()
  {
    // toArray returns the live array. clear() below swaps in a new one, so iterating this
    // reference is unaffected.
    int[] sel=selection.toArray();
    for (int i=0;i<sel.length;i++)
    {
      getItem(sel[i]).setSelected(false);
      if (showDetails)
      {
        ((ImageButton)sizeItems.elementAt(sel[i])).setSelected(false);
        ((ImageButton)dateItems.elementAt(sel[i])).setSelected(false);
      }
    }//for

    selection.clear();
  }//clearSelection

  /**
   * Menu commands and button actions come back here and are re-fired with this panel as source and
   * id 0.
   */
  public void actionPerformed(ActionEvent s)
  {
    //pass string as command
    fireActionEvent(new ActionEvent(this,0,s.getActionCommand()));
  }//actionPerformed

  /**
   * Adds a feature to the ActionListener attribute of the FileListPanel object
   *
   * @param al
   */
  public synchronized void addActionListener(ActionListener al)
  {
    // Single-listener slot: a new listener replaces the previous one instead of being added.
    actionListener=al;
    newEventsOnly=true;
  }//addActionListener

  /**
   * Adds a feature to the MouseListener attribute of the FileListPanel object
   *
   * @param al
   */
  public synchronized void addMouseListener(MouseListener al)
  {
    // The listener is never registered on the panel itself, only on the buttons that exist now.
    // Buttons built by a later setItems do not get it, and items must be set before this call.
    mouseListener=al;
    for (int i=0;i<items.size();i++)
      getItem(i).addMouseListener(al);
  }//addMouseListener

  /**
   * Adds a feature to the MouseMotionListener attribute of the FileListPanel object
   *
   * @param al
   */
  public synchronized void addMouseMotionListener(MouseMotionListener al)
  {
    mouseMotionListener=al;
    newEventsOnly=true;
  }//addMouseMotionListener

  /**
   * Adds a feature to the ItemListener attribute of the FileListPanel object
   *
   * @param al
   */
  public synchronized void addItemListener(ItemListener al)
  {
    itemListener=al;
    newEventsOnly=true;
  }//addItemListener

  /**
   * Adds a feature to the KeyListener attribute of the FileListPanel object
   *
   * @param kl
   */
  public synchronized void addKeyListener(KeyListener kl)
  {
    // Only one listener is kept, and a new one replaces the previous. enableEvents makes
    // processKeyEvent receive key events, because nothing is registered through the superclass.
    keyListener=kl;
    newEventsOnly=true;
    enableEvents(AWTEvent.KEY_EVENT_MASK);
  }//addKeyListener

  public synchronized void removeItemListener(ItemListener al)
  {
    itemListener=null;
  }//removeItemListener


  /**
   * Gets the selectedObjects attribute of the FileListPanel object
   *
   * @return The selectedObjects value
   */
  public Object[] getSelectedObjects()
  {
    // Always returns an empty array; the selected items come from getSelectedNames or the
    // selection.
    return new Object[] { };
  }

  protected void fireActionEvent(ActionEvent fe)
  {
    if (actionListener != null)
    {
      actionListener.actionPerformed(fe);
    }
  }

  protected void fireMouseDragged(MouseEvent fe)
  {
    if (mouseMotionListener != null)
    {
      mouseMotionListener.mouseDragged(fe);
    }
  }//fireMouseDragged

  protected void fireMouseMoved(MouseEvent fe)
  {
    if (mouseMotionListener != null)
    {
      mouseMotionListener.mouseMoved(fe);
    }
  }//fireMouseMoved

  /**
   * Key events go only to the single stored listener, and KEY_TYPED is not passed on.
   */
  protected void processKeyEvent(KeyEvent fe)
  {
    if (keyListener != null)
    {
      if (fe.getID()==KeyEvent.KEY_PRESSED)
        keyListener.keyPressed(fe);
      else if (fe.getID()==KeyEvent.KEY_RELEASED)
        keyListener.keyReleased(fe);
    }
  }

  protected void fireItemEvent(ItemEvent fe)
  {
    if (itemListener != null)
    {
      itemListener.itemStateChanged(fe);
    }
  }

  /**
   * The event id carries the item index, as in the event built in mousePressed.
   */
  public void itemStateChanged(ItemEvent ie)
  {
    ImageButton b=(ImageButton)ie.getSource();
    boolean deselect=false;
    // Clicking one item of an existing multi-selection without Shift or Ctrl leaves the selection
    // unchanged. A right click or drag then acts on the whole group.
    if (getSelectedNames().size()>1&&getItem(ie.getID()).isSelected()&&!shiftPressed&&!ctrlPressed)
    {
      deselect=true;
    }//if
    if (!deselect)
    {
      if (shiftPressed&&multiFileEnabled) //multi select
      {
        // Shift uses the previous selectedIndex as the anchor, or the clicked item when nothing
        // was selected. The range is inclusive in either direction, so anchor 7 and a click on 3
        // selects 3 through 7.
        int oldIndex=selectedIndex==-1?ie.getID():selectedIndex;
        selectedIndex=ie.getID();
        clearSelection();
        if (selectedIndex>=oldIndex)
        {
          selectRange(oldIndex,selectedIndex);
        }//if
        else
        {
          selectRange(selectedIndex,oldIndex);
        }//else
      }//if
      else
      if (ctrlPressed&&multiFileEnabled) //multi select
      {
        // Ctrl toggles only the clicked item and keeps the rest of the selection.
        selectedIndex=ie.getID();
        if (!b.isSelected())
          selectIndex(selectedIndex);
        else
          deselectIndex(selectedIndex);
      }//else if
      else
      {
        clearSelection();
        selectedIndex=ie.getID();
        selectIndex(selectedIndex);
      }//else
    }

    fireItemEvent(new ItemEvent(this,selectedIndex,this,ItemEvent.SELECTED));

  }//itemStateChanged

  public void keyPressed(KeyEvent evt)
  {
    // This item is used only for its height as the scroll step. Index 0 is used when nothing is
    // selected, so the list must not be empty here.
    ImageButton selected=getItem(Math.max(selectedIndex,0));
    if (evt.getKeyCode()==KeyEvent.VK_SHIFT)
    {
      shiftPressed=true;
    }//if
    else
    if (evt.getKeyCode()==KeyEvent.VK_CONTROL||evt.getKeyCode()==KeyEvent.VK_ALT)
    {
      // Alt is treated the same as Ctrl for multi-selection.
      ctrlPressed=true;
    }//else
    else if (evt.getKeyCode()==KeyEvent.VK_ENTER)//VK_ENTER
    {
      fireActionEvent(new ActionEvent(this,0,""));
    }//else if
    else if (evt.getKeyCode()==KeyEvent.VK_DOWN)//VK_DOWN
    {
      if (scrollPane!=null)
      {
        // The step is one row plus one pixel, except at the last item, where the extra pixel is
        // left off.
        if (selectedIndex==items.size()-1)
          scrollPane.setScrollPosition(scrollPane.getScrollPosition().x,scrollPane.getScrollPosition().y+selected.getSize().height);
        else
          scrollPane.setScrollPosition(scrollPane.getScrollPosition().x,scrollPane.getScrollPosition().y+selected.getSize().height+1);
      }
      // With nothing selected, Down selects the first item. At the last item the selection stays
      // where it is.
      try
      {
        clearSelection();
        if (selectedIndex<items.size()-1)
        {
          selectedIndex++;
        }//if
        selectIndex(selectedIndex);
      }//try
      catch (Exception e)
      {}//catch
    }//if
    else
    if (evt.getKeyCode()==KeyEvent.VK_UP)//VK_UP
    {
      scrollPane.setScrollPosition(scrollPane.getScrollPosition().x,scrollPane.getScrollPosition().y-selected.getSize().height-1);
      try
      {
        // With nothing selected, Up clears the selection and then selectIndex(-1) throws. This
        // catch absorbs that, so nothing is left selected.
        clearSelection();
        if (selectedIndex>0)
        {
          selectedIndex--;
        }//if
        selectIndex(selectedIndex);
      }//try
      catch (Exception e)
      {}//catch
    }//else
    //key assisted search
    else
    if (evt.getKeyCode()>=KeyEvent.VK_A&&evt.getKeyCode()<=122)
    {

      char keyChar[]={evt.getKeyChar()};
      String charx=new String(keyChar);
      int foundIndex=-1;
      // The search starts just after the current item and wraps to the top, so pressing the same
      // letter repeatedly cycles through the matching names.
      int value=selectedIndex+1;
      boolean found=false;
      for (int i=value;i<items.size();i++)
      {
        if (getItemName(i).toLowerCase().startsWith(charx))
        {
          foundIndex=i;
          clearSelection();
          scrollToItem(foundIndex);
          selectIndex(foundIndex);
          found=true;
          break;

        }//if

      }//for
      if (!found)
      {
        // The wrapped pass runs up to and including value, so the current item is found again when
        // it is the only match.
        for (int i=0;i<=value;i++)
        {
          if (i>=items.size())
            break;
          if (getItemName(i).toLowerCase().startsWith(charx))
          {
            foundIndex=i;
            clearSelection();
            scrollToItem(foundIndex);
            selectIndex(foundIndex);
            break;

          }//if
        }//for
      }//if
    }//if



  }//keyPressed

  public void keyReleased(KeyEvent evt)
  {
    if (evt.getKeyCode()==KeyEvent.VK_SHIFT)
      shiftPressed=false;
    if (evt.getKeyCode()==KeyEvent.VK_CONTROL||evt.getKeyCode()==KeyEvent.VK_ALT)
      ctrlPressed=false;
    // Delete and Backspace act on release, and only when both deleteKeyEnabled and canDelete are
    // set. They send the same DELETE command as the popup menu.
    if ((evt.getKeyCode()==KeyEvent.VK_DELETE||evt.getKeyCode()==KeyEvent.VK_BACK_SPACE)&&deleteKeyEnabled&&canDelete)
    {
      fireActionEvent(new ActionEvent(this,0,"DELETE"));
    }//if
  }//keyReleased

  public void keyTyped(KeyEvent evt)
  {
  }//keyTyped

  /**
   * Builds and shows the context menu for the item under the mouse
   *
   * @param mouse
   */
  public void showPopupMenu(MouseEvent mouse)
  {
    final ImageButton label=(ImageButton)mouse.getSource();
    final int x=mouse.getX();
    final int y=mouse.getY();
    final int selectionCount=getSelectedNames().size();
    boolean multiSelect=false;
    if (selectionCount>1)
      multiSelect=true;
    // The menu is built for the item at selectedIndex, which mousePressed has just set. With
    // nothing selected, no menu appears.
    if (selectedIndex==-1)
      return;
    // The previous menu is detached from its old button so menus do not pile up on components.
    if (popupMenu!=null&&popupMenu.getParent()!=null)
      popupMenu.getParent().remove(popupMenu);
    final PopupMenu pumOptions=popupMenu=new PopupMenu("Options");
    label.add(pumOptions);
    String data=items.elementAt(selectedIndex).toString();
    StringTokenizer vFiles=new StringTokenizer(data,";");
    String name=vFiles.nextToken();
    //too "up" to be renamed etc
    if (!name.endsWith(".."+separator))
    {
      // Upload replaces Download in upload mode, and both need transferEnabled.
      if (uploadMode&&transferEnabled)
      {
        MenuItem miUpload=new MenuItem("Upload");
        miUpload.setActionCommand("PUT");
        miUpload.addActionListener(this);

        pumOptions.add(miUpload);
      }//if
      else
      if (transferEnabled)
      {
        MenuItem miDownload=new MenuItem("Download");
        miDownload.setActionCommand("GET");
        miDownload.addActionListener(this);
        pumOptions.add(miDownload);
      }//if
    }//if

    // Open, Open With, Explore and Rename appear only for a single selection. A name ending with
    // the separator counts as a folder.
    if (!multiSelect)
    {
      if (!name.endsWith(separator))//it is a file
      {
        if (fileOpenable)
        {
          MenuItem miOpen=new MenuItem("Open");
          miOpen.setActionCommand("OPEN");
          miOpen.addActionListener(this);
          pumOptions.add(miOpen);
          if (openWithEnabled)
          {
            MenuItem miOpenWith=new MenuItem("Open With...");
            miOpenWith.setActionCommand("OPENWITH");
            miOpenWith.addActionListener(this);
            pumOptions.add(miOpenWith);
          }//if
        }//if

      }//if
      else
      {
        MenuItem miEntry=new MenuItem("Explore");
        miEntry.setActionCommand("EXPLORE");
        miEntry.addActionListener(this);
        pumOptions.add(miEntry);
      }//else
    }//if
    if (!name.endsWith(".."+separator))
    {
      if (showChmod&&chmodEnabled)
      {
        {
          MenuItem miChmod=new MenuItem("chmod (UNIX)");
          miChmod.setActionCommand("CHMOD");
          miChmod.addActionListener(this);
          pumOptions.add(miChmod);
        }//if
      }//if


      if (canDelete)
      {
        MenuItem miDelete=new MenuItem("Delete");
        miDelete.setActionCommand("DELETE");
        miDelete.addActionListener(this);
        pumOptions.add(miDelete);
      }//if

      if (!multiSelect&&renameEnabled)
      {
        MenuItem miRename=new MenuItem("Rename");
        miRename.setActionCommand("RENAME");
        miRename.addActionListener(this);
        pumOptions.add(miRename);
      }//if
    }//if
    // The menu is shown from a separate thread, and only if the clicked button is still selected
    // when that thread runs.
    new Thread()
    {
      public void run()
      {
        if (label.isSelected())//only show while the item is still selected
          pumOptions.show(label,x,y);
      }
    }.start();

  }//showPopupMenu

  public void mouseEntered(MouseEvent s)
  {
    if (s.getSource()==nameLabel)
    {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      nameLabel.setForeground(Color.blue);
    }//if
    if (s.getSource()==sizeLabel)
    {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      sizeLabel.setForeground(Color.blue);
    }//if
    if (s.getSource()==dateLabel)
    {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      dateLabel.setForeground(Color.blue);
    }//if
  }//mouseEntered

  public void mouseExited(MouseEvent s)
  {
    if (s.getSource()==nameLabel)
    {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      nameLabel.setForeground(Color.black);
    }//if
    if (s.getSource()==sizeLabel)
    {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      sizeLabel.setForeground(Color.black);
    }//if
    if (s.getSource()==dateLabel)
    {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      dateLabel.setForeground(Color.black);
    }//if
  }//mouseExited

  public void mousePressed(MouseEvent mouse)
  {
    if (mouse.getSource()==nameLabel)
    {
      // Clicks on the three header labels only report NAME, SIZE or DATE to the action listener.
      fireActionEvent(new ActionEvent(this,mouse.getID(),"NAME"));
    }//if
    else if (mouse.getSource()==sizeLabel)
    {
      fireActionEvent(new ActionEvent(this,mouse.getID(),"SIZE"));
    }//else
    else if (mouse.getSource()==dateLabel)
    {
      fireActionEvent(new ActionEvent(this,mouse.getID(),"DATE"));
    }//else
    else
    if (rightClickMenu&&mouse.getModifiers()==MouseEvent.BUTTON3_MASK)//right click
    {
      ImageButton b=(ImageButton)mouse.getSource();
      // An item that is already selected keeps the current selection, possibly several items, for
      // the menu.
      if (!b.isSelected())//only if not already selected
      {
        itemStateChanged(new ItemEvent(b,b.getIndex(),b,ItemEvent.SELECTED));
      }//if
      showPopupMenu(mouse);

    }//if

  }//mousePressed

  public void mouseReleased(MouseEvent mouse)
  {
    // The modifier flags are cleared on every mouse release, so a key held across a click is
    // forgotten until it is pressed again.
    shiftPressed=false;
    ctrlPressed=false;
    // Only a release that follows a drag with a non-right button counts as a drop. dragging is set
    // in mouseDragged.
    if (dragging&&dropEnabled&&mouse.getModifiers()!=MouseEvent.BUTTON3_MASK) //not dnd for right click event
    {
      // The drop point is stored before the event fires so the listener can read it through
      // getLastPoint.
      setLastPoint(toScreenPoint(mouse));
      dragging=false;
      fireActionEvent(new ActionEvent(this,mouse.getID(),"DROP"));
    }//if
  }//mouseReleased

  Point toScreenPoint(MouseEvent mouse)
  {
    Point pointOnPanel=mouse.getPoint();
    Point pos=new Point(0,0);
    try
    {
      // If the source is not showing on screen, this throws and the offset stays (0,0), so the
      // result is the component-relative point.
      pos=((Component)mouse.getSource()).getLocationOnScreen();
    }//try
    catch (Exception s)
    {
    }//catch
    Point point=new Point(pointOnPanel.x+pos.x,pointOnPanel.y+pos.y);
    return point;
  }//toScreenPoint


  public void mouseMoved(MouseEvent mouse)
  {
    // The event is re-sent with this panel as source and screen coordinates, so listeners need not
    // know which button the pointer is over.
    fireMouseMoved(new MouseEvent(this,mouse.getID(),mouse.getWhen(),mouse.getModifiers(),
                                  toScreenPoint(mouse).x,toScreenPoint(mouse).y,mouse.getClickCount(),
                                  mouse.isPopupTrigger()));
  }//mouseMoved

  public void mouseDragged(MouseEvent mouse)
  {
    // Right-button drags neither set dragging nor reach the motion listener.
    if (mouse.getModifiers()!=MouseEvent.BUTTON3_MASK) //ignore right-button drags
    {
      dragging=true;
      fireMouseDragged(new MouseEvent(this,mouse.getID(),mouse.getWhen(),mouse.getModifiers(),
                                      toScreenPoint(mouse).x,toScreenPoint(mouse).y,mouse.getClickCount(),
                                      mouse.isPopupTrigger()));
    }//if
  }

  public void mouseClicked(MouseEvent mouse)
  {}

  /**
   * Sets the showDetails attribute of the FileListPanel object
   *
   * @param s
   */
  public void setShowDetails(boolean s)
  {showDetails=s;}
  /**
   * Gets the showDetails attribute of the FileListPanel object
   *
   * @return The showDetails value
   */
  public boolean getShowDetails()
  {return showDetails;}
  /**
   * Gets the chmodEnabled attribute of the FileListPanel object
   *
   * @return The chmodEnabled value
   */
  public boolean getChmodEnabled()
  {return chmodEnabled;}
  /**
   * Sets the chmodEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setChmodEnabled(boolean s)
  {chmodEnabled=s;}
  /**
   * Gets the canDelete attribute of the FileListPanel object
   *
   * @return The canDelete value
   */
  public boolean getCanDelete()
  {
    return canDelete;
  }//getCanDelete

  /**
   * Sets the canDelete attribute of the FileListPanel object
   *
   * @param s
   */
  public void setCanDelete(boolean s)
  {
    canDelete=s;
  }//setCanDelete

  /**
   * Gets the renameEnabled attribute of the FileListPanel object
   *
   * @return The renameEnabled value
   */
  public boolean getRenameEnabled()
  {
    return renameEnabled;
  }//getRenameEnabled

  /**
   * Sets the renameEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setRenameEnabled(boolean s)
  {
    renameEnabled=s;
  }//setRenameEnabled

  /**
   * Gets the transferEnabled attribute of the FileListPanel object
   *
   * @return The transferEnabled value
   */
  public boolean getTransferEnabled()
  {
    return transferEnabled;
  }//getTransferEnabled

  /**
   * Sets the transferEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setTransferEnabled(boolean s)
  {
    transferEnabled=s;
  }//setTransferEnabled

  /**
   * Sets the fileOpenable attribute of the FileListPanel object
   *
   * @param s
   */
  public void setFileOpenable(boolean s)
  {
    fileOpenable=s;
  }//setFileOpenable

  /**
   * Gets the fileOpenable attribute of the FileListPanel object
   *
   * @return The fileOpenable value
   */
  public boolean getFileOpenable()
  {
    return fileOpenable;
  }//getFileOpenable


  /**
   * Holds the selected indices in the order they were selected. Duplicates are not prevented, and
   * removeIndex drops only the first occurrence.
   */
  class SelectionList
  {
    int[] indices=new int[0];

    public void addIndex(int i)
    {
      int[] newIndices=new int[indices.length+1];
      System.arraycopy(indices,0,newIndices,0,indices.length);
      indices=newIndices;
      newIndices=null;

      indices[indices.length-1]=i;

    }//add

    public void removeIndex(int index)
    {
      int copyToIndex=-1,len=0;
      for (int pos=0;pos<indices.length;pos++)
      {
        if (indices[pos]==index)
        {
          copyToIndex=pos;
          break;
        }//if
      }//for
      if (copyToIndex!=-1)
      {
        len=indices.length-copyToIndex-1;
        // The tail is shifted left inside the current array before being copied into a shorter
        // one, so an array obtained earlier from toArray sees its contents move.
        System.arraycopy(indices,copyToIndex+1,indices,copyToIndex,len);
        int[] newIndices=new int[indices.length-1];
        System.arraycopy(indices,0,newIndices,0,newIndices.length);
        indices=newIndices;
      }//if
    }//remove

    public int size()
    {
      return indices.length;
    }//size

    public void addAll(int[] indicesToAdd)
    {
      int length=indices.length;
      int[] newIndices= new int[indices.length+indicesToAdd.length];
      System.arraycopy(indices,0,newIndices,0,indices.length);
      indices=newIndices;
      newIndices=null;
      System.arraycopy(indicesToAdd,0,indices,length,indicesToAdd.length);
    }//addAll

    public void clear()
    {
      indices=new int[0];
    }//clear

    /**
     * Returns the internal array itself, not a copy.
     */
    public int[] toArray()
    {
      return indices;
    }//toArray

  }//SelectionList

  /**
   * Sets the lastPoint attribute of the FileListPanel object
   *
   * @param p
   */
  public void setLastPoint(Point p)
  {
    lastPoint=p;
  }//setLastPoint

  /**
   * Gets the lastPoint attribute of the FileListPanel object
   *
   * @return The lastPoint value
   */
  public Point getLastPoint()
  {
    return lastPoint;
  }

  /**
   * Sets the driveIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setDriveIcon(Image s)
  {driveIcon=s;}

  /**
   * Sets the computerIcon attribute of the FileListPanel object
   *
   * @param s
   */
  public void setComputerIcon(Image s)
  {computerIcon=s;}

  /**
   * Returns the length of everything up to and including the last "|", which is used as the indent
   * depth. For "a|bc|file.txt" that is 5; a name without "|" gets 0.
   */
  int getPathPrefixLength(String s)
  {
    if (s.indexOf("|")==-1)
      return 0;
    return s.substring(0,s.lastIndexOf("|")+1).length();
  }//getPathPrefixLength

  /**
   * Gets the showChmod attribute of the FileListPanel object
   *
   * @return The showChmod value
   */
  public boolean getShowChmod()
  {
    return showChmod;
  }//getShowChmod

  /**
   * Sets the dropEnabled attribute of the FileListPanel object
   *
   * @param s
   */
  public void setDropEnabled(boolean s)
  {dropEnabled=s;}

  /**
   * Gets the dropEnabled attribute of the FileListPanel object
   *
   * @return The dropEnabled value
   */
  public boolean getDropEnabled()
  {return dropEnabled;}

}//class FileListPanel
