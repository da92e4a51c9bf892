package unlimited.http;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;

public class UDownloadHTTPPlugin extends UDownloadHTTP {
	public void download() {
		if(!licensed) {
			JOptionPane.showMessageDialog(this,"Downloading via JS interface only available with a valid license.");
		} else {
			// Start the download in a privileged block
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
							startDownload();
							return null;
						}
					});
		}
	}
}
