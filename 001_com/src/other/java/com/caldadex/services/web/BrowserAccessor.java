/*
 * Opens a URL either through the JNLP BasicService or by running an operating-system command built
 * from the help configuration. The first showURL call probes for JNLP and, if JNLP is not chosen,
 * reads the command prefix and postfix. The results go into static fields, so every instance
 * reuses that decision afterwards. JNLP is not chosen on Windows even when the service is found.
 */
package com.caldadex.services.web;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.tools.pkg;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

/**
 * supports both JavaWebStart and non-JWS starts when showing a URL
 */
public class BrowserAccessor
{
  public boolean showURL(String urlAsString)
  {
    // Probing happens only while isCallTypeGet is false, and getCallType sets it on every path, so
    // the choice is made once per class load.
    if (isCallTypeGet == false)
    {
      getCallType();
      if (jnlpIsAvailable == false)
      {
        setOSCallString();
      }
    }
    if (jnlpIsAvailable == true)
    {
      // A false result from JNLP is returned as is, without falling back to the system command.
      return executeJNLPShow(urlAsString);
    }
    else
    {
      return executeSystemShow(urlAsString);
    }
  }

  protected boolean executeJNLPShow(String url)
  {
    BasicService basicService = null;
    URL javaURL = null;
    try
    {
      basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
    }
    catch (Exception e)
    {
      pkg.getTracer().write(this, "executeJNLPShow", e.toString());
      return false;
    }
    if (!basicService.isWebBrowserSupported())
    {
      return false;
    }
    try
    {
      javaURL = new URL(url);
    }
    catch (MalformedURLException mue)
    {
      pkg.getTracer().write(this, "executeJNLPShow", mue.toString());
      javaURL = null;
      return false;
    }
    if (StartUp.tracer != null)
    {
      StartUp.tracer.write(this, "executeJNLPShow", "Executing: " + javaURL.toExternalForm());
    }
    return basicService.showDocument(javaURL);
  }

  /**
   * Returns true only when the command exits with status 0; waitFor blocks the caller until then.
   */
  protected boolean executeSystemShow(String helpDestination)
  {
    if ((systemCallPrefix == null) || (helpDestination == null) || (helpDestination.equals("")))
    {
      return false;
    }

    Process process = null;
    Runtime runtime = null;

    // Prefix and postfix come from the help config; a missing postfix adds nothing.
    String cmd = systemCallPrefix + helpDestination + (systemCallPostfix == null ? "" : systemCallPostfix);

    try
    {
      if (StartUp.tracer != null)
      {
        StartUp.tracer.write(this, "executeSystemShow()", "Executing: " + cmd);
      }

      runtime = Runtime.getRuntime();
      // Runtime.exec(String) splits the command on whitespace, so the leading space from the
      // prefix disappears and a destination containing spaces becomes several arguments.
      process = runtime.exec(cmd);
      process.waitFor();
      if (process.exitValue() == 0)
        return true;
      else
        return false;
    }
    catch (Exception e)
    {
      pkg.getTracer().write(this, "executeSystemShow ", e.toString());
    }
    process = null;
    runtime = null;
    cmd = null;
    return false;
  }

  protected void getCallType()
  {
    try
    {
      BasicService basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
    }
    catch (Exception e)
    {
      pkg.getTracer().write(this, "getCallType", e.toString());
      jnlpIsAvailable = false;
      isCallTypeGet = true;
      return;
    }
    catch (NoClassDefFoundError ncdfe)
    {
      // Reached when the javax.jnlp classes are absent at run time.
      pkg.getTracer().write(this, "getCallType", ncdfe.toString());
      jnlpIsAvailable = false;
      isCallTypeGet = true;
      return;
    }
    if (StartUp.running_on_windows)
    {
      jnlpIsAvailable = false;
    }
    else
    {
      jnlpIsAvailable = true;
    }
    isCallTypeGet = true;
    return;
  }

  protected void setOSCallString()
  {
    if (jnlpIsAvailable)
    {
      pkg.getTracer().write(this, "setOSCallString", "Having JNLP");
    }
    else
    {
      String cmdPre = (String)StartUp.HelpConfig.get("caldadex.help.cmdpre");
      // Prefix and destination are joined with no separator, so e.g. a configured prefix of 'x '
      // with destination 'u' yields ' x u'.
      systemCallPrefix = (cmdPre == null) ? null : " " + cmdPre;
      systemCallPostfix = (String)StartUp.HelpConfig.get("caldadex.help.cmdpost");
    }
  }

  protected static boolean jnlpIsAvailable = true;
  protected static boolean isCallTypeGet = false;

  protected static String systemCallPrefix = null;
  protected static String systemCallPostfix = null;
}
