package perform;

import com.caldadex.services.jdlg.controls.ESystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.channels.ByteChannel;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The utility class which contains helper methods for file handling
 */
public class PFileUtils
{
    /**
     * Returns the user home with a trailing file separator (\ or /).
     */
    public static String getUserHomeDirectory()
    {
        // Any failure reading the home property yields null rather than an exception.
        try
        {
            String lUserHome = PString.getUserHomeProperty(null);
            String lDelim = System.getProperty("file.separator");
            // Adds the platform separator only when missing, so callers can append a file name
            // directly.
            if (!lUserHome.endsWith(lDelim))
                lUserHome += lDelim;
            return lUserHome;
        }
        catch (Exception e)
        {
            return null;
        }
    }	
	
    /**
     * Makes a new directory at a specified path if it is not there.
     * 
     * @param aDirPath - the directory path to make
     * @return true if succeed otherwise false
     */
    public static boolean makeDirectory(String aDirPath)
    {
        boolean lResult = false;
        try
        {
            Path lPath = Paths.get(aDirPath);
            // Only the last path element is created; a missing parent directory makes
            // createDirectory throw, and the result is false.
            if (!Files.exists(lPath))
            {
                lPath = Files.createDirectory(lPath);
                if (lPath != null)
                    lResult = true;
            }
            else
                lResult = true;
        }
        catch (Exception e)
        {
        }
        return lResult;
    }
    
    /**
     * Writes a key/value pair to a specified file. This method uses .properties style.
     * 
     * @param aFilePath - the file to write the key/value pair
     * @param aComments - the comments to set for the key/value pair
     * @param aKey - the key name
     * @param aValue - the value to write
     * @return true if succeed or false
     */
    public static boolean writeKeyValueToFile(String aFilePath, String aComments, String aKey, String aValue)
    {
        boolean lSuccess = false;        
        FileOutputStream lFos = null;
        
        try
        {
            // The file is overwritten and holds only this one key afterwards; other keys already
            // in it are lost.
            Properties lProperties = new Properties();
            lProperties.setProperty(aKey, aValue);

            lFos = new FileOutputStream(new File(aFilePath));
            lProperties.store(lFos, aComments);
            lProperties.clear();
            lProperties = null;
            lSuccess = true;
        }
        catch (Exception e)
        {
        }
        
        // Closed after both success and failure; a close error does not change the result.
        try { if (lFos != null) lFos.close(); } catch (Throwable e) {}
        
        return lSuccess;
    }
    
    /**
     * Reads a value for a specified key from a properties file.
     * 
     * @param aFilePath - the file to read
     * @param aKey - the key name
     * @return the value or null 
     */
    public static String readValueFromFile(String aFilePath, String aKey)
    {
        String lResult = null;
        FileInputStream lFis = null;
        
        try
        {   
            // A missing file, unreadable file or absent key all give null.
            Properties lProperties = new Properties();
            lFis = new FileInputStream(new File(aFilePath));
            lProperties.load(lFis);
            String lValue = lProperties.getProperty(aKey);
            lProperties.clear();
            lProperties = null;
            lResult = lValue;
        }
        catch (Exception e)
        {
        }
        
        try { if (lFis != null) lFis.close(); } catch (Throwable e) {}
        
        return lResult;
    }

	/**
	 * Returns a string filename of a given File instance. If the filename is matching
	 * one of the specified filenames the one matching the filename extension will be preferred.
	 *
	 * @param aFileName - the file name
	 * @param aFilters - the filters to check
	 * @param aDefaultPath - the path to return in case nothing matches
	 */
	public static String getSelectedFileAsString(String aFileName, String[] aFilters, String aDefaultPath)
	{
		try
		{
            if ((aFilters != null) && (aFilters.length > 0))
            {
				int lK;
				// Filters are checked from last to first; a match keeps the name unchanged and
				// falls through to return aDefaultPath.
				for (lK=aFilters.length-1; lK>=0; --lK)
				{
                    String lExt = aFilters[lK];
                    // Empty entries and wildcard entries can neither match nor be appended.
                    if ((lExt.length() > 0) && (lExt.indexOf('*') == -1))
                    {
						if (lExt.charAt(0) != '.')
							lExt = "." + lExt;
						
						if (aFileName.endsWith(lExt))
							break;
					}
				}
				
				// No filter matched, so the first filter's extension is appended; e.g. name report
				// with filter txt gives report.txt. If the first filter is a wildcard,
				// aDefaultPath is returned.
				if (lK < 0)
				{
                    String lExt = aFilters[0];
                    if ((lExt.length() > 0) && (lExt.indexOf('*') == -1))
                    {
						if (lExt.charAt(0) != '.')
							lExt = "." + lExt;
						
						aFileName += lExt;
						return aFileName;
                    }
                }
			}
			else
            {
                return aDefaultPath;
            }
		}
		catch(Exception e)
		{
			return aDefaultPath;
		}
		
		return aDefaultPath;
	}
	
