package com.ixvario.utils;

import com.ixvario.bean.OpenCityModel;

import java.util.Comparator;

/**
 * 按首字母排序,"@"排在最前,"#"排在最后
 */
public class PinyinComparator implements Comparator<OpenCityModel> {
    /**
     * Returns 0 when both letters are the same, else -1 whenever o1 is "@" or o2 is "#".
     * getSortLetters must not be null.
     */
    public int compare(OpenCityModel o1, OpenCityModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
