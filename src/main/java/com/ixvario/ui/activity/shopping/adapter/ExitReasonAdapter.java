/*
 * Shows a plain list of reason strings, one per row in tvTitle, reusing row views through a
 * ViewHolder stored in each view's tag.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvario.R;

import java.util.List;

public class ExitReasonAdapter extends BaseAdapter{
    private Context mContext;
    private List<String> list;

    public ExitReasonAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row index, since the strings carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Rows are inflated without a parent, and the title lookup happens once per new view;
        // recycled views take their holder from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_item_resaon, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(list.get(position));
        return convertView;
    }
    private class ViewHolder{
        private TextView tvTitle;
    }
}
