/*
 * Getters and setters for horizontal and vertical alignment and text position, each exchanged as
 * an int value.
 */
package com.caldadex.services.jdlg.controls;

public interface PositionInterface
{
	void setHorizontalAlignment(int alignment);
	void setHorizontalTextPosition(int textPosition);
	void setVerticalAlignment(int alignment);
	void setVerticalTextPosition(int textPosition);
	int getHorizontalAlignment();
	int getHorizontalTextPosition();
	int getVerticalAlignment();
	int getVerticalTextPosition();
}
