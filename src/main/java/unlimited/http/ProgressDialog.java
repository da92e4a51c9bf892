/*
 * AWT dialog that reports a transfer's progress: the current file name, bytes done out of the
 * total, speed, estimated time left, and one or two percent bars painted onto canvases. Callers
 * set fields such as fileName and totalBytes, then call updateStatus, updateProgress or
 * setPercent, which rewrite the labels and repaint the bars. The Cancel and Pause buttons send
 * "CANCEL" and "PAUSE" commands to listeners registered through addCancelListener and
 * addPauseListener. The second bar and the "All files" labels exist only when multiFile is set at
 * construction, because the layout is built once.
 */
package unlimited.http;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

class ProgressDialog extends Dialog
{
  int percent = 0;
  int totalPercent = 0;
  String fileName = "";
  long bytesDone = 0;
  String speedText = "0";
  String statusText = "";
  String unitLabelText = "bytes At";
  Label timeLabel;
  Label bytesLabel;
  Label speedLabel;
  Label fileLabel;
  Canvas fileBarCanvas = new Canvas();
  Canvas totalBarCanvas = new Canvas();
  long totalBytes = 0;
  Button cancelButton = null;
  Button pauseButton = null;
  boolean multiFile = false;
  ImageCanvas iconView = null;

  public void addCancelListener(ActionListener ac) {
	cancelButton.addActionListener(ac);
  }

  public void addPauseListener(ActionListener ac) {
	pauseButton.addActionListener(ac);
  }

  public ProgressDialog(Frame owner)
  {
	this(owner, null, false);
  }

