package com.melrevel.posonline.baidu.entity;

/**
 * Result of sending an order, read by Gson; IsSuccess defaults to false until set.
 */
public class OrderResult{
    public  String Msg; 
    public  String ExtraData; 
    public  boolean IsSuccess; 
}
