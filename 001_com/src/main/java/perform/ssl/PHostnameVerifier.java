/*
 * Accepts or rejects the host name of an HTTPS connection against a list of allowed names filled
 * through addValidHost or setValidHosts. A name missing from a non-empty list is rejected after an
 * error dialog. With an empty list, the platform's default verifier decides.
 */
package perform.ssl;

import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.JOptionPane;

public class PHostnameVerifier implements HostnameVerifier {
	private ArrayList<String> validHosts = null;

	public PHostnameVerifier() {
		super();
		validHosts = new ArrayList<String>();
	}

	public void addValidHost(String hostname) {
		validHosts.add(hostname);
	}

	public void setValidHosts(String[] hostnames) {
		validHosts.clear();
		validHosts = null;
		validHosts = new ArrayList<String>(Arrays.asList(hostnames));
	}

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		if (validHosts.size() > 0) {
			boolean contains = validHosts.contains(hostname);
			if (!contains) {
				JOptionPane.showMessageDialog(null, "Invalid Host: " + hostname, "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			return contains;
		}
		HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// A default that is itself a PHostnameVerifier is skipped and the host rejected, so an
		// instance installed as the default cannot call itself again without end.
		if (defaultVerifier != null && !(defaultVerifier instanceof PHostnameVerifier)) {
			return defaultVerifier.verify(hostname, sslSession);
		}
		return false;
	}

}
