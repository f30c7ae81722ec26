/*
 * Parses the phone's default command configuration text into a list of HomeIcon objects, one per
 * usable line.
 */
package com.melrevel.posonline.baidu.biz;

import android.graphics.Color;

import com.melrevel.posonline.baidu.entity.HomeIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页模块的业务层
 */

public class MainTopBiz {
	public MainTopBiz() {

	}
	
	/**
	 * 解析手机默认的指令配置文件，得到图标集合
	 */
	public List<HomeIcon> parseFileString(String fileString) {
		List<HomeIcon> list = new ArrayList<HomeIcon>();
		String[] allData = fileString.split("\n");
		for (int i = 0; i < allData.length; i++) {
			// Spaces and tabs are removed from the whole line, and any line with "#" anywhere in
			// it is skipped.
			String s = allData[i].replace(" ", "").replace("\t", "");
			// 跳过注释行和空行
			if (!s.contains("#") && !s.equals("")) {
				// Needs six "="-separated fields. For example, "x={1,2}=FF0000=3=Text=id" gives
				// offset "1,2", color "#FF0000" and typeID 3. Missing fields, a bad color or a
				// non-numeric type throw.
				String[] dataItem = s.split("=");
				String iconFont = dataItem[0];
				String offset = dataItem[1].replace("{", "").replace("}", "");
				String color = "#" + dataItem[2];
				String sortNum = dataItem[3];
				String bodyText = dataItem[4];
				String identifier = dataItem[5];
				
				
				HomeIcon hi = new HomeIcon();
				hi.setIconFont(iconFont);
				hi.setOffset(offset);
				hi.setBackColor(Color.parseColor(color));
				hi.setTypeID(Integer.valueOf(sortNum));
				hi.setBodyText(bodyText);
				hi.setIdentifier(identifier);
				
				list.add(hi);
			}
		}
		return list;
	}
	
	
}
