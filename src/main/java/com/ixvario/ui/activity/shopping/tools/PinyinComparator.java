/*
 * Sorts HomeCityInfo entries by the upper-cased first letter of their pinyin, and places entries
 * starting with "#" after all others.
 */
package com.ixvario.ui.activity.shopping.tools;

import com.ixvario.ui.activity.shopping.moudle.HomeCityInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<HomeCityInfo> {


		@Override
		public int compare(HomeCityInfo o1, HomeCityInfo o2) {
			if (getFirst(o2.pinyin).equals("#") && !getFirst(o1.pinyin).equals("#")){
				return -1;
			} else if (getFirst(o1.pinyin).equals("#") && !getFirst(o2.pinyin).equals("#")){
				return 1;
			} else {
				return getFirst(o1.pinyin).compareTo(getFirst(o2.pinyin));
			}
		}
		/**
		 * Pinyin must be non-null and non-empty, and only its first character counts, so "beijing"
		 * and "Baotou" compare equal.
		 */
		private String getFirst(String str){
			return ("" + str.charAt(0)).toUpperCase();
		}

}
