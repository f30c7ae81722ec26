/*
 * Parses a JSON array whose entries each wrap a "Fence" object into TerFence records. When
 * isOneKeyFence is false, every entry becomes a fully populated TerFence. When it is true, only
 * the first entry whose Name equals MyApplication.imeiNumber is kept, with just its id, name and
 * two regions, and the loop stops. Exceptions are caught and printed, and the list built so far is
 * returned.
 */
package com.melrevel.posonline.baidu.parse;

import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FenceListParse {
	public static List<TerFence> parseFenceList(String json,boolean isOneKeyFence){
		List<TerFence> list=new ArrayList<TerFence>();
		try{
			JSONArray jsonArray=new JSONArray(json);
			int lg = jsonArray.length();
			for(int i=0;i<lg;i++) {
				// optJSONObject yields null for a missing entry or "Fence" key, so the chained
				// optString throws NullPointerException and ends the loop through the catch. A
				// missing Name becomes "".
				String FenceName = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("Name");
				if (!isOneKeyFence){
					TerFence fence=new TerFence();
					fence.setAlarmType(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("AlarmType"));
					fence.setFenceId(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("FenceId"));
					fence.setFenceName(FenceName);
					fence.setFenceType(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
					fence.setBaiduLatLngRadius(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
					fence.setGoogleLatLngRadius(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
					fence.setCoordType(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
					fence.setCreateTime(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
					fence.setCreateUser(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
					fence.setUpdateTime(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
					fence.setUpdateUser(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
					fence.setRemark(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
					fence.setTerCount(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
					list.add(fence);
				}
				// FenceName comes from optString, so it is never null and equals cannot throw
				// here.
				if (isOneKeyFence && FenceName.equals(MyApplication.imeiNumber)){
					TerFence fence=new TerFence();
					String BRegion = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("BRegion");
					String GRegion = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("MRegion");
					// In this mode FenceId is read from the array entry itself, not from its
					// "Fence" object, and optInt gives 0 when it is absent.
					int FenceId = jsonArray.optJSONObject(i).optInt("FenceId");
					fence.setBaiduLatLngRadius(BRegion);
					fence.setFenceId(FenceId);
					fence.setFenceName(FenceName);
					fence.setGoogleLatLngRadius(GRegion);
					list.add(fence);
					// Stopping at the first match means one-key mode returns at most one fence, or
					// an empty list when none matches.
					break;
				}
				
			}
			
		}catch(Exception ex){
			// Only printed; a bad array string gives an empty list, and a later failure gives the
			// fences already added.
			ex.printStackTrace();
		}
		return list;
		
	}
}
