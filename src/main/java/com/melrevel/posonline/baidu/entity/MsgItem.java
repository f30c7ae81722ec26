package com.melrevel.posonline.baidu.entity;

/**
 * Public fields with no accessors; every field is a String, including the count in msgNum.
 */
public class MsgItem {
	public  String msgIcon; //消息图标
	public  String msgDesc; //消息内容
	public  String msgNum; //消息数量
}
