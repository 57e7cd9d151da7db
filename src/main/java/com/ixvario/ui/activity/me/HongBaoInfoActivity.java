/*
 * Shows one red packet's details from the HongBaoBean passed as the "HONGBAOOBJ" parcelable extra:
 * avatar, nickname, reward fee and last time, with a close button that finishes the page.
 */
package com.ixvario.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.HongBaoBean;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.CircleImageView;

public class HongBaoInfoActivity extends BaseActivity {
    @ViewInject(R.id.btn_close)
    private TextView btn_close;
    @ViewInject(R.id.civ_avatar)
    private CircleImageView civ_avatar;
    @ViewInject(R.id.tv_reward_fee)
    private TextView tv_reward_fee;

    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;


    @ViewInject(R.id.tv_last_time)
    private TextView tv_last_time;

    private HongBaoBean mHongBaoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao_info);
        ViewUtils.inject(this);
        // The starting Intent must carry this extra; if it is missing the bean is null and the
        // getNick call below throws.
        mHongBaoBean = getIntent().getParcelableExtra("HONGBAOOBJ");
        LogUtils.e("HongBaoInfoActivity" + mHongBaoBean.getNick());

        String strNickFormat = getResources().getString(R.string.hongbaoinfo_nick_name);
        String strNickName = mHongBaoBean.getNick();
        String strAvator = mHongBaoBean.getAvator();
        int RewardFee = mHongBaoBean.getReward_fee();
        // The avatar is loaded only for a non-empty URL, with about_user_default as the fallback
        // drawable; otherwise the view keeps its layout image.
        if (strAvator != null && strAvator.length() > 0) {
            ImageLoaderUtils.displayImage(strAvator, civ_avatar, R.drawable.about_user_default);
        }
        if (strNickName != null && strNickName.length() > 0) {
            // The nickname fills the format string; a null or empty one is replaced by the fixed
            // text "捎货".
            tv_nick_name.setText(String.format(strNickFormat, strNickName));
        } else {
            tv_nick_name.setText(String.format(strNickFormat, "捎货"));
        }
        // The integer reward is passed through Utils.fen2yuan before display.
        tv_reward_fee.setText(Utils.fen2yuan(RewardFee));
        String strLastFomat = getResources().getString(R.string.hongbaoinfo_last_time);
        tv_last_time.setText(String.format(strLastFomat, Utils.dateFormat(mHongBaoBean.getLast_time())));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("btn_close clicked");
                HongBaoInfoActivity.this.finish();
            }
        });
    }
}
