/*
 * Holds the per-application settings of a dialog client and serves them as named attributes.
 * setAttributeValue and getAttributeValue look up each name in the static attributeList to get an
 * integer ID, switch on it, and pass names not in the list to the EDialog superclass. Many
 * settings keep a local value plus a "Set" flag and fall back to the ESystem object until set; the
 * enable flags copy the system value on first read. Atoms and start atoms live in two lazily
 * created maps, and a copy of the start atoms goes to each session started through the start
 * attribute. Printer work goes to a lazily built RawPrinter, and mouse and host lookups go to the
 * ControlsManager, which setControlsManager must supply before those attributes are read.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.api.UnifiedData;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.RawPrinter;
import com.caldadex.services.tools.RawPrinterPipeLp;
import com.caldadex.services.tools.RawPrinterWin32;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * There is one instance per application: getEApplication returns the instance itself, and
 * construction assigns a distinct appid from a static counter.
 */
public final class EApplication extends EDialog {

    @Override
    protected void finalize() throws Throwable {
        // dispose returns at once if the object is already disposed, so running it here after an
        // explicit dispose does no further work.
        dispose();
    }

    public EApplication(String appName) {
        // The fixed id and the font attributes are set before appName. The face, size and style
        // name come from the StartUp default font, so a new application starts with that font.
        setId("application");

        initializeOurFontAttributes();

        this.appName = appName;

    }