	/**
	 * Returns a file filter which is represented by it's alias.
	 *
	 * @param aFilterAlias - the alias of the filter
	 * @return the filter narray or null
	 * @throws Exception - in case of an error
	 */
	public static String[] getPredefinedFileFilter(String aFilterAlias) throws Exception
	{
        String lName = aFilterAlias.toLowerCase();
        // The empty and wildcard checks use the original string, the named aliases compare
        // case-insensitively.
        if ((aFilterAlias.length() == 0) || aFilterAlias.equals("*") || aFilterAlias.equals("*.*"))
            return ESystem.filterDescriptionALL;
        else if (lName.equals("txt"))
            return ESystem.filterDescriptionTxt;
        else if (lName.equals("pdf"))
            return ESystem.filterDescriptionPdf;
        else if (lName.equals("rtf"))
            return ESystem.filterDescriptionRtf;
        else if (lName.equals("htm"))
            return ESystem.filterDescriptionHtm;
        else if (aFilterAlias.equals("/"))
            return ESystem.filterDescriptionDIR;
            
        return null;
    }
    
	/**
	 * Returns a file filter alias for one of the predefined file filters defined by the system.
	 *
	 * @param aFilterDescr - the file filter description.
	 * @return the file type alias name or null
     * @throws Exception - in case of an error
	 */
	public static String getPredefinedFileFilterAlias(String[] aFilterDescr) throws Exception
	{
        // Array equals here is identity, so only the very arrays held in ESystem are recognised,
        // not copies with equal content.
        if (aFilterDescr.equals(ESystem.filterDescriptionDIR))
            return  "/";
        else if (aFilterDescr.equals(ESystem.filterDescriptionALL))
            return "*";
        else if (aFilterDescr.equals(ESystem.filterDescriptionTxt))
            return "txt";
        else if (aFilterDescr.equals(ESystem.filterDescriptionPdf))
            return "pdf";
        else if (aFilterDescr.equals(ESystem.filterDescriptionRtf))
            return "rtf";
        else if (aFilterDescr.equals(ESystem.filterDescriptionHtm))
            return "htm";
        
		return null;
	}
	
	/**
	 * Checks the file extensions and replaces *.<ext> or <ext> with
	 * .<ext>. Empty entries and *.* are replaced with *.
	 * 
	 * @param aExtensions - the extensions to check
	 * @throws Exception - in case of an error
	 */
	public static void checkFileFilter(String[] aExtensions) throws Exception
	{
		// Normalises in place; e.g. "*.txt" and "txt" both become ".txt", "" and "*.*" become "*",
		// and "/" is kept as the directory marker.
		for (int i=aExtensions.length-1; i>=0; --i)
		{
			if (aExtensions[i].length() == 0)
				aExtensions[i] = "*";
			else 
			{
                switch (aExtensions[i])
                {
                    case "*":
                    case "/":
                        break;

                    case "*.*":
                        aExtensions[i] = "*";
                        break;

                    default:
                        // A lone leading '*' leaves an empty string, which is kept as is.
                        if (aExtensions[i].charAt(0) == '*')
                            aExtensions[i] = aExtensions[i].substring(1);
                        
                        if ((aExtensions[i].length() > 0) && (aExtensions[i].charAt(0) != '.'))
                            aExtensions[i] = "." + aExtensions[i];
                    
                }
			}
		}
	}
	
	/**
	 * Returns true when the file filter allows to select a directory for which this 
	 * filter is used or false. 
	 * 
	 * @param aFilters - the file filter to check
	 * @return true or false
	 */
	public static boolean dirSelectionAllowed(String[] aFilters)
	{
		boolean lResult = false;
		
		if (aFilters != null)
		{
			// A null entry in the array throws NullPointerException.
			for (String lExtension: aFilters)
			{
				if (lExtension.equals("/"))
				{
					lResult = true;
					break;
				}
			}
		}
		
		return lResult;
	}
	