  /**
   * The icon may be null, in which case no icon row is added.
   */
  public ProgressDialog(Frame owner, Image icon, boolean multiFile)
  {
	super(owner);
	this.multiFile = multiFile;
	if (icon != null)
	  iconView = new ImageCanvas(icon);
	this.setLayout(new VerticalLayout(5));
	this.setBackground(Color.lightGray);
	this.setResizable(false);
	setTitle("0% Transferred");
	cancelButton = new Button("Cancel");
	cancelButton.setActionCommand("CANCEL");
	pauseButton = new Button("Pause");
	pauseButton.setActionCommand("PAUSE");
	bytesLabel = new Label( "" + bytesDone, Label.CENTER);
	speedLabel = new Label( speedText + ".0 KB/s", Label.CENTER);
	fileLabel = new Label( "", Label.CENTER);
	timeLabel = new Label( "", Label.CENTER);
	Panel p = new Panel(new GridLayout(2, 1));
	p.add(fileLabel);
	Panel bp = new Panel(new FlowLayout(FlowLayout.CENTER));
	bp.add(cancelButton);
	bp.add(pauseButton);
	p.add(bp);
	Panel info = new Panel(new GridLayout(1,3));
	info.add(bytesLabel);
	info.add(speedLabel);
	info.add(timeLabel);
	fileBarCanvas.setSize(215, 25);
	totalBarCanvas.setSize(215, 25);
	Panel labelPanel = new Panel(new GridLayout(2,1));
	labelPanel.add(new Label("Current file: ", Label.RIGHT));
	labelPanel.add(new Label("All files: ", Label.RIGHT));
	Panel progressBars = new Panel(new VerticalLayout());
	progressBars.add(fileBarCanvas);
	if (multiFile) progressBars.add(totalBarCanvas);
	Panel progressPanel = new Panel(new BorderLayout());
	if (multiFile) progressPanel.add(labelPanel, BorderLayout.WEST);
	Panel progressBox = new Panel(new FlowLayout(multiFile ? FlowLayout.LEFT : FlowLayout.CENTER));
	progressBox.add(progressBars);
	progressPanel.add(progressBox, BorderLayout.CENTER);
	if (iconView != null) {
	  Panel ipp = new Panel(new FlowLayout(FlowLayout.CENTER));
	  ipp.add(iconView);
	  this.add(ipp);
	}
	this.add(info);
	this.add(progressPanel);
	this.add(fileLabel);
	this.add(bp);
	this.pack();
	// Pack supplies the height, but the width is fixed at 450; updateStatus widens the dialog
	// later for long file names.
	this.setSize(450, this.getSize().height);
	// Centres the dialog on the screen using its packed size.
	this.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - this.size().width / 2,
					 Toolkit.getDefaultToolkit().getScreenSize().height / 2 - this.size().height / 2);
  }

  public void updateStatus(int percent,
						   int totalPercent, long bytesDone, double speed) {
	this.percent = percent;
	// A percent below 0 is clamped to 0, and one above 100 becomes -1, which drawBar shows as
	// "unknown". totalPercent is only checked against the upper bound, so a negative total also
	// reads "unknown".
	if (this.percent < 0) this.percent = 0;
	if (this.percent > 100) this.percent = -1;
	this.totalPercent = totalPercent;
	if (this.totalPercent > 100) this.totalPercent = -1;

	fileLabel.setText(fileName);
	if (multiFile) this.setTitle(this.totalPercent + "% Transferred");
	else this.setTitle(this.percent + "% Transferred");
	// Once bytesDone reaches totalBytes, only the amount done is shown.
	if (bytesDone < totalBytes)
	  this.bytesLabel.setText(formatSize(bytesDone) + " of " + formatSize(totalBytes));
	else
	  this.bytesLabel.setText(formatSize(bytesDone));
	speedText = "" + speed;
	// The speed is cut to one digit after the dot, for example 123.456 becomes "123.4 KB/s". Every
	// finite double's string form contains a dot, so only Infinity and NaN reach the later
	// branches, and they show "unknown".
	if (speedText.indexOf(".") > -1)
	  this.speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
	else if (speed != 0.0 && !speedText.equals("Infinity") && !speedText.equals("NaN"))
	  this.speedLabel.setText(speedText + " KB/s");
	else
	  this.speedLabel.setText("unknown");
	double remainingBytes = totalBytes - bytesDone;
	// Seconds left are remaining KB divided by speed in KB/s. For example, 5,242,880 bytes left at
	// 512.0 KB/s gives 5120 / 512 = 10, shown as "0 min 10 sec".
	int secondsRemaining = (int) ((remainingBytes / 1024.0) / speed);
	int minutesRemaining = secondsRemaining / 60;
	secondsRemaining = secondsRemaining % 60;
	int hoursRemaining = minutesRemaining / 60;
	minutesRemaining = minutesRemaining % 60;
	// The estimate is unknown when the speed is zero, infinite or NaN, when the total is not
	// positive, or when more bytes are done than the total.
	if (speedText.equals("Infinity") || speedText.equals("0.0") ||
		totalBytes <= 0 || speedText.equals("NaN") || remainingBytes < 0.0) {
	  timeLabel.setText("unknown");
	}
	else {
	  if (hoursRemaining > 0)
		timeLabel.setText(hoursRemaining + " hour " + minutesRemaining + " min");
	  else if (hoursRemaining == 0 && minutesRemaining == 0 && secondsRemaining < 1) {
		timeLabel.setText(" < 1 sec");
	  }
	  else
		timeLabel.setText(minutesRemaining + " min " + secondsRemaining + " sec");
	}

	// If the file name is wider than 450 pixels, the dialog grows to that width plus a 20 pixel
	// margin; otherwise it returns to 450.
	int lw = fileLabel.getFontMetrics(fileLabel.getFont()).stringWidth(fileName) ;
	if (lw > 450) {
	  this.setSize(lw + 20, this.getSize().height);
	  this.validate();
	}
	else if (this.getSize().width != 450) {
	  this.setSize(450, this.getSize().height);
	  this.validate();
	}
	drawBar();
	if (multiFile) drawTotalBar();
  }

  /**
   * Unlike updateStatus, this neither clamps percent nor updates the time estimate. The byte label
   * uses whatever bytesDone was last stored with setBytesDone.
   */
  public void updateProgress(int percent, double speed) {
	this.percent = percent;
	fileLabel.setText(fileName);
	this.setTitle(this.percent + "% Transferred");
	this.bytesLabel.setText(formatSize(bytesDone) + " of " + formatSize(totalBytes));
	speedText = "" + speed;
	if (speedText.indexOf(".") > -1)
	  this.speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
	else
	  this.speedLabel.setText(speedText + " KB/s");

	drawBar();
  }

  /**
   * Reuses the speedText last stored by setSpeed or an update call.
   */
  public void setPercent(int percent)
  {
    this.percent = percent;
    fileLabel.setText(fileName);
    this.setTitle(this.percent + "% Transferred");
    this.bytesLabel.setText(formatSize(bytesDone) + " of " + formatSize(totalBytes));
    if (speedText.indexOf(".") > -1)
		this.speedLabel.setText(speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
    else
		this.speedLabel.setText(speedText + " KB/s");

    drawBar();
  }

  public void setBytesDone(long bytesDone)
  {
    this.bytesDone = bytesDone;
  }

  public void setSpeed(double speed)
  {
    speedText = "" + speed;
  }

  /**
   * Only exactly 100 counts as complete, so the -1 "unknown" marker does not.
   */
  public boolean isComplete()
  {
    if (percent == 100)
      return true;
    return false;
  }

  /**
   * Clears only the file bar and stored values; the total bar, totalBytes and the speed and byte
   * labels keep their text until the next update.
   */
  public void reset()
  {
    percent = 0;
    setTitle(percent + "% Transferred");
	setBytesDone(0);
	setSpeed(0.0);
    this.fileLabel.setText("");
    drawBar();
  }


  public void setFileName(String name)
  {
    this.fileName = name;
    this.fileLabel.setText(name);
  }


  /**
   * Paints off-screen and copies the result to the canvas at (5,5). The bar is filled in XOR mode
   * so the percent text stays readable where the bar covers it. Its width is percent * 2, so 100%
   * fills 200 pixels, and a -1 percent fills nothing.
   */
  public void drawBar()
  {
    Graphics graphics = fileBarCanvas.getGraphics();
    Image effectImage = createImage(203, 16);
    Graphics eg = effectImage.getGraphics();
    eg.setColor(Color.white);
    eg.fill3DRect(0, 0, 204, 16, false);
    eg.setColor(Color.black);
    eg.setFont(new Font( eg.getFont().getName(), Font.PLAIN, 14));
    if (percent < 0)
      eg.drawString("unknown", 96, 12);
    else
      eg.drawString(percent + "%", 96, 12);
	eg.setXORMode(Color.white);
	eg.setColor(Color.blue);
    eg.fillRect(2, 1, percent * 2, 14);
    graphics.drawImage(effectImage, 5, 5, this);
    eg.dispose();
    graphics.dispose();
  }

  /**
   * Same drawing as drawBar, but for totalPercent on the second canvas.
   */
  public void drawTotalBar()
  {
    Graphics graphics = totalBarCanvas.getGraphics();
    Image effectImage = createImage(203, 16);
    Graphics eg = effectImage.getGraphics();
    eg.setColor(Color.white);
    eg.fill3DRect(0, 0, 204, 16, false);
    eg.setColor(Color.black);
    eg.setFont(new Font( eg.getFont().getName(), Font.PLAIN, 14));
    if (totalPercent < 0)
      eg.drawString("unknown", 96, 12);
    else
      eg.drawString(totalPercent + "%", 96, 12);
	eg.setXORMode(Color.white);
	eg.setColor(Color.blue);
    eg.fillRect(2, 1, totalPercent * 2, 14);
    graphics.drawImage(effectImage, 5, 5, this);
    eg.dispose();
    graphics.dispose();
  }


  /**
   * Converts to whole KB with a minimum of 1. Values under 1024 KB show as KB in the locale's
   * default number format, larger ones as MB with one decimal. For example, 500 bytes gives "1KB",
   * and 3,500,000 bytes gives 3417 KB, which is 3.337 MB, shown as "3.3MB".
   */
  public String formatSize(long bytes) {
	String size = "";
	long value = bytes/1024;
	if (value == 0) value = 1;
	double mb = value/1024.0;
	if (mb < 1.0)
	  size = new DecimalFormat().format(value) + "KB";
	else
	  size = new DecimalFormat("#.#").format(mb) + "MB";
	return size;
  }


}
