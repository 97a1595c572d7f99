/*
 * Translates dialog protocol property keys into calls on a PSystemApplication control: setter
 * applies a SetMessage value under a key, and getter fills a GetResponseMessage for a key. Both
 * methods are static and keep no state; everything they touch lives in the PSystemApplication and
 * ControlsManager passed in, so calls that build on earlier ones depend on the caller reusing the
 * same instance. Each returns an int status: 0 when a value is set or read, 11 where a lookup
 * yields null or -1, 8 when no branch recognises the key, and otherwise whatever the
 * PSystemApplication method returned. Keys outside the fixed cases are routed by prefix, and
 * getter keys may carry an argument that GetSetUtils extracts.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.Control;
import com.caldadex.services.jdlg.controls.PSystemApplication;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.util.List;

import perform.PString;

/**
 * Has no fields; both methods act only on their arguments.
 */
public final class GetSet_PSystemApplication {
	/**
	 * Reads the value from s as a string or an int depending on the key, and returns the target
	 * setter's own code. Keys whose setter returns nothing answer 0. Exceptions from s, t or cm
	 * propagate to the caller.
	 */
	public static int setter(SetMessage s, PSystemApplication t, String key, ControlsManager cm) throws Exception {
		// Exact cases are tested before the default branch, so docfileset, filelist and pdfversion
		// are handled here even though they share a prefix with a group below.
		switch(key) {

		// -- ENTIRE OBJECT RELATED
		case "exec":
			return t.setExec(s.getValueString());		
		// The value may carry a control path after the first occurrence of the separator from
		// t.getSep(). For example, with a separator of | the value run.cgi|Main.Field splits into
		// run.cgi for setCgi and main.field, lowercased, as the path. Without a separator, c stays
		// null.
		case "cgi": {
			String value = s.getValueString();
			Control c = null;
			// The separator in effect is whatever the last sep key set, so sep must come before a
			// cgi value that relies on a new one.
			int i = value.indexOf(t.getSep());
			if(i != -1) {
				String nodepath = value.substring(i + 1).toLowerCase();
				value = value.substring(0, i);
				// get ref to control to set with result
				List nodepathsplitted = cm.getTokenList(nodepath);
				// The path is tokenised by the ControlsManager, and the full token count is passed
				// along with the list to resolve the target control.
				c = cm.getControlByPath(nodepathsplitted, nodepathsplitted.size());
			}
			return t.setCgi(value, c);
		}
			// -- FILE RELATED
		case "dlgfileset":
			// dlgfileset reaches the same setter as docfileset, so both keys have one effect.
			return t.setDocfileset(s.getValueString());

		case "docfileset":
			return t.setDocfileset( s.getValueString() );
		case "openfile":
			return t.setOpenfile( s.getValueString() );
		case "closefile":
			// closefile, closewriter and closereader call setters whose result is not used and
			// always answer 0.
			t.setClosefile();
			return 0;
		case "write":
			return t.setWrite( s.getValueString() );
		case "writeline":
			return t.setWriteline( s.getValueString() );
		case "openwriter":
			return t.setOpenwriter( s.getValueString() );
		case "closewriter":
			t.setClosewriter();
			return 0;
		case "openreader":
			return t.setOpenreader( s.getValueString() );
		case "closereader":
			t.setClosereader();
			return 0;
		case "rename": case "filerename":
			return t.setFilerename(s.getValueString());
		case "filedelete":
			return t.setFiledelete(s.getValueString());
		case "filecopy":
			return t.setFilecopy(s.getValueString());
		case "filemove":
			return t.setFilemove(s.getValueString());
		case "filemkdir":
			return t.setFilemkdir(s.getValueString());
		case "filelist":
			return t.setFilelist(s.getValueString());
		case "sep":
			t.setSep(s.getValueString());
			return 0;
		// itextversion is accepted as a key but calls nothing on t; the version is only readable
		// through getter.
		case "itextversion":
			return 0;
		// Unlike docpdfversion below, which passes on the setter's code, this key discards it and
		// answers 0. Because it is matched here, pdfversion never reaches the pdf prefix group.
		case "pdfversion":
		{
			t.setDocpdfversion( s.getValueString() );
			return 0;
		}
		case "systemout":
			t.setSystemout(s.getValueString());
			return 0;
		case "systemerr":
			t.setSystemerr(s.getValueString());
			return 0;
		case "netuse":
			return t.setNetuse(s.getValueString());		
		case "netusedel":
			return t.setNetusedel(s.getValueString());		
		case "copyfile":
			return t.setCopyfile(s.getValueString());
		case "taskuserlist":
			return t.setTaskuserlist(s.getValueString());		
			// ------------------ DOC
		default:
			// Prefix groups only narrow the search. A key with a known prefix but no matching
			// inner case leaves its block and ends at return 8.
			if(key.startsWith("doc")) {
				switch(key) {
				case "docnew":
					return t.setDocnew( s.getValueString() );
				case "docopen":
					// docopen, docclose, docpagebr, doctextcutln and doctabspaces read the value
					// as an int; the other doc keys read a string.
					return t.setDocopen( s.getValueInt() );
				case "docclose":
					return t.setDocclose( s.getValueInt() );
				case "dociheader":
					return t.setDociheader( s.getValueString() );
				case "doctheaderln":
					return t.setDoctheaderln( s.getValueString() );
				case "doctheader":
					return t.setDoctheader( s.getValueString() );
				case "docifooter":
					return t.setDocifooter( s.getValueString() );
				case "doctfooterln":
					return t.setDoctfooterln( s.getValueString() );
				case "doctfooter":
					return t.setDoctfooter( s.getValueString() );
				case "doctextln":
					return t.setDoctextln( s.getValueString() );
				case "docimage":
					return t.setDocimage( s.getValueString() );
				// Several cases list two spellings for one setter, for example docnewtable and
				// doctablenew.
				case "docnewtable": case"doctablenew":
					return t.setDoctablenew( s.getValueString() );
				case "doctablepnew":
					return t.setDoctablepnew( s.getValueString() );
				case "doctablepcellnew":
					return t.setDoctablepcellnew( s.getValueString() );
				case "doctablepcelladd":
					// doctablepcelladd takes no value from s.
					return t.setDoctablepcelladd();
				case "doctablecolw": case "doccellwidths":
					return t.setDoctablecolw( s.getValueString() );
				case "doctableadd": case "docaddtable":
					return t.setDoctableadd( s.getValueString() );
				case "doctextcell": case "doctablecelltxt":
					return t.setDoctablecelltxt( s.getValueString() );
				case "docimagecell": case "doctablecellimg":
					return t.setDoctablecellimg( s.getValueString() );
				case "doctablecell": case"doctablecelltab":
					return t.setDoctablecelltab( s.getValueString() );
				case "docdirecttext":
					return t.setDocdirecttext( s.getValueString() );
				case "docdirectvartext":
					return t.setDocdirectvartext( s.getValueString() );
				case "docdirectimage":
					return t.setDocdirectimage( s.getValueString() );
				case "docdirectimagetopage":
					return t.setDocdirectimagetopage( s.getValueString() );
				case "docblankline":
					return t.setDocblankline( s.getValueString() );
				case "docdirectborder":
					return t.setDocdirectborder( s.getValueString() );
				case "docpagebr":
					return t.setDocpagebr( s.getValueInt() );
				case "docmargins":
					return t.setDocmargins( s.getValueString() );
				case "docfont":
					return t.setDocfont( s.getValueString() );
				case "docbufbarcode":
					return t.setDocbufbarcode( s.getValueString() );
				case "docdirectbarcode":
					return t.setDocdirectbarcode( s.getValueString() );
				case "docbarcode":
					return t.setDocbarcode( s.getValueString() );
				case "docbufqrcode":
					return t.setDocbufqrcode( s.getValueString() );
				case "docdirectqrcode":
					return t.setDocdirectqrcode( s.getValueString() );
				case "docqrcode":
					return t.setDocqrcode( s.getValueString() );
				case "docsize":
					return t.setDocsize( s.getValueString() );
				case "docpassword":
					return t.setDocpassword( s.getValueString() );
				case "docimagebounds":
					return t.setDocimagebounds( s.getValueString() );
				case "docwatermark":
					return t.setDocwatermark( s.getValueString() );
				case "docbufimage":
					return t.setDocbufimage( s.getValueString() );
				case "doclinedist":
					return t.setDoclinedist( s.getValueString() );
				case "docchardist":
					return t.setDocchardist( s.getValueString() );
				case "docmergedocs":
					return t.setDocmergedocs( s.getValueString() );
				case "doctextcutln":
					return t.setDoctextcutln( s.getValueInt() );
				case "docreducesize":
					return t.setDocreducesize( s.getValueString() );
				case "doctabspaces":
					return t.setDoctabspaces( s.getValueInt() );
				case "docwriteuccs":
					return t.setDocwriteuccs( s.getValueString() );
				case "docpdfversion":
				{
					return t.setDocpdfversion( s.getValueString() );
				}
				}
				// ----------------------- PDF
			} else if(key.startsWith("pdf")) {
				switch(key) {
				case "pdfprint":
					return t.setPdfprint( s.getValueString() );
				}
				// ------------------- REST
			} else if(key.startsWith("rest")) {
				switch(key) {
				case "restget":
					return t.setRestget( s.getValueString() );
				case "restputpost":
					return t.setRestputpost( s.getValueString() );
				case "restgetdelete":
					return t.setRestgetdelete( s.getValueString() );
				case "restput":
					return t.setRestput( s.getValueString() );
				case "restgetputfilter":
					return t.setRestgetputfilter( s.getValueString() );
				case "restpost":
					return t.setRestpost( s.getValueString() );
				case "restdelete":
					return t.setRestdelete( s.getValueString() );
				case "restbasedir":
					return t.setRestbasedir( s.getValueString() );
				case "restlogflag":
					// restlogflag reads an int, while restlogflag2 reads a string.
					return t.setRestlogflag( s.getValueInt() );
				case "resttest":
					return t.setResttest( s.getValueString() );
				case "restbaseuri":
					return t.setRestbaseuri( s.getValueString() );
				case "restlogin":
					return t.setRestlogin( s.getValueString() );
				case "restconfigname":
					return t.setRestconfigname( s.getValueString() );
				case "restlogflag2":
					return t.setRestlogflag2( s.getValueString() );
				case "restauthtype":
					return t.setRestauthtype( s.getValueString() );
				}
				// -------------- DESKTOP
			} else if(key.startsWith("desk")) {
				switch(key) {
				case "deskopen":
					return t.setDeskopen( s.getValueString() );
				case "deskedit":
					return t.setDeskedit( s.getValueString() );
				case "deskprint":
					return t.setDeskprint( s.getValueString() );
				case "deskbrowse":
					return t.setDeskbrowse( s.getValueString() );
				case "deskmail":
					return t.setDeskmail( s.getValueString() );
				}
				// ------------------- MAIL
			} else if(key.startsWith("mail")) {
				switch(key) {
				case "mailrecip":
					return t.setMailrecip( s.getValueString() );
				case "mailattach":
					return t.setMailattach( s.getValueString() );
				case "mailauthent":
					return t.setMailauthent( s.getValueString() );
				case "mailstore":
					return t.setMailstore( s.getValueString() );
				case "mailsend":
					return t.setMailsend( s.getValueString() );
				case "mailclear":
					// mailclear ignores the message value and always passes 1.
					return t.setMailclear( 1 );
				case "mailcc":
					return t.setMailcc( s.getValueString() );
				case "mailbodytext":
					return t.setMailbodytext( s.getValueString() );
				case "mailbodyfile":
					return t.setMailbodyfile( s.getValueString() );
				}
				// ---------------- FTP
			} else if(key.startsWith("ftp")) {
				switch(key) {
				case "ftpconnect":	
					return t.setFtpconnect( s.getValueString() );
				case "ftpdisconnect":
					// Any result of setFtpdisconnect is not forwarded; this key always answers 0.
					t.setFtpdisconnect( s.getValueInt() );
					return 0;
				case "ftpdownload":	
					return t.setFtpdownload( s.getValueString() );
				case "ftpupload":	
					return t.setFtpupload( s.getValueString() );
				case "ftprename":
					return t.setFtprename( s.getValueString() );
				case "ftpfilelist":
					return t.setFtpfilelist( s.getValueString() );
				case "ftpchmod":
					return t.setFtpchmod( s.getValueString() );
				case "ftpconfig":
					return t.setFtpconfig( s.getValueString() );
				}
				// ---------------- XML
			} else if(key.startsWith("xml")) {
				switch(key) {
				case "xmlopenwrite":
					return t.setXmlopenwrite( s.getValueString() );
				case "xmlclosewrite":
					// xmlclosewrite takes no value from s.
					return t.setXmlclosewrite();
				case "xmlelemstart":
					return t.setXmlelemstart( s.getValueString() );
				case "xmlelemend":
					return t.setXmlelemend( s.getValueString() );
				case "xmlelem":
					return t.setXmlelem( s.getValueString() );
				case "xmlchars":
					return t.setXmlchars( s.getValueString() );
				case "xmlcomment":
					return t.setXmlcomment( s.getValueString() );
				case "xmlparse":
					return t.setXmlparse( s.getValueString() );
				}
			}
		}
		// Reached by unmatched keys in any prefix group and by keys with no known prefix.
		return 8;
	}

