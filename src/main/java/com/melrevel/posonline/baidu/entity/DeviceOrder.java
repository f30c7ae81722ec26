/*
 * One configurable device command entry with public text fields, which can travel between Android
 * components as a Parcel or be written with Java serialization.
 */
package com.melrevel.posonline.baidu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeviceOrder implements Parcelable ,Serializable{
	public String DefaultValue;
	public String HelpText;
	public String Description;
	public String OptionLabels;
	public String OrderCode;
	public String OrderValue;
	public String NewValue;
	public DeviceOrder() {
	}
	/**
	 * Returns 0 because only strings are written, no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order here must match the read order in the Parcel constructor; swapping two lines
	 * would put values into the wrong fields.
	 */
	public  void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.DefaultValue);  
        dest.writeString(this.HelpText);  
        dest.writeString(this.Description);  
        dest.writeString(this.OptionLabels);  
        dest.writeString(this.OrderCode);
        dest.writeString(this.OrderValue);
        dest.writeString(this.NewValue);
	}
	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel; newArray only allocates
	 * an empty array.
	 */
	public static final Parcelable.Creator<DeviceOrder> CREATOR = new Parcelable.Creator<DeviceOrder>() {  
        public DeviceOrder createFromParcel(Parcel source) {  
        return new DeviceOrder(source);  
        }  
        public DeviceOrder[] newArray(int size) {  
            return new DeviceOrder[size];  
        }  
    };  
       
    public DeviceOrder(Parcel source) {  
    	this.DefaultValue=source.readString();
    	this.HelpText=source.readString();
    	this.Description=source.readString();
    	this.OptionLabels=source.readString();
    	this.OrderCode=source.readString();
    	this.OrderValue=source.readString();
    	this.NewValue=source.readString();    	
    }
	/**
	 * Leaves out HelpText and prints NewValue under the label Regex.
	 */
	@Override
	public String toString() {
		return "DeviceOrder [DefaultValue=" + DefaultValue + ", Description=" + Description + ", OptionLabels="
				+ OptionLabels + ", OrderCode=" + OrderCode + ", OrderValue=" + OrderValue + ", Regex=" + NewValue
				+ "]";
	}
	
}
