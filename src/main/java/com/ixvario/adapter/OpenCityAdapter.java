/*
 * Shows open cities in a ListView with a letter header above the first city of each group. It
 * implements SectionIndexer by using the character code of each entry's sort letters as its
 * section number. getView asks getSectionForPosition for the row's section and
 * getPositionForSection for the first row with that section, and shows the header only on that
 * row. As a result, entries that share a letter get a single header only if they sit next to each
 * other.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.OpenCityModel;

import java.util.List;

public class OpenCityAdapter extends BaseAdapter implements SectionIndexer {

    private List<OpenCityModel> list = null;
    private Context mContext;

    public OpenCityAdapter(Context mContext, List<OpenCityModel> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时，调用刷新列表
     *
     * @param list 新的数据列表
     */
    public void updateListView(List<OpenCityModel> list) {
        // Replaces the held list by reference and redraws the list.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public OpenCityModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final OpenCityModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_open_city, null);
            viewHolder.tvCityName = (TextView) view.findViewById(R.id.tv_city_name);
            viewHolder.tvSortLetter = (TextView) view.findViewById(R.id.tv_sort_letter);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 获取首字母的assii值
        int sectionForPosition = getSectionForPosition(position);
        // 当当前位置等于该分组首次出先的位置
        if (position == getPositionForSection(sectionForPosition)) {
            viewHolder.tvSortLetter.setVisibility(View.VISIBLE);
            viewHolder.tvSortLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvSortLetter.setVisibility(View.GONE);
        }
        viewHolder.tvCityName.setText(list.get(position).getName());

        return view;

    }

    final static class ViewHolder {
        TextView tvSortLetter;
        TextView tvCityName;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Uses the raw first character, without changing its case.
        return (int) list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on every call, comparing the upper-cased first character; returns -1
        // when no entry matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            int firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        // Example: " beijing" trims to "b", becomes "B" and is returned; a first character outside
        // A–Z returns "#".
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        // Returns null, so callers get no section objects.
        return null;
    }
}