	/**
	 * Sets the value type before the value: 1 goes with setValueInt and 2 with setValueString, as
	 * every branch below pairs them. The return code follows the same scheme as setter, with 50 as
	 * an extra code from readline.
	 */
	public static int getter(String key2, PSystemApplication t, GetResponseMessage messageResponse, ControlsManager cm) throws Exception {
		// The plain switch is tried only when key2 contains no ']'. Bracketed keys, and plain keys
		// not in the switch such as filelist, go on to the prefix tests below.
		if( key2.lastIndexOf(']') == -1 ) {
			switch (key2) {
			case "readline":
			{
				messageResponse.setValuesType(2);
				// getReadline returns either the line as an object or a Boolean flag. A flag
				// becomes an empty string, with code 50 for true and 11 for false.
				Object result = t.getReadline();
				int rc = 0;
				if( result instanceof Boolean ) {
					if( (Boolean) result )
						rc = 50;
					else
						rc = 11;
					result = "";
				}
				// toString is used, so any non-Boolean result is sent as text with code 0.
				messageResponse.setValueString(result.toString());
				return rc;
			}
			case "execstatus": case "cmdlaststatus":
				messageResponse.setValuesType(1);
				messageResponse.setValueInt( t.getCmdlaststatus() );
				return 0;
			case "cmdlastoutput":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getCmdlastoutput() );
				return 0;
			case "cmdlasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getCmdlasterror() );
				return 0;
				// -- DOCUMENT
			case "docmargins":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getDocmargins() );
				return 0;
			case "docsize":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getDocsize() );
				return 0;
			case "doclinedist":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getDoclinedist() );
				return 0;
			case "docchardist":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getDocchardist() );
				return 0;
			case "doclasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getDoclasterror() );
				return 0;
			case "doctextcutln":
				messageResponse.setValuesType(1);
				messageResponse.setValueInt( t.getDoctextcutln() );
				return 0;
			case "pdflasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getPdflasterror() );
				return 0;
			case "filelasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getFilelasterror() );
				return 0;
			case "maillasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getMaillasterror() );
				return 0;
			case "xmlreadbuf":
			{
				messageResponse.setValuesType(2);
				// The buffer getter returns a pair: element 0 is the text, and element 1 is an
				// Integer status passed through unchanged as the return code.
				Object[] result = t.getXmlreadbuf();
				int rc = (Integer) result[1];
				messageResponse.setValueString( result[0].toString() );
				return rc;
			}
			case "xmllasterror":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getXmllasterror() );
				return 0;
			case "sep":
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getSep() );
				return 0;
			}
		}

		// startsWith lets the key carry a bracketed path after its name. The int result is sent
		// even when it is -1, and that case also returns 11.
		if( key2.startsWith("fileexists") ) {
			String filePath = GetSetUtils.getPathsStringIndexValue(key2); // break down path
			messageResponse.setValuesType(1);
			int result = t.getFileexists( filePath );
			messageResponse.setValueInt( result );
			return result == -1 ? 11 : 0;	
		} else if( key2.startsWith("filecanwrite") ) {
			String filePath = GetSetUtils.getPathsStringIndexValue(key2); // break down path
			messageResponse.setValuesType(1);
			int result = t.getFilecanwrite( filePath );
			messageResponse.setValueInt( result );
			return result == -1 ? 11 : 0;	

		} else if( key2.startsWith("filelist") ) {
			String result;
			// Integer.MIN_VALUE marks the absence of an index, so that value can never be asked
			// for as an index.
			int index = Integer.MIN_VALUE;
			// without an index the number of entries is returned as int
			if( key2.indexOf('[') != -1 ) {
				index = GetSetUtils.getPathsIndexValue(key2);
			}
			result = t.getFilelist( index );
			// On a null result the value type is still set but no value is written, and 11 is
			// returned.
			int rc = (result != null) ? 0 : 11;
			if( index != Integer.MIN_VALUE ) {
				messageResponse.setValuesType(2);
			} else {
				messageResponse.setValuesType(1);
			}
			if(result != null) {
				if( index != Integer.MIN_VALUE ) {
					messageResponse.setValueString(result);
				} else {
					// In count mode the string result is parsed into an int by PString.
					messageResponse.setValueInt( PString.integerParseInt(result) );
				}
			}
			return rc;

		} else if( key2.startsWith("netisreachable") ) {
			// Same -1 to 11 mapping as fileexists, with the argument taken from the key.
			int result = t.getNetisreachable( GetSetUtils.getPathsStringIndexValue(key2) );
			messageResponse.setValuesType(1);
			messageResponse.setValueInt(result);
			return result == -1 ? 11 : 0;

		} else if( key2.startsWith("taskuserlist") ) { 
			// A null result is sent as an empty string with code 11, the pattern repeated for the
			// rest, crypt, sha and cgi keys below.
			String result = t.getTaskuserlist( GetSetUtils.getPathsStringIndexValue(key2) );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}	
		} else if( key2.startsWith("restlasterror") ) { 
			// restlasterror always asks GetSetUtils for an integer index and returns 0 whatever
			// text comes back.
			int index = GetSetUtils.getPathsIndexValue(key2);
			messageResponse.setValuesType(2);
			messageResponse.setValueString( t.getRestlasterror( index ) );
			return 0;
		} else if( key2.startsWith("reststatus") ) { 
			// Without a bracket the getter receives null as its argument; for example, reststatus
			// alone calls getReststatus(null). The next five branches work the same way with their
			// own getters.
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getReststatus( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("restconfigarg") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getRestconfigarg( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("restcurrentarg") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getRestcurrentarg( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("cryptestring") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getCryptestring( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("cryptdstring") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getCryptdstring( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("shastring") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getShastring( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("shafile") ) { 
			String divName = null;
			if( key2.indexOf('[') != -1 )
				divName = GetSetUtils.getPathsStringIndexValue(key2);
			String result = t.getShafile( divName );
			messageResponse.setValuesType(2);
			if(result != null) {
				messageResponse.setValueString( result );
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}		
		} else if( key2.startsWith("desksupport") ) {
			// Any key starting with desksupport matches, and no argument is extracted.
			messageResponse.setValuesType(1);
			messageResponse.setValueInt( t.getDesksupport() );
			return 0;

			// FTP ---------------	
		} else if( key2.startsWith("ftp") ) {
			// ftplasterror and ftpconnected need an exact match, while ftpfileexists and
			// ftpfilelist may carry a bracketed argument.
			if( key2.equals("ftplasterror") ) {
				messageResponse.setValuesType(2);
				messageResponse.setValueString( t.getFtplasterror() );
				return 0;
			} else if( key2.startsWith("ftpfileexists") ) {
				String filePath = GetSetUtils.getPathsStringIndexValue(key2); // break down path
				messageResponse.setValuesType(1);
				int result = t.getFtpfileexists( filePath );
				// Unlike fileexists, a result of -1 or lower leaves the value unset and only
				// returns 11.
				if( result > -1 ) {
					messageResponse.setValueInt( result );
					return 0;
				} else {
					return 11;
				}	
			} else if( key2.equals("ftpconnected") ) {
				messageResponse.setValuesType(1);
				messageResponse.setValueInt(t.getFtpconnected());
				return 0;
			} else if( key2.startsWith("ftpfilelist") ) {
				String result;
				int index = Integer.MIN_VALUE;
				// without an index the number of entries is returned as int
				if( key2.indexOf('[') != -1 ) {
					index = GetSetUtils.getPathsIndexValue(key2);
				}
				// Same index and count handling as filelist, but against the FTP listing.
				result = t.getFtpfilelist( index );
				int rc = (result != null) ? 0 : 11;
				if( index != Integer.MIN_VALUE ) {
					messageResponse.setValuesType(2);
				} else {
					messageResponse.setValuesType(1);
				}
				if(result != null) {
					if( index != Integer.MIN_VALUE ) {
						messageResponse.setValueString(result);
					} else {
						messageResponse.setValueInt( PString.integerParseInt(result) );
					}
				}
				return rc;
			}

		} else if( key2.startsWith("cgi") ) {
			// The argument extracted from the key is passed to getCgi; a null answer becomes an
			// empty string with code 11.
			String v = t.getCgi( GetSetUtils.getPathsStringIndexValue(key2) );
			messageResponse.setValuesType(2);
			if(v != null) {
				messageResponse.setValueString(v);
				return 0;
			} else {
				messageResponse.setValueString( "" );
				return 11;			
			}
		} else if( key2.startsWith("dociscorrupt") ) {
			String filePath = GetSetUtils.getPathsStringIndexValue(key2); // break down path
			messageResponse.setValuesType(1);
			// dociscorrupt and docisinuse follow the fileexists pattern: the int result is always
			// sent, and -1 maps to 11.
			int result = t.getDociscorrupt( filePath );
			messageResponse.setValueInt( result );
			return result == -1 ? 11 : 0;	
		} else if( key2.startsWith("docisinuse") ) {
			String filePath = GetSetUtils.getPathsStringIndexValue(key2); // break down path
			messageResponse.setValuesType(1);
			int result = t.getDocisinuse( filePath );
			messageResponse.setValueInt( result );
			return result == -1 ? 11 : 0;	
		}

		// # # # # # #
		// # CONST   #
		// # # # # # #

		if( key2.equals("itextversion") ) {
			messageResponse.setValuesType(2);
			messageResponse.setValueString( t.getItextversion() );
			return 0;
		}
		// isitext141 and isitext217 both answer 0 without consulting t.
		if( key2.equals("isitext141") ) {
			messageResponse.setValuesType(1);
			messageResponse.setValueInt( 0 );
			return 0;
		}
		if( key2.equals("isitext217") ) {
			messageResponse.setValuesType(1);
			messageResponse.setValueInt( 0 );
			return 0;
		}
		// Code 8 reports that no branch recognised key2; nothing has been written to
		// messageResponse in that case.
		return 8;
	}
}
