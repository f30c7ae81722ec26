/*
 * Serializable holder for an icon's display settings: integer colours for the background, the
 * text, and the pressed and selected background, plus icon font and body text strings, a
 * DeviceOrder, an identifier and an offset. The setters only store values and the getters only
 * return them, with no checks or defaults beyond Java's zero and null. toString prints all ten
 * instance fields.
 */
package com.melrevel.posonline.baidu.entity;

import java.io.Serializable;

public class HomeIcon implements Serializable{
	/**
	 * A fixed serialVersionUID lets serialized instances still be read after recompiling, as long
	 * as the field layout stays compatible; changing it makes older serialized data fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3498529282020009178L;
	 private int typeID;
	 private int backColor;
	 private int textColor;
     private String iconFont;
     private String bodyText;
     private int backPressColor;//按下背景颜色
     private int backSelectColor;
     /**
      * Serializing a HomeIcon whose order is non-null only works if DeviceOrder is itself
      * Serializable.
      */
     private DeviceOrder order;
     private String identifier;
     private String offset;
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public int getBackPressColor() {
		return backPressColor;
	}
	public void setBackPressColor(int backPressColor) {
		this.backPressColor = backPressColor;
	}
	public int getBackSelectColor() {
		return backSelectColor;
	}
	public void setBackSelectColor(int backSelectColor) {
		this.backSelectColor = backSelectColor;
	}
	public DeviceOrder getOrder() {
		return order;
	}
	public void setOrder(DeviceOrder order) {
		this.order = order;
	}
	/**
	 * Static accessor for the serialization constant; it is not a per-instance property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public int getBackColor() {
		return backColor;
	}
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	 
	public String getIconFont() {
		return iconFont;
	}
	public void setIconFont(String iconFont) {
		this.iconFont = iconFont;
	}
	 
	public String getBodyText() {
		return bodyText;
	}
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
	/**
	 * String concatenation prints null fields, including order, as the text "null" instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return "HomeIcon [typeID=" + typeID + ", backColor=" + backColor
				+ ", textColor=" + textColor + ", iconFont=" + iconFont
				+ ", bodyText=" + bodyText + ", backPressColor="
				+ backPressColor + ", backSelectColor=" + backSelectColor
				+ ", order=" + order + ", identifier=" + identifier
				+ ", offset=" + offset + "]";
	}
	 
	 
	 
}
