package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EStaticText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the StaticText dialog control. */
public final class GetSet_EStaticText
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EStaticText</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EStaticText staticTextControl , String property ,
		                      ControlsManager mgr )
	{
		
		// "text" and "content" both write the same text. "editable" is accepted and ignored.
		switch ( property )
		{
			case "text" :
				staticTextControl.setText(set.getValueString());
				break;
			case "content" :
				staticTextControl.setText(set.getValueString());
				break;
			case "alignment" :
				staticTextControl.setAlignment(set.getValueInt());
				break;
			case "editable":
				break;
			case "indentleft":
				staticTextControl.setIndentleft(set.getValueInt());
				break;
			case "blink":
				staticTextControl.setBlink(set.getValueInt());
				break;
			case "hyperlink":
				// The control's return code is passed straight back to the caller instead of 0.
				return staticTextControl.setHyperlink(set.getValueString());
			default:
				return 8;
		}
		
		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EStaticText</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EStaticText staticTextControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		// "content" reads the same text as "text". "blink" cannot be read and returns 8.
		switch ( property )
		{
			case "text" :
				getResp.setValuesType(2);
				getResp.setValueString(staticTextControl.getText());
				break;
			case "content" :
				getResp.setValuesType(2);
				getResp.setValueString(staticTextControl.getText());
				break;
			case "alignment" :
				getResp.setValuesType(1);
				getResp.setValueInt(staticTextControl.getAlignment());
				break;
			// Always reports 0, since setter ignores "editable".
			case "editable" :
				getResp.setValuesType(1);
				getResp.setValueInt(0);
				break;
			case "indentleft":
				getResp.setValuesType(1);
				getResp.setValueInt(staticTextControl.getIndentleft());
				break;
			case "hyperlink" :
				getResp.setValuesType(2);
				getResp.setValueString(staticTextControl.getHyperlink());
				break;
			default:
				return 8 ;
		}
		
		return 0;
	}

}
