package com.melrevel.posonline.baidu.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.DaiLiShangEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agents (代理商) of the logged-in account: fetched as a flat list and built into a tree by
 * ParentID. Blocking, for worker threads.
 */
public class DaiLiShangUtil {

	private HttpUtil mHttpUtil = new HttpUtil(MyApplication.context);

	/**
	 * The top level of the agent tree, each node with its children in getLists() (empty for a
	 * leaf); null when the request fails.
	 */
	public List<DaiLiShangEntity> getDaiLiList(String userName, String passWord) {
		// This blocks until the answer comes. A failed request gives null, and Gson turns a null
		// string into null, which the check below catches.
		String result = mHttpUtil.executeVolley("get",
				"agent/GetAgentList?account=" + userName + "&password=" + Md5Utils.encode(passWord), null);
		List<DaiLiShangEntity> all;
		try {
			all = new Gson().fromJson(result, new TypeToken<List<DaiLiShangEntity>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (all == null) {
			return null;
		}
		// All agents are indexed before any is linked, so a child may come before its parent in
		// the list. If an AgentID appears twice, the later entry takes the children.
		Map<Integer, DaiLiShangEntity> byId = new HashMap<Integer, DaiLiShangEntity>();
		for (DaiLiShangEntity agent : all) {
			agent.setLists(new ArrayList<DaiLiShangEntity>());
			byId.put(agent.getAgentID(), agent);
		}
		List<DaiLiShangEntity> roots = new ArrayList<DaiLiShangEntity>();
		for (DaiLiShangEntity agent : all) {
			DaiLiShangEntity parent = byId.get(agent.getParentID());
			// An agent whose parent is unknown, or who names itself as parent, becomes a top-level
			// node.
			if (parent != null && parent != agent) {
				parent.getLists().add(agent);
			} else {
				roots.add(agent);
			}
		}
		return roots;
	}

	public void cancelAllRequest() {
		mHttpUtil.cancleHttpRequest();
	}
}
