package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Each item is shown as one centred text line, its toString(); observers are ignored, so the wheel
 * gets no change notices.
 */
public class ArrayListWheelAdapter<T> extends AbstractWheelAdapter {

	// items
    private ArrayList<T> list;
    // length
    public static final int DEFAULT_LENGTH = -1;
    
    /**
     * Never set by the constructor, so it stays 0.
     */
    private int length;
    
    /**
     * Constructor
     * @param context the current context
     * @param list the items
     */
    public ArrayListWheelAdapter(Context context, ArrayList<T> list) {
		this.list=list;
    }

   
	public int getItemsCount() {
		// Throws if the adapter was built with a null list; an empty list gives 0 items.
		return list.size();
	}


	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return new ArrayWheelAdapter<Object>(parent.getContext(), list.toArray()).getItem(index, convertView, parent);
	}
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}
	
}
