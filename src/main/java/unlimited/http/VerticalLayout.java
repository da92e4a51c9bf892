/*
 * Stacks a container's visible children top to bottom, each stretched to the container's inner
 * width at its preferred height, with a fixed gap after each. The size queries take the widest
 * child and sum child heights, then add insets and gaps. Add and remove need no bookkeeping
 * because every call reads the container's current children.
 */
package unlimited.http;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class VerticalLayout implements LayoutManager
{
  private int gap = 0;

  public VerticalLayout() {
	this(0);
  }

  /**
   * A negative gap is clamped to zero.
   */
  public VerticalLayout(int gap) {
	if ( gap < 0 )
      this.gap = 0;
    else
      this.gap = gap;
  }

  public void addLayoutComponent(String name, Component comp) { }


  public void layoutContainer(Container target)
  {
	Insets insets = target.getInsets();
	int wd = target.getSize().width - insets.left - insets.right;
	int ncomponents = target.getComponentCount();

	if(ncomponents == 0)
	  return;

	Component c;
	int y = insets.top;
	int x = insets.left;

	for(int i = 0; i < ncomponents; i++)
	{
	  c = target.getComponent(i);
	  // Hidden children keep their old bounds, and y does not advance for them, so they take no
	  // space.
	  if(c.isVisible())
	  {
		Dimension d = c.getPreferredSize();
		// Every visible child gets the same width, whatever its preferred width.
		c.setBounds( x, y, wd, d.height);
		y += d.height + gap;
	  }
	}
  }

  public Dimension minimumLayoutSize(Container target)
  {
	Insets insets = target.getInsets();
	int wd = 0;
	int ht = 0;
	int ncomponents = target.getComponentCount();
	for(int i = 0; i < ncomponents; i++)
	{
	  Component c = target.getComponent(i);
	  if(c.isVisible())
	  {
		Dimension d = c.getMinimumSize();
		wd = Math.max(wd, d.width);
		ht += d.height;
	  }
	}

	// The gap is counted for every child, visible or not, so three children with gap 5 add 15.
	return new Dimension( wd + insets.left + insets.right,
						  ht + insets.top + insets.bottom + gap*ncomponents);
  }

  public Dimension preferredLayoutSize(Container target)
  {
	Insets insets = target.getInsets();
	int wd = 0;
	int ht = 0;
	int ncomponents = target.getComponentCount();
	for(int i = 0; i < ncomponents; i++)
	{
	  Component c = target.getComponent(i);
	  if(c.isVisible())
	  {
		Dimension d = c.getPreferredSize();
		wd = Math.max(wd, d.width);
		ht += d.height;
	  }
	}

	return new Dimension( wd + insets.left + insets.right,
						  ht + insets.top + insets.bottom + gap*ncomponents);
  }

  public void removeLayoutComponent(Component comp) { }
}