    @Override
    public void dispose() {
        // Guards against a second run. The superclass call disposes the inherited state before the
        // maps and references below are dropped.
        if (isDisposed)
            return;

        super.dispose();

        // Each map is cleared and then set to null. After dispose cmgr is null, so the mouse
        // attributes throw just as the address ones do, while printer attributes build a new
        // printer on first use.
        if (atomMap != null) {
            atomMap.clear();
            atomMap = null;
        }
        if (startAtomMap != null) {
            startAtomMap.clear();
            startAtomMap = null;
        }

        cmgr = null;
        printer = null;
        defaultIcon = null;
        baseurl = null;
        helpBaseUrl = null;
        refPoint = null;
        clipboardContextMenu = null;
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public void eloq2swing(boolean updatePhysicals) {

    }

    @Override
    public void swing2eloq(Dlg.Rs.DO upRS) {
        // A null response is skipped. Otherwise the three current mouse values are cached on the
        // response under their attribute names with index 0.
        if (upRS != null) {

            // When the response carries a new cache generation, the generation is recorded and
            // cacheId is reset to 0. The reset therefore happens once per generation, not on every
            // call.
            if (cacheGeneration != upRS.cacheGeneration) {
                cacheGeneration = upRS.cacheGeneration;
                cacheId = 0;
            }
            upRS.cache(this, "mousemodkeys", 0, getMouseModKeys());
            upRS.cache(this, "mousebutton", 0, getMouseButton());
            upRS.cache(this, "mouseclickcount", 0, getMouseClickCount());
        }
    }

    private void initializeOurFontAttributes() {
        // getDefaultFont is called three times, once per attribute. The style int is turned into a
        // name by FontReference.styleName.
        fontface = StartUp.getDefaultFont().getName();
        fontsize = StartUp.getDefaultFont().getSize();
        fontstyle = FontReference.styleName(StartUp.getDefaultFont().getStyle());
    }
    /**
     * Created on first use by initPrinter. Every printer method checks for null first, so none of
     * them needs an earlier call to create it.
     */
    private RawPrinter printer = null;
    private static final String APPNAME_ATTR_NAME = "name";

    private void initPrinter() {

        // Windows uses the Win32 raw printer and any other platform uses the lp pipe printer. The
        // choice is made only when printer is null.
        if (StartUp.running_on_windows) {
            printer = new RawPrinterWin32();
        } else {
            printer = new RawPrinterPipeLp();
        }

    }

    @Override
    public void executeHelpRequest(String helportl, boolean absolute) {
        String helpurl = null;
        // A relative help path is joined to this application's help base. If the result is still
        // not absolute, the system help base is put in front. Example: help base "help/" and
        // "index.html" give "help/index.html", which is relative, so the system help base URL is
        // prefixed.
        if (!absolute) {

            helpurl = this.getHelpBaseUrl() + helportl;

            if (!AbstractControl.isAbsoluteURL(helpurl)) {
                helpurl = ESystem.getObject().getHelpBaseURL() + helpurl;
            }
        } else {
            helpurl = helportl;
        }

        ESystem.getObject().executeBrowserRequest(helpurl);

    }

    @Override
    public void executeHelpRequest() {
        // Only the two-argument form is served by this class; the no-argument form throws
        // IllegalAccessError.
        throw new IllegalAccessError("EApplication.executeHelpRequest()");
    }

    private String appName = null;
    private static final String ATOM_ATTR_NAME = "atom";
    private static final String ATOMS_ATTR_NAME = "atoms";

    private String getAppName() {
        // A null appName reads back as the empty string, so the appname attribute never returns
        // null.
        return appName != null ? appName : "";
    }

    /**
     * Maps atom names to values. It is null whenever there are no atoms, so every reader checks
     * for null first.
     */
    private HashMap<String, UnifiedData> atomMap = null;
    private static final String STARTATOM_ATTR_NAME = "startatom";
    private static final String STARTATOMS_ATTR_NAME = "startatoms";

    private void setAtom(String name, String value) {
        // An empty string deletes the atom instead of storing it, and the map is dropped when the
        // last entry goes. Example: setting "x" to "" when only "x" is present leaves atomMap
        // null.
        if (value.length() != 0) {
            if (atomMap == null) {
                atomMap = new HashMap<String, UnifiedData>();
            }
            atomMap.put(name, new UnifiedData(value));
        } else if (atomMap != null) {
            atomMap.remove(name);
            if (atomMap.isEmpty())
                atomMap = null;
        }
    }

    private void setAtom(String name, int value) {
        // Integer values are always stored, zero included; only an empty string removes an atom.
        if (atomMap == null) {
            atomMap = new HashMap<String, UnifiedData>();
        }
        atomMap.put(name, new UnifiedData(value));
    }

    private UnifiedData getAtom(String name) {
        Object obj = (atomMap != null) ? atomMap.get(name) : null;
        // A missing atom reads as empty string data, so a deleted atom and one never set look the
        // same to callers.
        return obj != null ? (UnifiedData) obj : new UnifiedData("");
    }

    /**
     * Replaces all atoms with copies of the given entries. Each value is rebuilt as string or int
     * data by its type, so the caller's UnifiedData objects are not shared with this map. The map
     * argument must not be null.
     */
    public void setAtomMap(HashMap<String, UnifiedData> map) {
        if (atomMap == null) {
            atomMap = new HashMap<String, UnifiedData>();
        } else {
            atomMap.clear();
        }
        for (Map.Entry<String, UnifiedData> entry : map.entrySet()) {
            UnifiedData data = entry.getValue();
            atomMap.put(entry.getKey(), data.isStringData() ? new UnifiedData(data.getStringData()) : new UnifiedData(data.getIntData()));
        }
    }

    private String getAtoms() {
        // Returns only the names, sorted and joined by newlines with no trailing newline. Example:
        // atoms "b" and "a" give "a", a newline, then "b"; no atoms give the empty string.
        StringBuilder ret = new StringBuilder();
        Set<String> keyset = (atomMap != null) ? atomMap.keySet() : null;
        if (keyset != null && keyset.size() != 0) {
            List<String> sorted = new ArrayList<String>(keyset);
            Collections.sort(sorted);
            ListIterator<String> itr = sorted.listIterator();
            while (itr.hasNext()) {
                if (ret.length() != 0)
                    ret.append("\n");
                ret.append(itr.next());
            }
        }

        return ret.toString();
    }

    private static HashMap<String, UnifiedData> cloneAtoms(HashMap<String, UnifiedData> atoms) {
        // Returns null rather than an empty map when there is nothing to copy. Otherwise each
        // value is rebuilt by type into a new map.
        if (atoms != null && atoms.size() != 0) {
            HashMap<String, UnifiedData> cloned = new HashMap<String, UnifiedData>();
            for (Map.Entry<String, UnifiedData> entry : atoms.entrySet()) {
                UnifiedData data = entry.getValue();
                cloned.put(entry.getKey(), data.isStringData() ? new UnifiedData(data.getStringData()) : new UnifiedData(data.getIntData()));
            }
            return cloned;
        }
        return null;
    }

    private int setStart(String sessionKey) {
        // Each start gets its own copy of the start atoms, so start atoms set afterwards do not
        // change sessions already started. Returns 0 when Session.startByKey reports success and
        // 11 otherwise.
        return Session.startByKey(sessionKey, cloneAtoms(startAtomMap)) ? 0 : 11;
    }

    /**
     * Follows the same null-when-empty rule as atomMap. Copies of these values are handed to the
     * sessions that setStart starts.
     */
    private HashMap<String, UnifiedData> startAtomMap = null;

    private void setStartAtom(String name, String value) {
        // Works like setAtom: an empty string removes the entry, and the map is dropped when it
        // becomes empty.
        if (value.length() != 0) {
            if (startAtomMap == null) {
                startAtomMap = new HashMap<String, UnifiedData>();
            }
            startAtomMap.put(name, new UnifiedData(value));
        } else if (startAtomMap != null) {
            startAtomMap.remove(name);
            if (startAtomMap.isEmpty())
                startAtomMap = null;
        }
    }

    private void setStartAtom(String name, int value) {
        // Int values are always stored, including 0.
        if (startAtomMap == null) {
            startAtomMap = new HashMap<String, UnifiedData>();
        }
        startAtomMap.put(name, new UnifiedData(value));
    }

    private UnifiedData getStartAtom(String name) {
        Object obj = (startAtomMap != null) ? startAtomMap.get(name) : null;
        // A missing start atom reads as empty string data.
        return obj != null ? (UnifiedData) obj : new UnifiedData("");
    }

    private String getStartAtoms() {
        // Gives the start atom names, sorted and newline-joined, or the empty string when there
        // are none.
        StringBuilder ret = new StringBuilder();
        Set<String> keyset = (startAtomMap != null) ? startAtomMap.keySet() : null;
        if (keyset != null && keyset.size() != 0) {
            List<String> sorted = new ArrayList<String>(keyset);
            Collections.sort(sorted);
            ListIterator<String> itr = sorted.listIterator();
            while (itr.hasNext()) {
                if (ret.length() != 0)
                    ret.append("\n");
                ret.append(itr.next());
            }
        }

        return ret.toString();
    }
    /**
     * Set through setLogoicon. A null value means getLogoicon uses the superclass icon.
     */
    public String defaultIcon = null;
    private static final String CLASS_ATTR_NAME = "Application";
    private static final String RETURN_LCASE_ATTR_NAME = "returnlcase";

    @Override
    public void setLogoicon(String dIcon) {
        // An empty string clears the icon so that getLogoicon falls back to the superclass. A null
        // argument is not accepted, because length() is called on it.
        if (dIcon.length() > 0)
            defaultIcon = dIcon;
        else
            defaultIcon = null;
    }

    @Override
    public String getLogoicon() {
        // Reads the field once, so the null check and the return use the same value.
        String icon = defaultIcon;
        if (icon != null) {
            return icon;
        } else {
            return super.getLogoicon();
        }
    }

    @Override
    public String getClassName() {
        return CLASS_ATTR_NAME;
    }
    /**
     * In the returnlcase value, bit 1 lowers IDs and bit 2 lowers class names. returnLcaseSet
     * stays false until the first set or read; that first read copies the ESystem value.
     */
    private boolean returnLcase_ID = false;
    private boolean returnLcase_CLASS = false;
    private boolean returnLcaseSet = false;
    private static final String BASEURL_ATTR_NAME = "baseurl";

    private void setReturnLcase(int returnLcase) {
        // Example: 3 sets both flags, 2 sets only the class flag, and 0 clears both. Higher bits
        // are ignored and not kept.
        returnLcase_ID = (returnLcase & 1) != 0;
        returnLcase_CLASS = (returnLcase & 2) != 0;
        returnLcaseSet = true;
    }

    private int getReturnLcase() {
        if (returnLcaseSet == false) {
            setReturnLcase(ESystem.getObject().getReturnLcase());
        }

        // Rebuilds the value from the two flags, so a stored 7 reads back as 3.
        return (returnLcase_ID ? 1 : 0) | (returnLcase_CLASS ? 2 : 0);
    }

    @Override
    public String return_ID(String id) {
        // Loads the system value lazily, as getReturnLcase does. The ID is lowercased only when
        // the ID flag is on and id is not null.
        if (returnLcaseSet == false) {
            setReturnLcase(ESystem.getObject().getReturnLcase());
        }

        return id != null && returnLcase_ID ? id.toLowerCase() : id;
    }

    @Override
    public String return_CLASS(String clazz) {
        if (returnLcaseSet == false) {
            setReturnLcase(ESystem.getObject().getReturnLcase());
        }
        // Class names are lowercased only when bit 2 is set.
        return clazz != null && returnLcase_CLASS ? clazz.toLowerCase() : clazz;
    }
    /**
     * The empty default counts as relative, so getBaseurl then returns the system base URL alone.
     */
    private String baseurl = "";
    private static final String HELPBASEURL_ATTR_NAME = "helpbaseurl";

    public void setBaseurl(String url) {
        baseurl = url;
    }

    @Override
    public String getBaseurl() {
        // An absolute baseurl is returned as is. A relative one, including the empty string, is
        // appended to the ESystem base URL. Example: "app/" gives the system base followed by
        // "app/".
        if (AbstractControl.isAbsoluteURL(baseurl)) {
            return baseurl != null ? baseurl : "";
        } else {
            return ESystem.getObject().getBaseURL() + baseurl;
        }
    }
    /**
     * Put in front of relative help paths by executeHelpRequest. The helpbaseurl attribute reads
     * it back raw, with no system prefix.
     */
    private String helpBaseUrl = "";
    private static final String BROWSER_ATTR_NAME = "browser";
    private static final String ACTIVE_ON_TOP_ATTR_NAME = "activeontop";

    private void setHelpBaseUrl(String url) {
        helpBaseUrl = url;
    }

    private String getHelpBaseUrl() {
        return helpBaseUrl;
    }

    private void setBrowser(String url) {
        String myurl = null;
        // Resolves the URL the same way help paths are resolved. A relative URL is joined to the
        // raw baseurl field (not getBaseurl), and then to the system base URL if it is still
        // relative. Example: baseurl "app/" and "x.html" give the system base followed by
        // "app/x.html".
        if (!AbstractControl.isAbsoluteURL(url)) {

            myurl = baseurl + url;
            if (!AbstractControl.isAbsoluteURL(myurl)) {
                myurl = ESystem.getObject().getBaseURL() + myurl;
            }
        } else {
            myurl = url;
        }
        ESystem.getObject().executeBrowserRequest(myurl);

    }
    /**
     * Defaults to on. The attribute maps any nonzero value to true and reads back as 1 or 0.
     */
    private boolean activeOnTop = true;
    private static final String IPADDRESS_ATTR_NAME = "ipaddress";
    private static final String DNSNAME_ATTR_NAME = "dnsname";
    private static final String SERIAL_ATTR_NAME = "serial";

    private void setActiveOnTop(int i) {
        activeOnTop = i != 0;
    }

    private int getActiveOnTop() {
        return activeOnTop ? 1 : 0;
    }

    private String getIPAddress() {
        // Needs a controls manager; before setControlsManager or after dispose this throws
        // NullPointerException. A classic session has no Dlg session and answers as ESystem does.
        Dlg session = cmgr.getSession();
        return (session != null ? session.getLocalHostAddress() : ESystem.getObject().getIPAddress());
    }

    private String getDNSName() {
        // Follows the same controls manager and session rules as getIPAddress, returning the host
        // name instead of the address.
        Dlg session = cmgr.getSession();
        return (session != null ? session.getLocalHostName() : ESystem.getObject().getDnsname());
    }
    /**
     * Static, so one counter is shared by every application in the process.
     */
    private static int serialIdentifier = 0;
    private static final String ENABLE_REFERENCE_ATTR_NAME = "enablereference";
    private static final String REFERENCEPOINT_ATTR_NAME = "referencepoint";

    private void setSerial(int serial) {
        // Only raises the counter and never lowers it. Example: with the counter at 3, a serial of
        // 10 makes the next read return 10; a later serial of 5 changes nothing.
        if (serial > serialIdentifier) {
            serialIdentifier = serial;
        }
    }

    private int getSerial() {
        // Each read returns the current value and then advances it by one, so repeated reads after
        // setting 10 give 10, 11, 12.
        return (serialIdentifier++);
    }

    @Override
    public EApplication getEApplication() {
        return this;
    }
    /**
     * enableReference holds the effective flag. enableReferenceSet tells whether it has been
     * fixed, either by the attribute or by caching the system default.
     */
    private boolean enableReference = false;
    private boolean enableReferenceSet = false;
    private static final String REFERENCEX_ATTR_NAME = "referencex";
    private static final String REFERENCEY_ATTR_NAME = "referencey";

    private void setEnableReference(int enable) {
        enableReference = enable != 0;
        enableReferenceSet = true;
    }

    public boolean getEnableReference() {
        // The first read copies the ESystem value and marks it as set, so a later change of the
        // system value is not seen by this application.
        if (enableReferenceSet == false) {
            enableReference = ESystem.getObject().getEnableReference();
            enableReferenceSet = true;
        }
        return enableReference;
    }

    private int getEnableReferenceAttr() {
        return getEnableReference() ? 1 : 0;
    }
    /**
     * Stays null until a reference coordinate is set or the session point is requested. The X and
     * Y setters create it with the other coordinate at 0.
     */
    private Point refPoint = null;
    private static final String ENABLE_SCALEFACTOR_ATTR_NAME = "enablescalefactor";
    private static final String DIALOGSCALING_ATTR_NAME = "dialogscaling";

    private void setReferenceX(int x) {
        // Example: setting X to 5 on a null point gives (5, 0); a later Y of 7 makes it (5, 7).
        if (refPoint == null) {
            refPoint = new Point(x, 0);
        } else {
            refPoint.x = x;
        }
    }

    private int getReferenceX() {
        // Reads 0 while no point exists and does not create one.
        return refPoint != null ? refPoint.x : 0;
    }

    private void setReferenceY(int y) {
        if (refPoint == null) {
            refPoint = new Point(0, y);
        } else {
            refPoint.y = y;
        }
    }

    private int getReferenceY() {
        return refPoint != null ? refPoint.y : 0;
    }

    public void setSessionRefPoint(Point pt) {
        // Copies the coordinates, so the caller's Point is not stored. pt must not be null.
        if (refPoint == null) {
            refPoint = new Point(pt);
        } else {
            refPoint.x = pt.x;
            refPoint.y = pt.y;
        }
    }

    public Point getSessionRefPoint() {
        // Creates (0, 0) on demand and returns the stored Point itself. A caller that changes the
        // returned Point therefore changes this application's reference point.
        if (refPoint == null) {
            refPoint = new Point(0, 0);
        }

        return refPoint;
    }

    public boolean useSessionRefPoint() {
        // The session reference point is used exactly when the enable reference flag is on,
        // including when that flag comes from the system default.
        return (getEnableReference());
    }
    /**
     * Uses the same lazy system default as enableReference.
     */
    private boolean enableScaleFactor = false;
    private boolean enableScaleFactorSet = false;
    private static final String SCALEFACTOR_ATTR_NAME = "scalefactor";

    private void setEnableScaleFactor(int enable) {
        enableScaleFactor = enable != 0;
        enableScaleFactorSet = true;
    }

    public boolean getEnableScaleFactor() {
        if (enableScaleFactorSet == false) {
            enableScaleFactor = ESystem.getObject().getEnableScaleFactor();
            enableScaleFactorSet = true;
        }
        return enableScaleFactor;
    }

    private int getEnableScaleFactorAttr() {
        return getEnableScaleFactor() ? 1 : 0;
    }
    /**
     * Stored as a factor, where 1.0 means 100 percent. The scalefactor attribute reads it back as
     * a rounded percentage.
     */
    private double sessionScale = 1.0;
    /**
     * Each flag makes its warning print at most once per application.
     */
    private boolean downscaleMessage = false;
    private boolean upscaleMessage = false;
    private static final String ENABLE_MAXIMIZE_ATTR_NAME = "enablemaximize";

    private double validateSessionScale(double s) {
        // Factors are clamped to the range 0.1 to 10.0. Example: 0.05 becomes 0.1 and prints the
        // below-10% warning; 12 becomes 10.0 and prints the above-1000% warning.
        if (s < 0.1) {
            if (!upscaleMessage) {
                upscaleMessage = true;
                System.err.println("Window scale factor below 10% - corrected");
            }
            s = 0.1;
        }
        if (s > 10.0) {
            if (!downscaleMessage) {
                downscaleMessage = true;
                System.err.println("Window scale factor above 1000% - corrected");
            }
            s = 10.0;
        }
        return (s);
    }

    private void setSessionScale(String sc) {
        // The string form is the factor itself, so "1.5" means 150 percent. A string that is not a
        // number makes the Double constructor throw NumberFormatException.
        this.sessionScale = validateSessionScale(new Double(sc));
    }

    private void setSessionScale(int sc) {
        // The int form is a percentage: 250 becomes 2.5, and 5 becomes 0.05, which is clamped to
        // 0.1.
        this.sessionScale = validateSessionScale(new Double(sc) / 100.0);
    }

    private int getSessionScale() {
        // Converts back to percent with rounding, so a factor of 0.1234 reads as 12.
        return (int) Math.round(sessionScale * 100);
    }

    public void setSessionScaleFactor(double scaleFactor) {
        // Stores the factor without the clamp applied to attribute values.
        this.sessionScale = scaleFactor;
    }

    public double getSessionScaleFactor() {
        // Returns 1.0 while scale factors are disabled, whatever sessionScale holds.
        if (getEnableScaleFactor() == true)
            return (sessionScale);
        else
            return 1.0;
    }
    /**
     * Uses the same lazy system default as enableReference.
     */
    private boolean enableMaximize = false;
    private boolean enableMaximizeSet = false;
    private static final String MAXIMIZE_ATTR_NAME = "maximize";

    private void setEnableMaximize(int enable) {
        // Any nonzero value enables maximizing; getEnableMaximizeAttr reads it back as 1 or 0.
        enableMaximize = enable != 0;
        enableMaximizeSet = true;
    }

    public boolean getEnableMaximize() {
        if (enableMaximizeSet == false) {
            enableMaximize = ESystem.getObject().getEnableMaximize();
            enableMaximizeSet = true;
        }
        return enableMaximize;
    }

    private int getEnableMaximizeAttr() {
        return getEnableMaximize() ? 1 : 0;
    }
    /**
     * Unlike the enable flags, maximize has no system fallback and starts as false.
     */
    private boolean maximize = false;
    private static final String ENABLE_SNAP_ATTR_NAME = "enablesnap";

    public void setMaximize(boolean mz) {
        maximize = mz;
    }

    private void setMaximize(int i) {
        maximize = i != 0;
    }

    public boolean getMaximize() {
        return maximize;
    }

    private int getMaximizeAttr() {
        return maximize ? 1 : 0;
    }
    /**
     * Uses the same lazy system default as enableReference.
     */
    private boolean enableSnap = false;
    private boolean enableSnapSet = false;
    private static final String SNAP_ADJUST_SIZE_ATTR_NAME = "snapadjustsize";

    private void setEnableSnap(int enable) {
        enableSnap = enable != 0;
        enableSnapSet = true;
    }

    public boolean getEnableSnap() {
        if (enableSnapSet == false) {
            enableSnap = ESystem.getObject().getEnableSnap();
            enableSnapSet = true;
        }
        return enableSnap;
    }

    private int getEnableSnapAttr() {
        return getEnableSnap() ? 1 : 0;
    }
    /**
     * Uses the same lazy system default as enableReference.
     */
    private boolean snapAdjustSize = false;
    private boolean snapAdjustSizeSet = false;
    private static final String SNAP_ATTR_NAME = "snap";
    /**
     * These bit flags can be combined in the snap value. For example, SNAP_LEFT_TOP |
     * SNAP_RIGHT_BOTTOM gives 9.
     */
    public static final int SNAP_LEFT_TOP = 0x01;
    public static final int SNAP_LEFT_BOTTOM = 0x02;
    public static final int SNAP_RIGHT_TOP = 0x04;
    public static final int SNAP_RIGHT_BOTTOM = 0x08;

    private void setSnapAdjustSize(int i) {
        snapAdjustSize = i != 0;
        snapAdjustSizeSet = true;
    }

    public boolean getSnapAdjustSize() {
        if (snapAdjustSizeSet == false) {
            snapAdjustSize = ESystem.getObject().getSnapAdjustSize();
            snapAdjustSizeSet = true;
        }
        return snapAdjustSize;
    }

    private int getSnapAdjustSizeAttr() {
        return getSnapAdjustSize() ? 1 : 0;
    }
    /**
     * Any int is stored as given; no bits are checked or masked.
     */
    private int snap = 0;
    private static final String OPENPRINTER_ATTR_NAME = "openprinter";
    private static final String CLOSEPRINTER_ATTR_NAME = "closeprinter";
    private static final String PRINT_ATTR_NAME = "print";
    private static final String PRINTERNAME_ATTR_NAME = "printername";
    private static final String PRINTERLASTERROR_ATTR_NAME = "printerlasterror";
    private static final String PRINTERS_ATTR_NAME = "printers";
    private static final String KEEPALIVE_ATTR_NAME = "keepalive";

    public void setSnap(int i) {
        snap = i;
    }

    public int getSnap() {
        return snap;
    }

    private int setOpenPrinter(String lpName) {
        if (printer == null)
            initPrinter();
        // Returns 0 on success and 11 when the printer reports failure. setClosePrinter and
        // setPrint use the same codes, and setAttributeValue returns them unchanged.
        if (!printer.open(lpName))
            return 11;
        return 0;
    }

    private int setClosePrinter() {
        if (printer == null)
            initPrinter();
        if (!printer.close())
            return 11;
        return 0;
    }

    private int setPrint(Dlg.Rq.SET vRS) {
        if (printer == null)
            initPrinter();
        // only binary values can be printed
        if (vRS.v_type != 3 || !printer.print(vRS.v_bv, vRS.v_bv_off, vRS.v_bv_len))
            return 11;
        return 0;
    }

    private String getPrinterName() {
        if (printer == null)
            initPrinter();
        // The name comes from the printer object, which is built on first use like in every
        // printer method here.
        return printer.printerName();
    }

    private void setPrinterName(String name) {
        if (printer == null)
            initPrinter();
        printer.setPrinterName(name);
    }

    private String getPrinterLastError() {
        if (printer == null)
            initPrinter();
        return printer.lastError();
    }

    private String getPrinters() {
        if (printer == null)
            initPrinter();
        return printer.printers();
    }
    /**
     * -1 means never set, so the system value applies. setKeepalive stores negatives as 0, so once
     * a value is set the system value no longer applies.
     */
    private int keepalive = -1;
    private boolean keepaliveEnabled = false;
    private static final String CLIPBOARDCONTEXTMENU_ATTR_NAME = "clipboardcontextmenu";

    private void setKeepalive(int i) {
        // Example: -5 and 0 both store 0; 30 stores 30.
        keepalive = i > 0 ? i : 0;
    }

    private int getKeepalive() {
        keepaliveEnabled = true; // enable it for the getKeepaliveInternal()
        return getKeepaliveSub();
    }

    private int getKeepaliveSub() {
        // own value once set, else use system
        if (keepalive >= 0)
            return (keepalive);
        else
            return ESystem.getObject().getKeepalive();
    }

    public int getKeepaliveInternal() {
        // Returns 0 until the keepalive attribute has been read once through getKeepalive. After
        // that it returns this application's value or the system value.
        if (keepaliveEnabled == false) {
            return 0;
        }
        return getKeepaliveSub();
    }
    /**
     * null means the system menu is used. An empty string set through the attribute is kept and
     * does not fall back.
     */
    private String clipboardContextMenu = null;
    private static final String MOUSEMODKEYS_ATTR_NAME = "mousemodkeys";
    private static final String MOUSEBUTTON_ATTR_NAME = "mousebutton";
    private static final String MOUSECLICKCOUNT_ATTR_NAME = "mouseclickcount";
    private static final String DIALOG_W_OVERLAP_ATTR_NAME = "dialog_w_overlap";

    @Override
    public void setClipboardContextMenu(String s) {
        clipboardContextMenu = s;
    }

    @Override
    public String getClipboardContextMenu() {
        if (clipboardContextMenu != null)
            return clipboardContextMenu;
        else
            return ESystem.getObject().getClipboardContextMenu();
    }

    private int getMouseModKeys() {
        // Example: holding Shift and Alt gives 0x40 | 0x200 from Java, which maps to 1 | 8 = 9.
        int javaMods = cmgr.getMouseEventModifiers();
        int caldadexMods = 0;
        // Java extended modifiers (shift, ctrl, meta, alt, alt-graph) mapped to Caldadex bits
        if ((javaMods & 0x40) != 0)
            caldadexMods |= 1;
        if ((javaMods & 0x80) != 0)
            caldadexMods |= 2;
        if ((javaMods & 0x100) != 0)
            caldadexMods |= 4;
        if ((javaMods & 0x200) != 0)
            caldadexMods |= 8;
        if ((javaMods & 0x2000) != 0)
            caldadexMods |= 0x10;
        return caldadexMods;
    }

    private int getMouseButton() {
        // The button and the click count are passed through from the controls manager unchanged.
        int but = cmgr.getMouseEventButton();
        return but;
    }

    private int getMouseClickCount() {
        int clicks = cmgr.getMouseEventClickCount();
        return clicks;
    }
    /**
     * The Set flag lets 0 be an explicit value, distinct from using the system overlap.
     */
    private int dialogWOverlap = 0;
    private boolean dialogWOverlapSet = false;
    private static final String DIALOG_H_OVERLAP_ATTR_NAME = "dialog_h_overlap";

    private void setDialogWOverlap(int i) {
        dialogWOverlap = i;
        dialogWOverlapSet = true;
    }

    public int getDialogWOverlap() {
        // Example: after setDialogWOverlap(0) this returns 0 even when the system value is
        // nonzero.
        if (dialogWOverlapSet)
            return dialogWOverlap;
        else
            return ESystem.getObject().getDialogWOverlap();
    }
    /**
     * Uses the same set-flag rule for the height overlap.
     */
    private int dialogHOverlap = 0;
    private boolean dialogHOverlapSet = false;
    private static final String DIALOG_SCROLL_ATTR_NAME = "dialog_scroll";

    private void setDialogHOverlap(int i) {
        dialogHOverlap = i;
        dialogHOverlapSet = true;
    }

    public int getDialogHOverlap() {
        if (dialogHOverlapSet)
            return dialogHOverlap;
        else
            return ESystem.getObject().getDialogHOverlap();
    }
    /**
     * Uses the same set-flag rule; the attribute form is 1 or 0.
     */
    private boolean dialogScroll = false;
    private boolean dialogScrollSet = false;
    private static final String LASTNOTIFY_ATTR_NAME = "lastnotify";

    private void setDialogScroll(int i) {
        dialogScroll = i != 0;
        dialogScrollSet = true;
    }

    private int getDialogScroll() {
        return dialogScroll() ? 1 : 0;
    }

    public boolean dialogScroll() {
        if (dialogScrollSet)
            return dialogScroll;
        else
            return ESystem.getObject().dialogScroll();
    }

    /**
     * Set only through setLastNotify. The attribute is read-only here and returns the empty string
     * while the field is null.
     */
    private String lastNotify = null;

    private String getLastNotify() {
        return lastNotify != null ? lastNotify : "";
    }

    public void setLastNotify(String s) {
        lastNotify = s;
    }

    /**
     * Set by setControlsManager and cleared by dispose. The mouse, IP address and DNS getters read
     * it.
     */
    private ControlsManager cmgr = null;

    @Override
    public void setControlsManager(ControlsManager c) {
        cmgr = c;
    }

    @Override
    public int setAttributeValue(Dlg.Rq.SET vRS, Dlg.Rs.STATUS aRS) throws Dlg.Status {
        // Any name not registered in attributeList goes to the superclass. The IDs used below are
        // only meaningful inside this class.
        Integer idx = (Integer) attributeList.get(vRS.attr);
        if (idx != null) {
            // With an index, only atom, startatom, browser and start are accepted. Any other known
            // attribute returns 8.
            if (vRS.index != null) {
                switch (idx.intValue()) {
                    case ATOM_ATTR_ID:
                        // v_type 1 stores an int value; every other type is read as a string.
                        if (vRS.v_type == 1)
                            setAtom(vRS.index, vRS.getValueInt());
                        else
                            setAtom(vRS.index, vRS.getValueString());
                        break;
                    case STARTATOM_ATTR_ID:
                        if (vRS.v_type == 1)
                            setStartAtom(vRS.index, vRS.getValueInt());
                        else
                            setStartAtom(vRS.index, vRS.getValueString());
                        break;
                    case BROWSER_ATTR_ID:
                        setBrowser(vRS.getValueString());
                        break;
                    case START_ATTR_ID:
                        // The result of setStart (0 or 11) is returned, so a failed session start
                        // reports 11 to the caller.
                        return setStart(vRS.getValueString());
                    default:
                        return 8;
                }
                return 0;
            } else {
                // Known names that have no setter here, such as ipaddress, appname or atoms, reach
                // default and return 1.
                switch (idx.intValue()) {
                    case KEEPALIVE_ATTR_ID:
                        // Keepalive values below 1 are stored as 0.
                        setKeepalive(vRS.getValueInt());
                        break;
                    case CLIPBOARDCONTEXTMENU_ATTR_ID:
                        setClipboardContextMenu(vRS.getValueString());
                        break;
                    case RETURN_LCASE_ATTR_ID:
                        setReturnLcase(vRS.getValueInt());
                        break;
                    case BASEURL_ATTR_ID:
                        setBaseurl(vRS.getValueString());
                        break;
                    case HELPBASEURL_ATTR_ID:
                        setHelpBaseUrl(vRS.getValueString());
                        break;
                    case START_ATTR_ID:
                        return setStart(vRS.getValueString());
                    case BROWSER_ATTR_ID:
                        setBrowser(vRS.getValueString());
                        break;
                    case ACTIVE_ON_TOP_ATTR_ID:
                        setActiveOnTop(vRS.getValueInt());
                        break;
                    case SERIAL_ATTR_ID:
                        // Setting serial can only raise the shared counter.
                        setSerial(vRS.getValueInt());
                        break;
                    case ENABLE_REFERENCE_ATTR_ID:
                        setEnableReference(vRS.getValueInt());
                        break;
                    case REFERENCEX_ATTR_ID:
                        setReferenceX(vRS.getValueInt());
                        break;
                    case REFERENCEY_ATTR_ID:
                        setReferenceY(vRS.getValueInt());
                        break;
                    case ENABLE_SCALEFACTOR_ATTR_ID:
                        setEnableScaleFactor(vRS.getValueInt());
                        break;
                    case SCALEFACTOR_ATTR_ID:
                        // Uses the same int-or-string split as atoms: an int is a percentage and a
                        // string is a factor.
                        if (vRS.v_type == 1)
                            setSessionScale(vRS.getValueInt());
                        else
                            setSessionScale(vRS.getValueString());
                        break;
                    case ENABLE_SNAP_ATTR_ID:
                        setEnableSnap(vRS.getValueInt());
                        break;
                    case SNAP_ADJUST_SIZE_ATTR_ID:
                        setSnapAdjustSize(vRS.getValueInt());
                        break;
                    case SNAP_ATTR_ID:
                        setSnap(vRS.getValueInt());
                        break;
                    case ENABLE_MAXIMIZE_ATTR_ID:
                        setEnableMaximize(vRS.getValueInt());
                        break;
                    case MAXIMIZE_ATTR_ID:
                        setMaximize(vRS.getValueInt());
                        break;
                    case OPENPRINTER_ATTR_ID:
                        // Printer operations return their own 0 or 11 instead of reaching the
                        // common return of 0.
                        return setOpenPrinter(vRS.getValueString());
                    case CLOSEPRINTER_ATTR_ID:
                        return setClosePrinter();
                    case PRINT_ATTR_ID:
                        return setPrint(vRS);
                    case PRINTERNAME_ATTR_ID:
                        setPrinterName(vRS.getValueString());
                        break;
                    case DIALOG_W_OVERLAP_ATTR_ID:
                        setDialogWOverlap(vRS.getValueInt());
                        break;
                    case DIALOG_H_OVERLAP_ATTR_ID:
                        setDialogHOverlap(vRS.getValueInt());
                        break;
                    case DIALOG_SCROLL_ATTR_ID:
                        setDialogScroll(vRS.getValueInt());
                        break;
                    default:
                        return 1;
                }
                // Reached after every break, so the plain setters always report 0.
                return 0;
            }
        } else
            return super.setAttributeValue(vRS, aRS);
    }

    @Override
    public int getAttributeValue(Dlg.Rq.GET vRS, Dlg.Rs.GET rb) {
        // Dispatches the same way as setAttributeValue: unknown names go to the superclass.
        Integer idx = (Integer) attributeList.get(vRS.attr);
        if (idx != null) {
            // Only atom and startatom can be read with an index. The value comes back as string or
            // int, according to how it was stored.
            if (vRS.index != null) {
                switch (idx.intValue()) {
                    case ATOM_ATTR_ID: {
                        UnifiedData value = getAtom(vRS.index);
                        if (value.isStringData())
                            rb.setValueString(value.getStringData());
                        else
                            rb.setValueInt(value.getIntData());
                    }
                    break;
                    case STARTATOM_ATTR_ID: {
                        UnifiedData value = getStartAtom(vRS.index);
                        if (value.isStringData())
                            rb.setValueString(value.getStringData());
                        else
                            rb.setValueInt(value.getIntData());
                    }
                    break;
                    default:
                        return 8;
                }
                return 0;
            } else {
                // Known names that have no getter here, such as start, browser, print, openprinter
                // or the class name, reach default and return 1.
                switch (idx.intValue()) {
                    case MOUSEMODKEYS_ATTR_ID:
                        rb.setValueInt(getMouseModKeys());
                        break;
                    case MOUSEBUTTON_ATTR_ID:
                        rb.setValueInt(getMouseButton());
                        break;
                    case MOUSECLICKCOUNT_ATTR_ID:
                        rb.setValueInt(getMouseClickCount());
                        break;
                    case RETURN_LCASE_ATTR_ID:
                        rb.setValueInt(getReturnLcase());
                        break;
                    case BASEURL_ATTR_ID:
                        rb.setValueString(getBaseurl());
                        break;
                    case HELPBASEURL_ATTR_ID:
                        rb.setValueString(getHelpBaseUrl());
                        break;
                    case ACTIVE_ON_TOP_ATTR_ID:
                        rb.setValueInt(getActiveOnTop());
                        break;
                    case IPADDRESS_ATTR_ID:
                        // Needs the controls manager, as the comment in getIPAddress notes.
                        rb.setValueString(getIPAddress());
                        break;
                    case DNSNAME_ATTR_ID:
                        rb.setValueString(getDNSName());
                        break;
                    case SERIAL_ATTR_ID:
                        // Reading serial has a side effect: it advances the counter shared by all
                        // applications.
                        rb.setValueInt(getSerial());
                        break;
                    case ENABLE_REFERENCE_ATTR_ID:
                        rb.setValueInt(getEnableReferenceAttr());
                        break;
                    case REFERENCEX_ATTR_ID:
                        rb.setValueInt(getReferenceX());
                        break;
                    case REFERENCEY_ATTR_ID:
                        rb.setValueInt(getReferenceY());
                        break;
                    case ENABLE_SCALEFACTOR_ATTR_ID:
                        rb.setValueInt(getEnableScaleFactorAttr());
                        break;
                    case SCALEFACTOR_ATTR_ID:
                        // Returns the percent form; for example, a factor of 1.5 reads as 150.
                        rb.setValueInt(getSessionScale());
                        break;
                    case ENABLE_SNAP_ATTR_ID:
                        rb.setValueInt(getEnableSnapAttr());
                        break;
                    case SNAP_ADJUST_SIZE_ATTR_ID:
                        rb.setValueInt(getSnapAdjustSizeAttr());
                        break;
                    case SNAP_ATTR_ID:
                        rb.setValueInt(getSnap());
                        break;
                    case ENABLE_MAXIMIZE_ATTR_ID:
                        rb.setValueInt(getEnableMaximizeAttr());
                        break;
                    case MAXIMIZE_ATTR_ID:
                        rb.setValueInt(getMaximizeAttr());
                        break;
                    case PRINTERNAME_ATTR_ID:
                        rb.setValueString(getPrinterName());
                        break;
                    case PRINTERLASTERROR_ATTR_ID:
                        rb.setValueString(getPrinterLastError());
                        break;
                    case PRINTERS_ATTR_ID:
                        rb.setValueString(getPrinters());
                        break;
                    case KEEPALIVE_ATTR_ID:
                        // Reading keepalive also turns on getKeepaliveInternal for this
                        // application.
                        rb.setValueInt(getKeepalive());
                        break;
                    case CLIPBOARDCONTEXTMENU_ATTR_ID:
                        rb.setValueString(getClipboardContextMenu());
                        break;
                    case ATOMS_ATTR_ID:
                        rb.setValueString(getAtoms());
                        break;
                    case STARTATOMS_ATTR_ID:
                        rb.setValueString(getStartAtoms());
                        break;
                    case DIALOG_W_OVERLAP_ATTR_ID:
                        rb.setValueInt(getDialogWOverlap());
                        break;
                    case DIALOG_H_OVERLAP_ATTR_ID:
                        rb.setValueInt(getDialogHOverlap());
                        break;
                    case DIALOG_SCROLL_ATTR_ID:
                        rb.setValueInt(getDialogScroll());
                        break;
                    case APPNAME_ATTR_ID:
                        rb.setValueString(getAppName());
                        break;
                    case LASTNOTIFY_ATTR_ID:
                        rb.setValueString(getLastNotify());
                        break;
                    default:
                        return 1;
                }
                return 0;
            }
        } else
            return super.getAttributeValue(vRS, rb);
    }
    /**
     * Maps attribute names to IDs. It is shared by all instances and filled once by the static
     * block below.
     */
    private static HashMap<String, Integer> attributeList = new HashMap<String, Integer>();

    /**
     * IDs are consecutive from 0 and only need to be distinct. A new attribute needs an ID, a put
     * in the static block, and a case in each switch that should handle it.
     */
    private static final int CLASS_ATTR_ID = 0;
    private static final int RETURN_LCASE_ATTR_ID = CLASS_ATTR_ID + 1;
    private static final int BASEURL_ATTR_ID = RETURN_LCASE_ATTR_ID + 1;
    private static final int HELPBASEURL_ATTR_ID = BASEURL_ATTR_ID + 1;
    private static final int BROWSER_ATTR_ID = HELPBASEURL_ATTR_ID + 1;
    private static final int ACTIVE_ON_TOP_ATTR_ID = BROWSER_ATTR_ID + 1;
    private static final int IPADDRESS_ATTR_ID = ACTIVE_ON_TOP_ATTR_ID + 1;
    private static final int DNSNAME_ATTR_ID = IPADDRESS_ATTR_ID + 1;
    private static final int SERIAL_ATTR_ID = DNSNAME_ATTR_ID + 1;
    private static final int ENABLE_REFERENCE_ATTR_ID = SERIAL_ATTR_ID + 1;
    private static final int REFERENCEX_ATTR_ID = ENABLE_REFERENCE_ATTR_ID + 1;
    private static final int REFERENCEY_ATTR_ID = REFERENCEX_ATTR_ID + 1;
    private static final int ENABLE_SCALEFACTOR_ATTR_ID = REFERENCEY_ATTR_ID + 1;
    private static final int SCALEFACTOR_ATTR_ID = ENABLE_SCALEFACTOR_ATTR_ID + 1;
    private static final int ENABLE_MAXIMIZE_ATTR_ID = SCALEFACTOR_ATTR_ID + 1;
    private static final int MAXIMIZE_ATTR_ID = ENABLE_MAXIMIZE_ATTR_ID + 1;
    private static final int ENABLE_SNAP_ATTR_ID = MAXIMIZE_ATTR_ID + 1;
    private static final int SNAP_ADJUST_SIZE_ATTR_ID = ENABLE_SNAP_ATTR_ID + 1;
    private static final int SNAP_ATTR_ID = SNAP_ADJUST_SIZE_ATTR_ID + 1;
    private static final int OPENPRINTER_ATTR_ID = SNAP_ATTR_ID + 1;
    private static final int CLOSEPRINTER_ATTR_ID = OPENPRINTER_ATTR_ID + 1;
    private static final int PRINT_ATTR_ID = CLOSEPRINTER_ATTR_ID + 1;
    private static final int PRINTERNAME_ATTR_ID = PRINT_ATTR_ID + 1;
    private static final int PRINTERLASTERROR_ATTR_ID = PRINTERNAME_ATTR_ID + 1;
    private static final int PRINTERS_ATTR_ID = PRINTERLASTERROR_ATTR_ID + 1;
    private static final int KEEPALIVE_ATTR_ID = PRINTERS_ATTR_ID + 1;
    private static final int CLIPBOARDCONTEXTMENU_ATTR_ID = KEEPALIVE_ATTR_ID + 1;
    private static final int MOUSEMODKEYS_ATTR_ID = CLIPBOARDCONTEXTMENU_ATTR_ID + 1;
    private static final int MOUSEBUTTON_ATTR_ID = MOUSEMODKEYS_ATTR_ID + 1;
    private static final int MOUSECLICKCOUNT_ATTR_ID = MOUSEBUTTON_ATTR_ID + 1;
    private static final int ATOM_ATTR_ID = MOUSECLICKCOUNT_ATTR_ID + 1;
    private static final int ATOMS_ATTR_ID = ATOM_ATTR_ID + 1;
    private static final int START_ATTR_ID = ATOMS_ATTR_ID + 1;
    private static final int STARTATOM_ATTR_ID = START_ATTR_ID + 1;
    private static final int STARTATOMS_ATTR_ID = STARTATOM_ATTR_ID + 1;

    private static final int DIALOG_W_OVERLAP_ATTR_ID = STARTATOMS_ATTR_ID + 1;
    private static final int DIALOG_H_OVERLAP_ATTR_ID = DIALOG_W_OVERLAP_ATTR_ID + 1;
    private static final int DIALOG_SCROLL_ATTR_ID = DIALOG_H_OVERLAP_ATTR_ID + 1;
    private static final int APPNAME_ATTR_ID = DIALOG_SCROLL_ATTR_ID + 1;
    private static final int LASTNOTIFY_ATTR_ID = APPNAME_ATTR_ID + 1;

    static {
        // The class name is registered with ID 0, but neither switch handles that ID, so setting
        // or reading it here returns 1.
        attributeList.put(CLASS_ATTR_NAME, Integer.valueOf(CLASS_ATTR_ID));
        attributeList.put(RETURN_LCASE_ATTR_NAME, Integer.valueOf(RETURN_LCASE_ATTR_ID));
        attributeList.put(BASEURL_ATTR_NAME, Integer.valueOf(BASEURL_ATTR_ID));
        attributeList.put(HELPBASEURL_ATTR_NAME, Integer.valueOf(HELPBASEURL_ATTR_ID));
        attributeList.put(BROWSER_ATTR_NAME, Integer.valueOf(BROWSER_ATTR_ID));
        attributeList.put(ACTIVE_ON_TOP_ATTR_NAME, Integer.valueOf(ACTIVE_ON_TOP_ATTR_ID));
        attributeList.put(IPADDRESS_ATTR_NAME, Integer.valueOf(IPADDRESS_ATTR_ID));
        attributeList.put(DNSNAME_ATTR_NAME, Integer.valueOf(DNSNAME_ATTR_ID));
        attributeList.put(SERIAL_ATTR_NAME, Integer.valueOf(SERIAL_ATTR_ID));
        attributeList.put(ENABLE_REFERENCE_ATTR_NAME, Integer.valueOf(ENABLE_REFERENCE_ATTR_ID));
        // referencepoint is an alias mapped to the enablereference ID, so both names set and read
        // the same enable flag.
        attributeList.put(REFERENCEPOINT_ATTR_NAME, Integer.valueOf(ENABLE_REFERENCE_ATTR_ID));
        attributeList.put(REFERENCEX_ATTR_NAME, Integer.valueOf(REFERENCEX_ATTR_ID));
        attributeList.put(REFERENCEY_ATTR_NAME, Integer.valueOf(REFERENCEY_ATTR_ID));
        attributeList.put(ENABLE_SCALEFACTOR_ATTR_NAME, Integer.valueOf(ENABLE_SCALEFACTOR_ATTR_ID));
        // dialogscaling is likewise an alias for enablescalefactor.
        attributeList.put(DIALOGSCALING_ATTR_NAME, Integer.valueOf(ENABLE_SCALEFACTOR_ATTR_ID));
        attributeList.put(SCALEFACTOR_ATTR_NAME, Integer.valueOf(SCALEFACTOR_ATTR_ID));
        attributeList.put(ENABLE_MAXIMIZE_ATTR_NAME, Integer.valueOf(ENABLE_MAXIMIZE_ATTR_ID));
        attributeList.put(MAXIMIZE_ATTR_NAME, Integer.valueOf(MAXIMIZE_ATTR_ID));
        attributeList.put(ENABLE_SNAP_ATTR_NAME, Integer.valueOf(ENABLE_SNAP_ATTR_ID));
        attributeList.put(SNAP_ADJUST_SIZE_ATTR_NAME, Integer.valueOf(SNAP_ADJUST_SIZE_ATTR_ID));
        attributeList.put(SNAP_ATTR_NAME, Integer.valueOf(SNAP_ATTR_ID));
        attributeList.put(OPENPRINTER_ATTR_NAME, Integer.valueOf(OPENPRINTER_ATTR_ID));
        attributeList.put(CLOSEPRINTER_ATTR_NAME, Integer.valueOf(CLOSEPRINTER_ATTR_ID));
        attributeList.put(PRINT_ATTR_NAME, Integer.valueOf(PRINT_ATTR_ID));
        attributeList.put(PRINTERNAME_ATTR_NAME, Integer.valueOf(PRINTERNAME_ATTR_ID));
        attributeList.put(PRINTERLASTERROR_ATTR_NAME, Integer.valueOf(PRINTERLASTERROR_ATTR_ID));
        attributeList.put(PRINTERS_ATTR_NAME, Integer.valueOf(PRINTERS_ATTR_ID));
        attributeList.put(KEEPALIVE_ATTR_NAME, Integer.valueOf(KEEPALIVE_ATTR_ID));
        attributeList.put(CLIPBOARDCONTEXTMENU_ATTR_NAME, Integer.valueOf(CLIPBOARDCONTEXTMENU_ATTR_ID));
        attributeList.put(MOUSEMODKEYS_ATTR_NAME, Integer.valueOf(MOUSEMODKEYS_ATTR_ID));
        attributeList.put(MOUSEBUTTON_ATTR_NAME, Integer.valueOf(MOUSEBUTTON_ATTR_ID));
        attributeList.put(MOUSECLICKCOUNT_ATTR_NAME, Integer.valueOf(MOUSECLICKCOUNT_ATTR_ID));
        attributeList.put(ATOM_ATTR_NAME, Integer.valueOf(ATOM_ATTR_ID));
        attributeList.put(ATOMS_ATTR_NAME, Integer.valueOf(ATOMS_ATTR_ID));
        // The start attribute is registered by its literal name rather than a constant.
        attributeList.put("start", Integer.valueOf(START_ATTR_ID));
        attributeList.put(STARTATOM_ATTR_NAME, Integer.valueOf(STARTATOM_ATTR_ID));
        attributeList.put(STARTATOMS_ATTR_NAME, Integer.valueOf(STARTATOMS_ATTR_ID));
        /*
     * Dialog Overlap
         */
        attributeList.put(DIALOG_W_OVERLAP_ATTR_NAME, Integer.valueOf(DIALOG_W_OVERLAP_ATTR_ID));
        // The height overlap and scroll entries pair with the setDialogHOverlap and
        // setDialogScroll rules, including fallback to the system value when unset.
        attributeList.put(DIALOG_H_OVERLAP_ATTR_NAME, Integer.valueOf(DIALOG_H_OVERLAP_ATTR_ID));
        attributeList.put(DIALOG_SCROLL_ATTR_NAME, Integer.valueOf(DIALOG_SCROLL_ATTR_ID));
        /*
     * Application Name
         */
        attributeList.put(APPNAME_ATTR_NAME, Integer.valueOf(APPNAME_ATTR_ID));
        /*
     * Last Notify Value
         */
        attributeList.put(LASTNOTIFY_ATTR_NAME, Integer.valueOf(LASTNOTIFY_ATTR_ID));
    }


    /** Number of this application object, unique in the client */
    private static int lastAppid = 0;
    /**
     * Assigned at construction from the synchronized counter, so the first application gets 1 and
     * each later one the next number, even when built on different threads.
     */
    private final int appid = nextAppid();

    private static synchronized int nextAppid() {
        // Pre-increment, so numbering starts at 1 and 0 is never handed out.
        return ++lastAppid;
    }

    public int getAppid() {
        return appid;
    }

    /** Text put in front of every dialog title */
    private String pretitle = "";

    public void setPretitle(String pretitle) {
        // null is stored as the empty string, so getCompoundTitle never puts "null" in front of a
        // title.
        this.pretitle = pretitle != null ? pretitle : "";
    }

    public String getPretitle() {
        return pretitle;
    }

    public String getCompoundTitle(String title) {
        // Example: pretitle "Sales - " and title "Orders" give "Sales - Orders".
        return pretitle + title;
    }

    /** Set when the user pressed Escape in a dialog of this application */
    private boolean escape = false;

    public void registerEscape() {
        escape = true;
    }

    /** @return 1 if Escape was pressed since the last call, else 0 */
    public int getEscape() {
        // Reading clears the flag, so several Escape presses between two calls still give a single
        // 1, and the next call gives 0.
        int rv = escape ? 1 : 0;
        escape = false;
        return rv;
    }
}
