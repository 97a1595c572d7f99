/*
 * Hands every client and server certificate check to the platform's default X509 trust manager,
 * which it looks up on first use and keeps. Checked CertificateExceptions from that manager are
 * thrown on unchanged, although the overriding methods declare none. If no such manager can be
 * had, getAcceptedIssuers returns an empty array.
 */
package perform.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PX509TrustManager implements X509TrustManager {

	private X509TrustManager platformTrustManager = null;

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) {
		try {
			getPlatformTrustManager().checkClientTrusted(certificates, authType);
		}
		catch (CertificateException e) {
			PX509TrustManager.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) {
		try {
			getPlatformTrustManager().checkServerTrusted(certificates, authType);
		}
		catch (CertificateException e) {
			PX509TrustManager.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return getPlatformTrustManager().getAcceptedIssuers();
		}
		catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	private synchronized X509TrustManager getPlatformTrustManager() throws CertificateException {
		if (platformTrustManager == null) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the runtime's default trust store. If
				// setup fails the field stays null, so the next call tries again.
				factory.init((KeyStore) null);
				for (TrustManager trustManager : factory.getTrustManagers()) {
					if (trustManager instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			}
			catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			if (platformTrustManager == null) {
				throw new CertificateException("No default X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

}
