/*
 * Wheel adapter over a list of DateObject items that reports its item count from its own reference
 * to the list passed to the superclass.
 */
package com.ixvario.adapter;

import android.content.Context;

import com.ixvario.bean.DateObject;

import java.util.ArrayList;

import kankan.wheel.widget.ArrayListWheelAdapter;

public class DateListWheelAdapter extends ArrayListWheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private int length;

    private ArrayList<DateObject> list;

    public DateListWheelAdapter(Context context, ArrayList<DateObject> numbers) {
        super(context, numbers);
        list = numbers;
    }

    /**
     * The size is read from the list on each call, so items added to that list are counted without
     * building a new adapter.
     */
    @Override
    public int getItemsCount() {
        return list.size();
    }

}
