package kankan.wheel.convenientbanner.listener;

/**
 * Receives the position of the banner item that was clicked.
 */
public interface OnItemClickListener {
	/**
	 * itemClick callback
	 * 
	 * @param position
	 */
	public void onItemClick(int position);
}
