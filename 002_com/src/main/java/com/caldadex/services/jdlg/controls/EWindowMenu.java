/*
 * Keeps a Swing menu's items in step with the entries of ActiveDialogList and brings the chosen
 * dialog to the front. The constructor registers the control as a list listener, so each list
 * change calls update, which rebuilds the items on the event dispatch thread. Picking an item
 * sends its text through actionPerformed to ActiveDialogList.setToFront. Title, icon and text
 * position arrive as string attributes through setAttributeValue and set isModified; they reach
 * the JMenu peer only when eloq2swing runs. dispose unregisters the listener and empties the menu.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.ActiveDialogList;
import com.caldadex.services.Application.ActiveDialogListener;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class EWindowMenu extends AbstractControl implements ActiveDialogListener, ActionListener {

   public static final String CLASS_ATTR_NAME = "WindowMenu";

   public EWindowMenu(){
      // Field initializers have run once super() returns, so the setTitle call below receives the
      // default "&Window" and splits off its mnemonic like any title set later.
      super();
      // this is the default title
      setTitle(title);

      // EJMenu implements PositionInterface, which eloq2swingTextpos casts the peer to.
      peer = new EJMenu();

      // keep the menu entries in sync with the active dialog list
      ActiveDialogList.addListener( this );
   }


   protected void finalize() throws Throwable {
      dispose();
   }


   /**
    * The listener is removed first so that no later list change rebuilds items on a disposed menu;
    * the isDisposed check skips the body on a repeat call such as the one from finalize.
    */
   public void dispose() {
      if( !isDisposed ){
         ActiveDialogList.removeListener( this );
         ((JMenu)peer).removeAll();
         title = null;
         imageIcon = null;
         textpos = null;
         super.dispose();
      }
   }


   public Object clone(){
      EWindowMenu clone = new EWindowMenu();
      cloneAttributes( clone );
      return clone;
   }


   /**
    * Copying goes through the setters, so the clone parses the title's mnemonic again and loads
    * its own ImageIcon from the icon name instead of sharing the image.
    */
   public void cloneAttributes( EWindowMenu clone ){
      super.cloneAttributes( clone );
      clone.setTitle( getTitle() );
      clone.setIcon( getIcon() );
      clone.setTextpos( getTextpos() );
      return;
   }


   // ----------------- attributes -------------------------

   public static final String TITLE_ATTR_NAME = "title";
   public static final String ICON_ATTR_NAME = "icon";
   public static final String TEXTPOS_ATTR_NAME = "textpos";
   private static final int TITLE_ATTR_ID = 0;
   private static final int ICON_ATTR_ID = 1;
   private static final int TEXTPOS_ATTR_ID = 2;

   private static HashMap attributeList = new HashMap();
   static {
      attributeList.put( TITLE_ATTR_NAME, new Integer( TITLE_ATTR_ID ));
      attributeList.put( ICON_ATTR_NAME, new Integer( ICON_ATTR_ID ));
      attributeList.put( TEXTPOS_ATTR_NAME, new Integer( TEXTPOS_ATTR_ID ));
   }


   public int setAttributeValue( Dlg.Rq.SET rq, Dlg.Rs.STATUS rs ) throws Dlg.Status {
      // Only the names in this class's map are handled here; an indexed request for one of them
      // returns 8, and any other name falls through to the superclass.
      Integer attrId = (Integer) attributeList.get( rq.attr );
      if( attrId != null ){
         if( rq.index != null )
            return 8;
         switch( attrId.intValue() ){
            case TITLE_ATTR_ID:
               setTitle( rq.getValueString() );
               return 0;
            case ICON_ATTR_ID:
               setIcon( rq.getValueString() );
               return 0;
            case TEXTPOS_ATTR_ID:
               setTextpos( rq.getValueString() );
               return 0;
            default:
               return 1;
         }
      }
      return super.setAttributeValue( rq, rs );
   }


   public int getAttributeValue( Dlg.Rq.GET rq, Dlg.Rs.GET rs ) {
      // Uses the same lookup as setAttributeValue; the title returned is the text as given to
      // setTitle, mnemonic marker included.
      Integer attrId = (Integer) attributeList.get( rq.attr );
      if( attrId != null ){
         if( rq.index != null )
            return 8;
         switch( attrId.intValue() ){
            case TITLE_ATTR_ID:
               rs.setValueString( getTitle() );
               return 0;
            case ICON_ATTR_ID:
               rs.setValueString( getIcon() );
               return 0;
            case TEXTPOS_ATTR_ID:
               rs.setValueString( getTextpos() );
               return 0;
            default:
               return 1;
         }
      }
      return super.getAttributeValue( rq, rs );
   }


   // -------------------- Caldadex -> Swing ---------------------
   public void eloq2swing( boolean showNow ){
      // The peer is touched only after a setter has set isModified; the superclass step runs
      // either way.
      if( isModified ){
         // The title is compared with the peer's current text, so an unchanged title causes no
         // setText call.
         JMenu menu = (JMenu) peer;

         // title
         if( title != null &&
               !title.equals( menu.getText() )) {
            // If setText throws for this title, the error is printed with the control path and the
            // text is set again after passing through HtmlTool.text.
            try {
                menu.setText( title );
            } catch (Throwable t) {
                System.err.println("'"+getPath()+"' "+t+": WindowMenu = \""+title+"\"");
                menu.setText(HtmlTool.text(title));
            }
         }
         // -1 means setTitle found no accelerator; setting 0 clears a mnemonic left from an
         // earlier title.
         if( mnemonicKey != -1 ){
            menu.setMnemonic( mnemonicKey );
         } else {
            menu.setMnemonic( 0 );
         }

         // icon
         if( (imageIcon != null) && !imageIcon.equals( menu.getIcon() )){
            // Only a loaded icon that differs from the peer's current icon is applied.
            menu.setIcon( imageIcon );
         } // if new icon

         eloq2swingTextpos();
      } // if dirty

      super.eloq2swing( showNow );
   }


   /**
    * An empty textpos, the initial value, skips positioning entirely.
    */
   private final void eloq2swingTextpos(){
      // if both icon and text are present, a centered text is moved to the right
      if ( textpos.length() > 0 ) {
         if( (imageIcon != null) && textpos.equalsIgnoreCase( "center" ) ) {
            // This overwrites the field, so getTextpos reports "right" from then on.
            textpos = "right";
         }
         // The setter is built, run and disposed in one step and holds nothing past this call.
         TextPositionSetter pos = new TextPositionSetter( (PositionInterface) peer, textpos );
         pos.execute();
         pos.dispose();
      }
   }


   protected String title = "&Window";
   protected String origTitle = "";
   protected int mnemonicKey = -1;

   public void setTitle( String text ){
      // When getAcceleratorChar returns '\0' the text is used unchanged; otherwise key holds the
      // label shown and ch becomes the mnemonic.
      StringBuffer key = new StringBuffer();
      char ch = getAcceleratorChar( text, key );
      if( ch  == '\0' ){
          title = text;
          origTitle = "";
          mnemonicKey = -1;
      } else {
          title = key.toString();
          origTitle = text;
          mnemonicKey = (char) ch;
      }
      isModified = true;
   }

   /**
    * Returns the text as passed to setTitle, so a set followed by a get gives back the same string
    * even when a mnemonic was split off.
    */
   public String getTitle(){
      if( origTitle.length() > 0 ){
          return origTitle;
      }
      return title;
   }


   private String icon = "";
   private ImageIcon imageIcon = null;
   /**
    * A null or empty name, or one for which createExpandedURL yields null, clears both the name
    * and the image.
    */
   private void setIcon( String name ){
      if( name != null && name.length() > 0 ){
         URL iconURL = createExpandedURL( name );
         if( iconURL != null ){
            imageIcon = new ImageIcon( iconURL );
            if( imageIcon != null ){
               icon = name;
               isModified = true;
               return;
            }
         }
      }
      icon = "";
      imageIcon = null;
      isModified = true;
   }

   private String getIcon(){
      return icon;
   }


   private String textpos = "";
   private void setTextpos( String pos ){
      // A value that ControlConstants.isPosition rejects is ignored and the previous position
      // kept.
      if (ControlConstants.isPosition( pos )) {
          textpos = pos;
          isModified = true;
      }
   }

   private String getTextpos(){
      return textpos;
   }


   // ---------------- Swing -----------------------------

   class EJMenu extends JMenu implements PositionInterface {
      public void processEvent( AWTEvent e ){
         if( ignoreEvent( e ) ) return;
         super.processEvent( e );
      }
   }



   // *** ActiveDialogListener interface ***
   public void update(){
      // Entries are read on the calling thread and captured, so a rebuild deferred through
      // invokeLater uses this snapshot.
      final String[] entries = ActiveDialogList.getPresentationOfEntries();
      Runnable flushThread = new Runnable() {
         public void run() {
            JMenu menu = (JMenu) peer;
            // Guards the deferred run against a peer that is null by then.
            if (menu == null)
                return;
            // Items are cleared first, so a null entry array leaves an empty menu.
            menu.removeAll();
            if (entries != null) {
               for( int i=0; i<entries.length; i++ ) {
                  String entry = entries[ i ];
                  // Each item's action command is its shown text, which actionPerformed hands to
                  // ActiveDialogList.setToFront; two equal entries therefore send the same
                  // command.
                  JMenuItem menuItem = menu.add( entry );
                  menuItem.setFont( fontReference.getFontObject( EWindowMenu.this ));
                  menuItem.setBackground( menu.getBackground() );
                  menuItem.setForeground( menu.getForeground() );
                  menuItem.addActionListener( EWindowMenu.this );
                  menuItem.setActionCommand( entry );
               }
            }
         }
      };
      // Swing components are changed on the event dispatch thread, so calls from other threads are
      // queued there.
      if( !SwingUtilities.isEventDispatchThread() ){
         try {
            SwingUtilities.invokeLater( flushThread );
         } catch (Exception e) {
            SwingUtilities.invokeLater( flushThread );
         }
      } else {
         flushThread.run();
      }
   }

   // *** ActionListener interface ***
   public void actionPerformed( ActionEvent e ){
      ActiveDialogList.setToFront( e.getActionCommand(), true );
   }


   /**
    * Items get the font only when update creates them, so the existing items are refreshed here
    * before the call passes on to the superclass.
    */
   public void fontModified( Font f ){
        JMenu menu = (JMenu) peer;
        if (menu != null) {
            for( int i=0, n=menu.getItemCount(); i<n; i++ ) {
                JMenuItem item = menu.getItem( i );
                if (item != null) {
                    item.setFont( f );
                }
            }
        }
        super.fontModified( f );
   }


   /**
    * The window menu never takes keyboard focus.
    */
   public boolean isFocusable( boolean forKeyboardHorizontal ){
      return false;
   }


   public void mousePressed( MouseEvent mouseEvent ) {
       consumeRightMouseButtonEvent( mouseEvent );
   }


   public String getClassName(){
       return CLASS_ATTR_NAME;
   }


} // class EWindowMenu
