/*
 * Stand-in for the JNLP API's javax.jnlp.UnavailableServiceException (Java Web Start), which is
 * not served by Maven Central; thrown by ServiceManager.lookup.
 */
package javax.jnlp;

/**
 * Lacks the JNLP class's no-argument constructor.
 */
public class UnavailableServiceException extends Exception
{
  public UnavailableServiceException(String message)
  {
    super(message);
  }
}
