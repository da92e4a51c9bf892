package unlimited.http;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

// Panel that uses double buffering

class BufferedPanel extends Panel {
    Image buffer;

    public void invalidate() {
        super.invalidate();
        buffer = null;
    }
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (buffer == null) {
            buffer = createImage(getSize().width, getSize().height);
	}

        Graphics bufferG = buffer.getGraphics();
        bufferG.setClip(0, 0, getSize().width, getSize().height);

        super.paint(bufferG);

        g.drawImage(buffer, 0, 0, null);
        bufferG.dispose();
    }

}
