/*
 * Scrollable filter panel that shows four option grids (status, role, kind and time), each backed
 * by its own OrderFilterAdapter over a list the caller supplies. Construction only inflates the
 * layout. bind must run before any other method, because it looks up the grids and labels, stores
 * the lists and wires every listener. Tapping a grid item marks it in the adapter, shows its text
 * in the matching label and stores it as that grid's current item. The confirm button hides the
 * container and reports all four current items through Container, and setCurrentSelected pushes
 * the stored items back into the adapters and labels.
 */
package com.ixvario.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.OrderFilterAdapter;
import com.ixvario.widget.dropdownmenu.DropdownButton;
import com.ixvario.widget.dropdownmenu.DropdownContainer;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;

import java.util.List;

public class DropdownFilterView extends ScrollView {

    private OrderFilterAdapter mAdapterRole;
    private OrderFilterAdapter mAdapterKind;
    private OrderFilterAdapter mAdapterStatus;
    private OrderFilterAdapter mAdapterTime;
    public List<DropdownItemObject> mStatusList;
    public List<DropdownItemObject> mKindList;
    public List<DropdownItemObject> mRoleList;
    public List<DropdownItemObject> mTimeList;
    public GridView mGVStauts;
    public GridView mGVKind;
    public GridView mGVRole;
    public GridView mGVTime;

    public DropdownButton button;
    /**
     * Current selections start as null and change only through a grid tap, or through bind, which
     * seeds the time selection. Confirm passes them on as they are, so a grid that was never
     * tapped reports null.
     */
    public DropdownItemObject mCurrentStatus = null;
    public DropdownItemObject mCurrentKind = null;
    public DropdownItemObject mCurrentRole = null;
    public DropdownItemObject mCurrentTime = null;
    public Button mBtnConfirm;

    private TextView tv_selected_role;
    private TextView tv_selected_kind;
    private TextView tv_selected_status;
    private TextView tv_selected_time;


    public DropdownFilterView(Context context) {
        // Chains to the three-argument constructor so every construction path runs init.
        this(context, null);

    }

    public DropdownFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        // Attaches the inflated layout directly to this view, so the grids and labels that bind
        // looks up later are descendants of this ScrollView.
        LayoutInflater.from(getContext()).inflate(R.layout.dropdown_filter_view, this, true);
    }

    /**
     * Wires the panel to its lists, toggle button and container. The lists are kept by reference,
     * so each OrderFilterAdapter and its click handler index the same list object.
     */
    public void bind(List<DropdownItemObject> list_status, List<DropdownItemObject> list_role, List<DropdownItemObject> list_kind, List<DropdownItemObject> list_time, DropdownButton button, final Container container) {
        this.button = button;
        // Overwrites the toggle button's label each time bind runs.
        button.setText("筛选");
        mGVStauts = (GridView) findViewById(R.id.gv_status);
        mGVRole = (GridView) findViewById(R.id.gv_role);
        mGVKind = (GridView) findViewById(R.id.gv_kind);
        mGVTime = (GridView) findViewById(R.id.gv_time);

        tv_selected_role = (TextView) findViewById(R.id.tv_selected_role);
        tv_selected_kind = (TextView) findViewById(R.id.tv_selected_kind);
        tv_selected_status = (TextView) findViewById(R.id.tv_selected_status);
        tv_selected_time = (TextView) findViewById(R.id.tv_selected_time);

        this.mStatusList = list_status;
        this.mKindList = list_kind;
        this.mTimeList = list_time;
        this.mRoleList = list_role;

        mAdapterStatus = new OrderFilterAdapter(getContext(), mStatusList);
        mGVStauts.setAdapter(mAdapterStatus);

        mAdapterKind = new OrderFilterAdapter(getContext(), mKindList);
        mGVKind.setAdapter(mAdapterKind);

        mAdapterRole = new OrderFilterAdapter(getContext(), mRoleList);
        mGVRole.setAdapter(mAdapterRole);

        mAdapterTime = new OrderFilterAdapter(getContext(), mTimeList);
        mGVTime.setAdapter(mAdapterTime);


        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This panel's own visibility decides the toggle: a visible panel is hidden
                // through the container, and otherwise the container is asked to show this panel.
                if (DropdownFilterView.this.getVisibility() == View.VISIBLE) {
                    container.hide();
                } else {
                    container.show(DropdownFilterView.this);
                }
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides first, then reports the four current items in status, role, kind, time
                // order, matching the parameter order of onFilterViewSelectionChanged.
                container.hide();
                container.onFilterViewSelectionChanged(mCurrentStatus, mCurrentRole, mCurrentKind, mCurrentTime);
            }
        });

        mGVStauts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("DropdownFilterView " + position);
                // The tapped position goes to changeState and also indexes mStatusList, so that
                // list must be the one given to mAdapterStatus. For example, tapping position 2
                // labels and stores mStatusList.get(2).
                mAdapterStatus.changeState(position);
                tv_selected_status.setText(mStatusList.get(position).text);
                mCurrentStatus = mStatusList.get(position);
            }
        });
        // A fully transparent selector hides the grid's default press highlight, leaving the
        // adapter's changeState as the visible mark of the choice.
        mGVStauts.setSelector(new ColorDrawable(0));

        mGVKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapterKind.changeState(position);
                tv_selected_kind.setText(mKindList.get(position).text);
                mCurrentKind = mKindList.get(position);
            }
        });
        mGVKind.setSelector(new ColorDrawable(0));

        mGVRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapterRole.changeState(position);
                tv_selected_role.setText(mRoleList.get(position).text);
                mCurrentRole = mRoleList.get(position);
            }
        });
        mGVRole.setSelector(new ColorDrawable(0));

        mGVTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapterTime.changeState(position);
                tv_selected_time.setText(mTimeList.get(position).text);
                mCurrentTime = mTimeList.get(position);
            }
        });
        mGVTime.setSelector(new ColorDrawable(0));
        // Seeds the time selection with the first time entry, so bind needs a non-empty time list,
        // and confirm reports this entry until another time is tapped.
        mCurrentTime = mTimeList.get(0);
    }

    public void setCurrentSelected() {
        // Each stored item is found again by indexOf, which compares with the items' equals; an
        // item that is not in its list passes -1 to changeState.
        mAdapterStatus.changeState(mStatusList.indexOf(mCurrentStatus));
        tv_selected_status.setText(mCurrentStatus.text);
        mAdapterRole.changeState(mRoleList.indexOf(mCurrentRole));
        tv_selected_role.setText(mCurrentRole.text);
        mAdapterKind.changeState(mKindList.indexOf(mCurrentKind));
        tv_selected_kind.setText(mCurrentKind.text);
        mAdapterTime.changeState(mTimeList.indexOf(mCurrentTime));
        tv_selected_time.setText(mCurrentTime.text);
    }

    /**
     * Callbacks the panel needs from its host: show and hide come from DropdownContainer, and
     * onFilterViewSelectionChanged receives the confirmed items.
     */
    public interface Container extends DropdownContainer {
        void setFilterViewSelectedItem(int indexStatus, int indexRole, int indexKind);

        void onFilterViewSelectionChanged(DropdownItemObject currStatus, DropdownItemObject currRole, DropdownItemObject currKind, DropdownItemObject currTime);
    }
}
