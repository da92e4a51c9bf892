/*
 * Shows a download's progress by observing a DownloadModel and refreshing the inherited
 * ProgressDialog display each time the model notifies it. The inherited multiFile flag decides
 * whether the byte counts and speed shown are for the whole batch or for the current file. Once
 * the model reports finished, the dialog is hidden. The cancel button and closing the window both
 * cancel the model. The pause button alternates between pausing and resuming by swapping its own
 * label and action command, and it calls togglePause each time.
 */
package unlimited.http;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

/**
 * DownloadDialog observes a download model and shows its progress to the user.
 */
class DownloadDialog extends ProgressDialog
                     implements Observer, ActionListener, WindowListener {

    /**
     * Set once by the constructor; every handler below reads from or delegates to this model.
     */
    private DownloadModel model = null;


    /**
     * Constructs a new dialog for the given model. The dialog observes the
     * model and listens to its cancel and pause buttons and to its window.
     */
    public DownloadDialog(Frame parent, DownloadModel model, Image image,
                          boolean multipleFiles) {
        super(parent,image,multipleFiles);
        this.model = model;
        // Registering as an observer is what makes the model's notifications reach update, so
        // without it the dialog would never change.
        model.addObserver(this);
        addCancelListener(this);
        addPauseListener(this);
        addWindowListener(this);
    }

    public void cancel() {
        model.cancel(true);
    }


    public void update(Observable obs, Object arg) {
        if (obs == model) {
            // The file label and totalBytes are refreshed only while the model's elapsed time is
            // below 0.5, and later notifications skip this step.
            if (model.getElapsedTime() < 0.5) {
                setFileName(model.getCurrentFile()+ " (" +
                        model.getCurrentIndex() + " of " +
                        model.getFileCount() + ")");
                if (multiFile)
                    totalBytes = model.getTotalSize();
                else
                    totalBytes = model.getFileSize();
            }
            // Both modes pass the file and total percentages, and only the byte count and speed
            // switch between batch and per-file figures.
            if (multiFile)
                updateStatus(model.getFilePercent(),model.getTotalPercent(),model.getTotalBytesDone(),model.getTotalSpeed());
            else
                updateStatus(model.getFilePercent(),model.getTotalPercent(),model.getBytesDone(),model.getSpeed());
            // Finishing only hides the dialog and does not dispose of it.
            if (model.isFinished())
                setVisible(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Each command flips the button's label and command to the opposite state, so the next
        // click undoes this one.
        if (e.getActionCommand() == "CANCEL")
            model.cancel(true);
        else if (e.getActionCommand() == "PAUSE") {
            pauseButton.setLabel("Resume");
            // The layout is validated after relabelling so the button is sized for its new label
            // before it is shown again.
            validate();
            pauseButton.setActionCommand("RESUME");
            model.togglePause();
        }
        else if (e.getActionCommand() == "RESUME") {
            pauseButton.setLabel("Pause");
            validate();
            pauseButton.setActionCommand("PAUSE");
            model.togglePause();
        }
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    /**
     * Closing the window cancels the download, and every other window event is ignored.
     */
    public void windowClosing(WindowEvent e) { cancel(); }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

}
