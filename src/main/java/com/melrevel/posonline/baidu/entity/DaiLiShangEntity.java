/*
 * Plain data holder for an agent's terminal counts (online and total), id, level, name and parent
 * id. The getters and setters only read and write the fields, with no checks.
 */
package com.melrevel.posonline.baidu.entity;

import java.util.List;

public class DaiLiShangEntity {
	
	private int TerOnlineCount;
	private int TerAllCount;
	private int AgentID;
	private int AgentLevel ;
	private String AgentName; 
	private int ParentID;
	
	
	/**
	 * Holds child entities of the same type, so one instance can carry a nested tree; it stays
	 * null until setLists is called.
	 */
	private List<DaiLiShangEntity> lists;//代理商的list
	
	public List<DaiLiShangEntity> getLists() {
		return lists;
	}
	public void setLists(List<DaiLiShangEntity> lists) {
		this.lists = lists;
	}
	public int getTerAllCount() {
		return TerAllCount;
	}
	public void setTerAllCount(int terAllCount) {
		TerAllCount = terAllCount;
	}
	public int getTerOnlineCount() {
		return TerOnlineCount;
	}
	public void setTerOnlineCount(int terOnlineCount) {
		TerOnlineCount = terOnlineCount;
	}
	public int getAgentID() {
		return AgentID;
	}
	public void setAgentID(int agentID) {
		AgentID = agentID;
	}
	public int getAgentLevel() {
		return AgentLevel;
	}
	public void setAgentLevel(int agentLevel) {
		AgentLevel = agentLevel;
	}
	public String getAgentName() {
		return AgentName;
	}
	public void setAgentName(String agentName) {
		AgentName = agentName;
	}
	public int getParentID() {
		return ParentID;
	}
	public void setParentID(int parentID) {
		ParentID = parentID;
	} 
	
	
	
}
