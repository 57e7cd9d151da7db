/*
 * Footer shown under a load-more list that swaps its child views among a loading line, a
 * click-to-load prompt, a no-more-data line, an empty-result panel (two texts and an icon) and an
 * error line. The load-more container drives it through the LoadMoreUIHandler callbacks. Each
 * callback sets the visibility of the four child views and fills in their text. Values given
 * through the setters are read only when a later callback runs, so they must be set before the
 * state they affect is shown.
 */
package com.ixvario.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class TGLoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler {

    /**
     * Both empty-state texts are shown only when a load finishes with no data and no more pages.
     */
    private TextView mTvEmpty1;
    private TextView mTvEmpty2;

    private TextView mTvNoMoreData;

    private String strEmpty1 = "";
    private String strEmpty2 = "";

    private ImageView mIvIcon;
    /**
     * Zero means no icon was chosen, so the icon from the layout or from an earlier call stays.
     */
    private int intIconResId = 0;

    private String strNoMoreData = "";

    /**
     * Attached only to the second empty-state text, not to the whole footer.
     */
    private OnClickListener FooterViewClickListener;

    /**
     * A null or empty value makes onLoadFinish fall back to the built-in empty-result string.
     */
    public void setStrFootViewEmpty1(String strFootViewEmpty1) {
        this.strEmpty1 = strFootViewEmpty1;
    }

    /**
     * A null or empty value makes the second empty text blank instead of using a resource.
     */
    public void setStrFootViewEmpty2(String strFootViewEmpty2) {
        this.strEmpty2 = strFootViewEmpty2;
    }

    public void setIntIconResId(int intIconResId) {
        this.intIconResId = intIconResId;
    }

    public void setOnFooterClickListener(OnClickListener clickListener) {
        this.FooterViewClickListener = clickListener;
    }

    public TGLoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public TGLoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so the child views are found before any callback can touch
     * them.
     */
    public TGLoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tg_ptr_loadmore_footer, this);
        mTvEmpty1 = (TextView) findViewById(R.id.load_more_default_footer_empty_1);
        mTvEmpty2 = (TextView) findViewById(R.id.load_more_default_footer_empty_2);
        mIvIcon= (ImageView) findViewById(R.id.iv_empty_icon);
        mTvNoMoreData = (TextView) findViewById(R.id.load_more_default_footer_nomore);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        // The footer may have been made invisible by an earlier onLoadFinish with more pages, so
        // it is shown again here.
        setVisibility(View.VISIBLE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(strNoMoreData)) {
            mTvNoMoreData.setText(strNoMoreData);
        } else {
            mTvNoMoreData.setText(R.string.views_load_more_loading);
        }

    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {

        // With more pages the footer hides. With none, empty picks the empty panel and a non-empty
        // result picks the no-more line.
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            if (empty) {
                mTvEmpty1.setVisibility(View.VISIBLE);
                mTvEmpty2.setVisibility(View.VISIBLE);
                mIvIcon.setVisibility(View.VISIBLE);
                mTvNoMoreData.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(strEmpty1)) {
                    mTvEmpty1.setText(strEmpty1);
                } else {
                    mTvEmpty1.setText(R.string.views_load_more_loaded_empty);
                }
                if (!TextUtils.isEmpty(strEmpty2)) {
                    mTvEmpty2.setText(strEmpty2);
                }else{
                    // Cleared so text from an earlier empty state does not stay on screen.
                    mTvEmpty2.setText("");
                }
                if (intIconResId != 0){
                    mIvIcon.setImageResource(intIconResId);
                }
                // A null listener leaves any listener attached earlier in place.
                if (FooterViewClickListener != null){
                    mTvEmpty2.setOnClickListener(FooterViewClickListener);
                }
            }else {
                mTvEmpty1.setVisibility(View.GONE);
                mTvEmpty2.setVisibility(View.GONE);
                mIvIcon.setVisibility(View.GONE);
                mTvNoMoreData.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(strNoMoreData)) {
                    mTvNoMoreData.setText(strNoMoreData);
                } else {
                    mTvNoMoreData.setText(R.string.views_load_more_loaded_no_more);
                }
            }
        } else {
            // INVISIBLE keeps the footer's space in the layout, unlike GONE.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_click_to_load_more);
    }

    /**
     * The footer's own visibility is not changed here, so an invisible footer stays invisible.
     */
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        mTvEmpty1.setVisibility(View.GONE);
        mTvEmpty2.setVisibility(View.GONE);
        mIvIcon.setVisibility(View.GONE);
        mTvNoMoreData.setVisibility(View.VISIBLE);
        mTvNoMoreData.setText(R.string.views_load_more_error);
    }

}
