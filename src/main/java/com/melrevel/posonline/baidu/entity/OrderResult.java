package com.melrevel.posonline.baidu.entity;

/**
 * Public fields are capitalised as they stand; IsSuccess defaults to false until set.
 */
public class OrderResult{
    public  String Msg; 
    public  String ExtraData; 
    public  boolean IsSuccess; 
}