	/**
	 * Fast file copy
	 * 
	 * @param aSource - the source file
	 * @param aDest - the destination file
	 * @return true when succeed
	 * @throws Throwable - in case of an error
	 */
	@SuppressWarnings("resource")
	public static boolean copyFile(File aSource, File aDest) throws Throwable
    {
		FileInputStream lFis = null;
		FileOutputStream lFos = null;
		try
		{
			lFis = new FileInputStream(aSource);
			lFos = new FileOutputStream(aDest);
			// Copies in blocks of at most 32 MB; the file length is read once, so growth during
			// the copy is not included.
			transfer(lFis.getChannel(), lFos.getChannel(), aSource.length(), 32*1024l*1024l, true);
			lFis.close();
			lFos.close();
			return true;
		}
		catch(Throwable e)
		{
			try { if (lFis != null) lFis.close(); } catch(Throwable e2) {}
			try { if (lFos != null) lFos.close(); } catch(Throwable e2) {}
			// Both streams are closed before the original error is passed on.
			throw e;
		}
    }
	
	/** 
	 * Transfer from one file to another
	 * 
	 * @param aSource - the source file channel
	 * @param aDest - the destination file channel
	 * @param aSize - the file size to be transfered
	 * @param aBlockSize - the block size to be transfered
	 * @param aToOutput - whether to transfer from source to dest (true) or from 
	 *                    dest to source (false)
	 * @throws Throwable
	 */
	private static void transfer(FileChannel aSource, ByteChannel aDest, long aSize, long aBlockSize,
            boolean aToOutput) throws Throwable
    {
		long lOffset = 0l;
        long lBytesWritten = 0l;
        
		// transferTo may move fewer bytes than asked, so the loop resumes at the advanced offset
		// until aSize is reached.
		while (lOffset < aSize)
		{			
			if (aToOutput)
            {
				lBytesWritten = aSource.transferTo(lOffset, Math.min(aBlockSize, (aSize-lOffset)), aDest);
            }
			else
            {
				lBytesWritten = aSource.transferFrom(aDest, lOffset, Math.min(aBlockSize, (aSize-lOffset)));
            }
			
			lOffset += lBytesWritten;
		}		
	}	
	
	/**
	 * Returns the file separator of the default file system.
	 */
	public static String getFileSeparator()
	{
		return FileSystems.getDefault().getSeparator();
	}
    
    /**
     * Returns a file name of a URL string.
     *
     * @param aUrlString - the URL string
     * @return the file name
     * @throws Throwable - in case of an error
     */
    public static String getUrlFileName(String aUrlString) throws Throwable
    {
        // Only the path part of the URI is used; query and fragment are dropped. A URL ending in
        // '/' or with no path may have no file name and throw.
        Path lPath = Paths.get(new URI(aUrlString).getPath());
        return lPath.getFileName().toString();        
    }
	
	/**
	 * Checks whether a text is a valid URL
	 * 
	 * @param text - text to evaluate
	 * @return true if a valid URL otherwise false
	 */
	public static boolean isUrl(String text)
	{
		Pattern p = null;
		boolean result = false;
		
		try 
		{
			p = Pattern.compile("(?:^|[\\W])((http(s?):\\/\\/|file:\\/(\\/?)(\\/?))|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*+[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher m = p.matcher(text);
			// matches requires the whole text to be a URL, not merely to contain one; any error
			// gives false.
			result = m.matches();
		} 
		catch (Throwable e) {}
		p = null;
		
		return result;
    }
    
	/**
	 * Returns the disk space of the disk where the path is pointing on in GB (default) with 
	 * the size. The result is a String array. [0] = total Size; [1] = free Size; [2] = free space in percent like 68.34
	 * @param filePath - the path to check
	 * @param getDriveSpace - the unit: 0=byte, 1=KB, 2=MB, 3=GB, 4=TB; negative values mean GB
	 * @return the disc space as text formatted with two decimals in English format.
	 * @throws Throwable - in case of an error
	 */
	public static String[] getDiskSpace(String filePath, int getDriveSpace) throws Throwable
	{
		double freeSpace;
		double totalSpace;
		
		try
		{
            // Negative units default to GB, i.e. three divisions by 1024.
            if (getDriveSpace < 0)
                getDriveSpace = 3;

            File file = new File(filePath);
			
            freeSpace = file.getFreeSpace();
            totalSpace = file.getTotalSpace();
			
            for (int i=0; i<getDriveSpace; i++)
            {
                freeSpace /= 1024;
                totalSpace /= 1024;
            }

            // Free share in percent; e.g. 170.85 free of 250.0 total gives 68.34. A total of 0
            // gives NaN rather than an exception.
            double discUtil = (freeSpace * 100) / (totalSpace);

            return new String[] {
                    PString.formatDouble(totalSpace, 2, Locale.ENGLISH), 
                    PString.formatDouble(freeSpace, 2, Locale.ENGLISH),
                    PString.formatDouble(discUtil, 2, Locale.ENGLISH)};
		}
		catch (Throwable e)
		{
			throw e;
		}	
	}	

}
