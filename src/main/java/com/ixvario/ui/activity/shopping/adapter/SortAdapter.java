/*
 * Shows a city list ordered by pinyin, with a letter header on the first city of each initial
 * letter. A section is the character code of the uppercased first pinyin letter. A row's header
 * shows only when the row is the first index with that code, which needs equal initials to sit
 * next to each other. On scroll, the first visible index goes to PinnedHeaderListView, which calls
 * back into getPinnedHeaderState and configurePinnedHeader to fill the floating header.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.moudle.HomeCityInfo;
import com.ixvario.ui.activity.shopping.tools.PinnedHeaderListView;

import java.util.List;

/**
 *城市列表
 * 
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer,AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{

	private List<HomeCityInfo> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<HomeCityInfo> list) {
		this.mContext = mContext;
		this.list =list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<HomeCityInfo> list) {
		// Replaces the backing list and rebinds, which also recomputes which rows show letter
		// headers.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		HomeCityInfo mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_city_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.provinceName);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.line = view.findViewById(R.id.layout_line_include);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(getFirst(mContent.pinyin));
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}
		
		viewHolder.tvTitle.setText(list.get(position).name);

		return view;

	}

	static final class ViewHolder {
		/**
		 * 显示的首字母
		 */
		TextView tvLetter;
		/**
		 * 标题
		 */
		TextView tvTitle;
		View line;
	}
	/**
	 * Uppercases only the first character, so an empty pinyin string throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getFirst(String pinyin){
		//大写字母
		return (pinyin.charAt(0)+"").toUpperCase();
	}



	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code rather than an index into getSections, which pairs with
		// getPositionForSection below.
		return list.get(position).pinyin.toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, returning the first match or -1 when no city starts with
		// that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).pinyin;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Trims the string and uppercases its first character, keeping it only if it is A–Z. For
		// example, " shanghai" gives "S" and "3c" gives "#"; an empty or all-blank string throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Only a PinnedHeaderListView knows how to move its pinned header, so other list types are
		// ignored.
		if(view instanceof  PinnedHeaderListView){
			((PinnedHeaderListView)view).controlPinnedHeader(firstVisibleItem);
		}
	}




	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// Returns 0 for an empty list or a negative position, 2 when the next city starts a new
		// letter, and 1 otherwise.
		if (getCount() == 0 || realPosition < 0) {  
			return 0;
		}

		if (isMove(realPosition)) {  
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		// The header text is the initial of the city at this position; the alpha argument is not
		// used.
		HomeCityInfo friend= list.get(realPosition);
		String str = getFirst(friend.pinyin);
		if (!TextUtils.isEmpty(str)) {
			((TextView)header.findViewById(R.id.header)).setText(getFirst(friend.pinyin));
		}
	}

	/**
	 * Compares this city's initial with the next city's, so the position must be below the last
	 * index for the next item to exist.
	 */
	private boolean isMove(int realPosition) {
		HomeCityInfo ucTo = list.get(realPosition);
		HomeCityInfo ucFrom = list.get(realPosition + 1);
		String str1 = getFirst(ucTo.pinyin);
		String str2 = getFirst(ucFrom.pinyin);
		if (str1 == null || str2 == null) {
			return false;
		}

		return !str1.equals(str2);
	}

}
