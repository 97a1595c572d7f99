/*
 * Stand-in for the JNLP API's javax.jnlp.ServiceManager (Java Web Start), which is not served by
 * Maven Central. Outside Java Web Start no JNLP service exists, so lookup always reports the
 * service as unavailable, as the real class does when no service manager is installed.
 */
package javax.jnlp;

public final class ServiceManager
{
  private ServiceManager()
  {
  }

  public static Object lookup(String name) throws UnavailableServiceException
  {
    throw new UnavailableServiceException("uninitialized");
  }
}
