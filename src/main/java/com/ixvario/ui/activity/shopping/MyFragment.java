/*
 * Shows the shopping user's personal page and refreshes it from the server each time the fragment
 * resumes. getMyInfo posts the user id, and the OkHttp callback stores the raw reply in myInfoStr
 * and sends message 17 to the handler. Parsing and view updates then run on the thread that
 * created the fragment rather than on the OkHttp thread. On a success code the reply's contact
 * fields are cached in the login preferences, and the VIP badge, avatar, nickname and four
 * order-count badges are updated. Clicks on the page's entries all go through one onClick, which
 * opens the matching order, refund, wallet, coupon, address or profile screen.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.PicassoCircleTransform;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements
        View.OnClickListener {

    
    private TextView tv_name;//用户姓名
    private ImageView iv_portrait;//用户头像
    private RelativeLayout layoutAddress,layoutMyOrder,layoutMyWallet,layoutCoupon;
    private LinearLayout layoutWaitPay,layoutWaitSend,layoutWaitReceive,layoutExitMoney;
    private TextView tvWaitNum,tvSendNum,tvReceiveNum,tvExitNum;
    /**
     * Raw reply body, written on the network callback thread and read by the handler after message
     * 17; a later reply overwrites an earlier one.
     */
    private String myInfoStr;
    private UserService user;
	private SharedPreferences shared;
    /**
     * Created once in initData and reused for every reply, so initData must run before the first
     * response is handled.
     */
    private SharedPreferences.Editor editor; 
    private ImageView imgVip;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root's own layout params are not applied from the container.
        return inflater.inflate(R.layout.fragment_store_my_person, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first because initListener attaches to the views it finds; onResume,
        // and so getMyInfo, runs after this, so user and editor are already set.
        initView();
        initListener();
        initData();
    }

    private void initView() {
    	user=UserService.getInstance(getActivity());
        // Views are looked up through the activity, which only finds them once this fragment's
        // view is in the activity hierarchy, as it is by onActivityCreated.
        tv_name = (TextView)getActivity().findViewById(R.id.tv_name);
        iv_portrait = (ImageView)getActivity().findViewById(R.id.iv_portrait);
        layoutAddress = (RelativeLayout)getActivity().findViewById(R.id.layoutAddress);
        layoutMyOrder = (RelativeLayout)getActivity().findViewById(R.id.layoutMyOrder);
        layoutMyWallet = (RelativeLayout)getActivity().findViewById(R.id.layoutMyWallet);
        layoutWaitPay = (LinearLayout)getActivity().findViewById(R.id.layoutWaitPay);
        layoutWaitSend = (LinearLayout)getActivity().findViewById(R.id.layoutWaitSend);
        layoutWaitReceive = (LinearLayout)getActivity().findViewById(R.id.layoutWaitReceive);
        layoutExitMoney = (LinearLayout)getActivity().findViewById(R.id.layoutExitMoney);
        tvWaitNum = (TextView)getActivity().findViewById(R.id.tvWaitNum);
        tvSendNum = (TextView)getActivity().findViewById(R.id.tvSendNum);
        tvReceiveNum = (TextView)getActivity().findViewById(R.id.tvReceiveNum);
        tvExitNum = (TextView)getActivity().findViewById(R.id.tvExitNum);
        layoutCoupon = (RelativeLayout)getActivity().findViewById(R.id.layoutCoupon);
        imgVip = (ImageView)getActivity().findViewById(R.id.imgVip);
    }

    private void initListener() {
        iv_portrait.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutMyOrder.setOnClickListener(this);
        layoutWaitPay.setOnClickListener(this);
        layoutWaitSend.setOnClickListener(this);
        layoutWaitReceive.setOnClickListener(this);
        layoutExitMoney.setOnClickListener(this);
        layoutCoupon.setOnClickListener(this);
        layoutMyWallet.setOnClickListener(this);
    }

    private void initData() {
    	shared = getActivity().getSharedPreferences(Constants.loginInfo,Context.MODE_PRIVATE);
        editor = shared.edit();
        
    }

    @Override
	public void onResume() {
		super.onResume();
		getMyInfo();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    	// Only the cases that need extras use this shared Intent; the others build their own.
    	Intent intent=new Intent();
    	switch (v.getId()) {
		case R.id.layoutMyOrder:
			//我的订单(全部订单）
			intent.putExtra("type","0");
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutWaitPay:
			//等待付款
			intent.putExtra("type","1");
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutWaitSend:
			//等待发货
			intent.putExtra("type","2");
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutWaitReceive:
			//等待收货
			intent.putExtra("type","3");
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutExitMoney:
			//退款售后
			startActivity(new Intent(getActivity(),ExitMoneyActivity.class));
			break;
		case R.id.layoutMyWallet:
			//我的钱包
			startActivity(new Intent(getActivity(),MyWalletActivity.class));
			break;
		case R.id.layoutCoupon:
			
			//我的优惠券
			startActivity(new Intent(getActivity(),MyCouponActivity.class));
			
			break;
		case R.id.layoutAddress:
			//进入收货地址
			intent.putExtra("shop_id","");
			intent.putExtra("delivery_ways","");
			intent.setClass(getActivity(), ChoseAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_portrait:
			startActivity(new Intent(getActivity(), PersonInfoActivity.class));
			break;
		default:
			break;
		}
    }
    
    private void getMyInfo() {
  	  FormBody.Builder builder = new FormBody.Builder();
      // The user id is the only form field sent.
      builder.add("userId", user.getUserId());
      HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=index", builder, new Callback() {  
          @Override  
          public void onFailure(Call call, IOException e) {
              // On failure the loading dialog is closed and the error logged; there is no retry,
              // so the views keep whatever they showed before.
              ToastUtils.cancelLoadingDialog();
              if(!CommonUtil.isEmpty(e)){
            	  Log.e("error", e.toString());
              }
          }  
          @Override  
          public void onResponse(Call call, Response response) throws IOException {  
              if(!CommonUtil.isEmpty(response)) {
            	  // bytes() reads the whole body here on the callback thread, decoded as UTF-8,
            	  // before control passes to the handler.
            	  myInfoStr = new String(response.body().bytes(),"utf-8");
            	  handler.sendEmptyMessage(17);
              } 
          }  
      });  
  
    }  
    
    /**
     * Built with a Callback, so handleMessage below receives every message sent by getMyInfo.
     */
    private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==17) {
				try {
					System.out.println("我的信息是" + myInfoStr);
					JSONObject object=new JSONObject(myInfoStr);
					// The code field is compared as a string; any other value falls through to the
					// error toast.
					if (object.optString("code").equals(Constants.successCode)) {
						JSONObject obj=object.optJSONObject("data");
						// The preferences are written before the isAdded check, so the cache is
						// updated even when the screen is already gone.
						editor.putString("mobile", obj.optString("mobile"));
						editor.putString("headimgurl", obj.optString("headimgurl"));
						editor.putString("nickname", obj.optString("nickname"));
						editor.putString("MyBanlance", obj.optString("balance"));
						editor.commit();
						if (!isAdded()) {    // the screen was left before the reply came
							return false;
						}
						// Only the exact string "0" hides the badge; a missing is_vip gives "",
						// which shows it.
						imgVip.setVisibility(obj.optString("is_vip").equals("0")?View.GONE:View.VISIBLE);
						// The avatar comes from the USER_LOGO preference, not from the headimgurl
						// value saved just above.
						String avata = PreferencesUtils.getString(
				                getActivity(), Constant.PrefrencesPt.USER_LOGO, "");
						LogUtils.e("avata =" + avata);
				        if (!TextUtils.isEmpty(avata)) {
				        	// The default icon is shown while loading and on error, and the image
				        	// is drawn through a circle transform.
				        	Picasso.with(getActivity()).load(avata)
			                .placeholder(R.drawable.default_user_icon)
			                .error(R.drawable.default_user_icon)
			                .priority(Picasso.Priority.HIGH)
			                .transform(new PicassoCircleTransform())
			                .into(iv_portrait);
				        }
				        else {
				            LogUtils.e("avarta is null");
				            iv_portrait.setImageDrawable(getResources()
				                    .getDrawable(R.drawable.default_user_icon));
				        }
				        // The nickname is likewise read from the USER_NICKNAME preference; when it
				        // is empty the placeholder text is shown.
				        String nickName = PreferencesUtils.getString(getActivity(),
				                Constant.PrefrencesPt.USER_NICKNAME);
				        if (CommonUtil.isEmpty(nickName)) {
				            tv_name.setText("无昵称");
				        }
				        else {
				            tv_name.setText(nickName);
				        }
				        // Each count must be an integer string for parseInt; "0" hides its badge,
				        // while for example unpayNum "3" shows the badge with the text "3".
				        tvWaitNum.setVisibility(Integer.parseInt(obj.optString("unpayNum"))==0?View.GONE:View.VISIBLE);
				        tvSendNum.setVisibility(Integer.parseInt(obj.optString("unDeliveryNum"))==0?View.GONE:View.VISIBLE);
				        tvReceiveNum.setVisibility(Integer.parseInt(obj.optString("deliveredNum"))==0?View.GONE:View.VISIBLE);
				        tvExitNum.setVisibility(Integer.parseInt(obj.optString("refundNum"))==0?View.GONE:View.VISIBLE);
				        tvWaitNum.setText(obj.optString("unpayNum"));
				        tvSendNum.setText(obj.optString("unDeliveryNum"));
				        tvReceiveNum.setText(obj.optString("deliveredNum"));
				        tvExitNum.setText(obj.optString("refundNum"));
					
					}
					else if (isAdded()) {
						// A non-success reply only shows the server's msg text, and only while the
						// fragment is attached.
						CommonUtil.toast(object.optString("msg"), getActivity());
					}
				} catch (JSONException e) {
					// If the body is not valid JSON, the trace is printed and every view keeps its
					// previous state.
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
}
