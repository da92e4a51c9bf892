/*
 * An AWT ScrollPane whose addComponent adds a child by calling the protected addImpl at index 0.
 */
package unlimited.http;

import java.awt.Component;
import java.awt.ScrollPane;

class ScrollPanel extends ScrollPane
{
    public ScrollPanel() {
        super();
    }

    public void addComponent(Component comp) {
        addImpl(comp, null, 0);
    }
}
