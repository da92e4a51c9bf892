package unlimited.http;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;

//
// Class to display a graphics image
//
// This is a Canvas that can be added to a Container object
//

class ImageCanvas extends Canvas {

    Image    image;
    Color    background = null;
    ImageObserver observer = null;

    //
    // Constructors
    //
    public ImageCanvas(Image theImage) {
        image = theImage;
        observer = this; // default observer

        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
                 tracker.waitForID(0);
        } catch(InterruptedException ex){}
        setSize(image.getWidth(this), image.getHeight(this));
    }

    public ImageCanvas() {
        observer = this; // default observer
        setSize(100, 100);
    }

    public ImageCanvas(Image theImage, ImageObserver theObserver) {
        image = theImage;
        observer = theObserver;

        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
                 tracker.waitForID(0);
        } catch(InterruptedException ex){}
        setSize(image.getWidth(theObserver), image.getHeight(theObserver));
    }

    public void paint(Graphics g) {
        if (background != null) {
	    setBackground(background);
	    setForeground(background);
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
        else {
            g.clearRect(0, 0, getSize().width, getSize().height);
	}

        if (image != null) {
            g.drawImage(image, 0, 0, getSize().width, getSize().height, observer);
	}
    }

    public void setBackgroundColor(Color c) {
        background = c;
        repaint();
    }

    public void setImage(Image theImage) {
        image = theImage;
        repaint();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public Frame getParentFrame() {
        Container obj = this.getParent();
        while (obj != null && !(obj instanceof Frame))
            obj = obj.getParent();
        return((Frame) obj);
    }
}
