/*
 * Two static helpers for network addresses and TLS peers: getHostAddress gives the text form of an
 * address without its scope suffix, and verifyHostName checks the first peer certificate of a TLS
 * session against a host name. verifyHostName passes the certificate to matches, which tries the
 * subject alternative names first and falls back to the subject's CN only when no DNS name is
 * listed and the host is not an IP literal; both paths use dnsMatch for names. No state is kept
 * between calls.
 */
package com.caldadex.services.tools;

import java.net.InetAddress;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/** Network address helpers. */
public final class InetTool {
    private InetTool() {}

    /** The textual address of addr, without an IPv6 scope ("%eth0"). */
    public static String getHostAddress(InetAddress addr) {
        if (addr == null) return null;
        String s = addr.getHostAddress();
        // For "fe80::1%eth0" idx is 7 and the result is "fe80::1"; an address without '%' comes
        // back unchanged.
        int idx = s.indexOf('%');
        return idx == -1 ? s : s.substring(0, idx);
    }

    /**
     * Checks that the server certificate of the TLS session names host (subject alternative names,
     * else the common name; "*." stands for one leftmost label). level 0 checks nothing, level 1
     * writes a mismatch to the protocol log, level 2 and above refuse it with an exception.
     */
    public static void verifyHostName(String host, SSLSession session, int level)
        throws SSLPeerUnverifiedException {
        // Returns before the session is touched, so level 0 or below never asks for the peer
        // certificates.
        if (level <= 0) return;
        String reason = null;
        // Only the first certificate, the server's own, is checked; an unauthenticated peer makes
        // this call throw, and that exception reaches the caller at any level above 0.
        Certificate[] certs = session.getPeerCertificates();
        if (certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
            reason = "no X.509 server certificate";
        }
        else if (!matches(host, (X509Certificate) certs[0])) {
            reason = "server certificate does not match host name '" + host + "'";
        }
        if (reason == null) return;
        // At level 1 the mismatch is only logged and the method returns normally, so the
        // connection goes on.
        if (level >= 2) throw new SSLPeerUnverifiedException(reason);
        Debug.log(Debug.PROTOCOL, Debug.ERROR, reason);
    }

    private static boolean matches(String host, X509Certificate cert) {
        // Locale.ROOT keeps lowercasing independent of the default locale; dnsMatch relies on host
        // already being lowercase.
        String h = host.toLowerCase(Locale.ROOT);
        // The URL form "[::1]" becomes "::1" so it can be read as an IPv6 literal.
        if (h.startsWith("[") && h.endsWith("]")) h = h.substring(1, h.length() - 1);
        boolean isIp = h.indexOf(':') != -1 || h.matches("[0-9.]+");
        boolean hasDns = false;
        try {
            Collection names = cert.getSubjectAlternativeNames();
            if (names != null) {
                for (Object o : names) {
                    List entry = (List) o;
                    // Each entry is a list of type and value; type 2 is a DNS name and type 7 an
                    // IP address.
                    int type = ((Integer) entry.get(0)).intValue();
                    String value = String.valueOf(entry.get(1));
                    if (type == 2) {
                        hasDns = true;
                        // An IP host never matches a DNS entry, but the entry still sets hasDns
                        // and so still blocks the CN fallback.
                        if (!isIp && dnsMatch(h, value)) return true;
                    }
                    else if (type == 7 && isIp) {
                        try {
                            // Comparing InetAddress objects lets "::1" equal "0:0:0:0:0:0:0:1"; an
                            // entry that fails to parse is skipped.
                            if (InetAddress.getByName(value).equals(InetAddress.getByName(h))) return true;
                        }
                        catch (Exception e) {}
                    }
                }
            }
        }
        catch (CertificateParsingException e) {}
        // The CN is consulted only when the certificate lists no DNS name and the host is not an
        // IP; otherwise a miss here is final.
        if (hasDns || isIp) return false;
        try {
            // Any failure to parse the subject name leaves the result false.
            LdapName dn = new LdapName(cert.getSubjectX500Principal().getName());
            for (Rdn rdn : dn.getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN") && dnsMatch(h, String.valueOf(rdn.getValue()))) return true;
            }
        }
        catch (Exception e) {}
        return false;
    }

    private static boolean dnsMatch(String host, String name) {
        name = name.toLowerCase(Locale.ROOT);
        if (name.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(name.substring(1));
        }
        // Names without a wildcard must equal the host exactly.
        return host.equals(name);
    }
}
