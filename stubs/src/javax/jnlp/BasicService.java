/*
 * Stand-in for the JNLP API's javax.jnlp.BasicService (Java Web Start), which is not served by
 * Maven Central. Only the members that the client calls (BrowserAccessor) are declared.
 */
package javax.jnlp;

import java.net.URL;

public interface BasicService
{
  public URL getCodeBase();

  public boolean isWebBrowserSupported();

  public boolean showDocument(URL url);
}
