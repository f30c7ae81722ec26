/*
 * Binds electronic fence records, each a map from field name to value, to list rows. Each row
 * shows the fence name, the alarm type and the fence shape as resource strings. Callers can store
 * a page index and read it back; getView itself does not use it. The Fence class lists fence
 * fields, but getView reads only the map.
 */
package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;

import java.util.List;
import java.util.Map;

public class ElectroAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> list;
    private int pageIdex;

    public ElectroAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0L;
    }

    public int getPageIdex() {
        return this.pageIdex;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is, but its child views are looked up again on every call
        // because no holder is stored in the tag.
        if (convertView == null)
            view = this.layoutInflater.inflate(R.layout.electronicfence_item, null);

        Map<String, Object> fence = this.list.get(position);
        Electro electro = new Electro();
        electro.Name = ((TextView) view.findViewById(R.id.tv_item));
        electro.FenceName = ((TextView) view.findViewById(R.id.tv1_item));
        electro.AlarmType = ((TextView) view.findViewById(R.id.tv2_item));
        electro.FenceType = ((TextView) view.findViewById(R.id.tv3_item));
        // INVISIBLE hides the Name view but keeps its space in the layout.
        electro.Name.setVisibility(View.INVISIBLE);
        electro.FenceName.setText(fence.get("Name").toString());
        // equals matches only the String values "0", "1" or "2". Any other value, including an
        // Integer, sets no alarm text, so a recycled row keeps its old text.
        if ("0".equals(fence.get("AlarmType"))) {
            electro.AlarmType.setText(context.getResources().getString(R.string.out_weilan));
        } else if ("1".equals(fence.get("AlarmType"))) {
            electro.AlarmType.setText(context.getResources().getString(R.string.inside_weilan));
        } else if ("2".equals(fence.get("AlarmType"))) {
            electro.AlarmType.setText(context.getResources().getString(R.string.in_out_weilan));
        }
        // FenceType goes through toString, so a String or a number both work. "0" picks
        // R.string.duo_bian_xing, "1" picks R.string.circular and anything else picks
        // R.string.xinzhen_quyu_weilan. A missing Name or FenceType key gives null, and toString
        // then throws NullPointerException.
        String fenceType = fence.get("FenceType").toString();
        if (fenceType.equals("0")) {
            fenceType = context.getResources().getString(R.string.duo_bian_xing);
        } else if (fenceType.equals("1")) {
            fenceType = context.getResources().getString(R.string.circular);
        } else {
            fenceType = context.getResources().getString(R.string.xinzhen_quyu_weilan);
        }

        electro.FenceType.setText(fenceType);
        return view;
    }

    public void setPageIdex(int pageIdex) {
        this.pageIdex = pageIdex;
    }

    public class Electro {
        TextView FenceName;
        TextView AlarmType;
        TextView FenceType;
        TextView Name;

        public Electro() {
        }
    }

    public class Fence {
        int CoordType;
        String CreateTime;
        String CreateUser;
        String Name;
        int FenceType;
        String Region;
        String Remark;
        int TerCount;
        String UpdateTime;
        String UpdateUser;
        int fenceId;

        public Fence() {
        }
    }
}
