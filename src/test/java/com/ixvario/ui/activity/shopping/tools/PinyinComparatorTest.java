/*
 * Sorts HomeCityInfo entries, built from JSON objects with a name and a pinyin field, using
 * PinyinComparator and checks the resulting order.
 */
package com.ixvario.ui.activity.shopping.tools;

import static org.junit.Assert.assertEquals;

import com.ixvario.ui.activity.shopping.moudle.HomeCityInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

    private static HomeCityInfo city(String name, String pinyin) throws Exception {
        HomeCityInfo info = new HomeCityInfo();
        // The name also serves as region_id, since only name and pinyin matter to the sort.
        info.parseData(new JSONObject().put("region_id", name).put("name", name).put("pinyin", pinyin));
        return info;
    }

    @Test
    public void citiesSortByFirstLetterWithHashLast() throws Exception {
        List<HomeCityInfo> cities = new ArrayList<>();
        cities.add(city("上海", "shanghai"));
        cities.add(city("其他", "#"));
        cities.add(city("北京", "Beijing"));
        cities.add(city("广州", "guangzhou"));
        // The first letters are B, g and s, with "#" for 其他, so the expected order is 北京, 广州, 上海
        // and then 其他 last.
        Collections.sort(cities, new PinyinComparator());
        assertEquals("北京", cities.get(0).name);
        assertEquals("广州", cities.get(1).name);
        assertEquals("上海", cities.get(2).name);
        assertEquals("其他", cities.get(3).name);
    }
}
