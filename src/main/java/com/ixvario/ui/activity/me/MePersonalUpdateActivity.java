/*
 * Edits one user profile field in a single text box and posts the change to the server. The caller
 * passes a title, the current value as "desc" and a field code as "id". onCreate fills the box and
 * the title bar, and the Save button runs updateUserInfo. updateUserInfo maps the code to a
 * request key, and updateUser posts that map. On success the edited text goes back to the caller
 * as the "result" extra and the screen finishes. A watcher caps the box at 50 characters, and the
 * bank-card code also needs a payee name from a second box.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.UserInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;

/**
 * 修改个人信息界面
 */

public class MePersonalUpdateActivity extends BaseActivity{
    /**
     * Field codes the caller sends as the "id" extra: the chained codes run 1 to 7, while the two
     * payment codes are fixed at 77 and 88 so they stay clear of that chain.
     */
    private static final int PERSON_LIST_NICKNAME = 1;
    private static final int PERSON_LIST_SEX = PERSON_LIST_NICKNAME + 1;
    private static final int PERSON_LIST_NAME = PERSON_LIST_SEX + 1;
    private static final int PERSON_LIST_SIGNER = PERSON_LIST_NAME + 1;
    private static final int PERSON_LIST_ACCOUNT = PERSON_LIST_SIGNER + 1;
    private static final int PERSON_LIST_ALIPAY = PERSON_LIST_ACCOUNT + 1;
    private static final int PERSON_LIST_HEADER = PERSON_LIST_ALIPAY + 1;
    private static final int PERSON_LIST_WXIPAY = 77;
    private static final int PERSON_LIST_UNIONPAY = 88;

    private EditText et_text;
    private String title;

    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.et_text_name)
    private EditText et_text_name;
    @ViewInject(R.id.layout_Name)
    private LinearLayout  layout_Name;

    private Context mContext;

    /**
     * desc starts as the incoming value and is overwritten with the edited text when saving; id
     * stays -1 when the caller sends no code.
     */
    private String desc;
    private String oldDesc;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_personal_update);
        ViewUtils.inject(this);
        mContext = this;


        // The default title is used only when the intent carries no extras at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
        }else{
            title = "修改个人信息";
        }

        tv_title_center.setText(title);
        tv_title_right.setText("保存");
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_text = (EditText)findViewById(R.id.et_text);
        et_text.setFilters(EditTextUtils.emojiFilters);
        // The payee-name row is shown only for the bank-card title string, and is prefilled with
        // the name stored in preferences, or an empty string if none is stored.
        layout_Name.setVisibility(title.equals("银行卡账户")?View.VISIBLE:View.GONE);
        et_text_name.setText(PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_CARDPAY_NAME,""));

        desc = getIntent().getStringExtra("desc");

        // The box gets the untrimmed value but the cursor goes to the trimmed length: for "abc  "
        // the box holds five characters and the cursor lands at 3.
        if (!TextUtils.isEmpty(desc)) {
            et_text.setText(""+desc);
            int position = desc.trim().length();
            Editable etext = et_text.getText();
            Selection.setSelection(etext, position);
        }
        oldDesc = desc;
        // -1 matches no case in updateUserInfo, so saving then posts an empty map.
        id = getIntent().getIntExtra("id", -1);

        // Attached after the prefill above, so setting the initial text does not run the length
        // check.
        et_text.addTextChangedListener(mTextWatcher);
    }

    /**
     * onTextChanged keeps the whole current text, and afterTextChanged trims back any input that
     * makes it longer than 50 characters.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart ;
        private int editEnd ;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            editStart = et_text.getSelectionStart();
            editEnd = et_text.getSelectionEnd();
            // Typing the 51st character at the end leaves the cursor at 51, so delete(50, 51)
            // removes just that character.
            if (temp.length() > 50) {
                ToastUtils.showTextToast(MePersonalUpdateActivity.this, "最多输入50个字符");
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText re-enters this watcher, but the text is now 50 characters long, so the
                // check does not fire again.
                et_text.setText(s);
                et_text.setSelection(tempSelection);
            }
        }
    };

    /**
     * Reads the trimmed text and stores it under the server key chosen by id. Each case sets one
     * key, except the bank-card case, which sets two. Any exception is printed and nothing is
     * posted.
     */
    public void updateUserInfo() {
        try {

            HashMap<String, Object> map = new HashMap<String, Object>();
            desc = et_text.getText().toString().trim();
            switch (id){
                case PERSON_LIST_NICKNAME:{
                    map.put("nick", desc);
                }
                break;
                case PERSON_LIST_SEX:{
                    map.put("sex", desc);
                }
                break;
                case PERSON_LIST_NAME:{
                    map.put("name", desc);
                }
                break;
                case PERSON_LIST_SIGNER:{
                    map.put("signature", desc);
                }
                break;
                // The account code is sent under the "sex_description" key.
                case PERSON_LIST_ACCOUNT:{
                    map.put("sex_description", desc);
                }
                break;
                case PERSON_LIST_ALIPAY:{
                    map.put("alipay", desc);
                }
                break;
                case PERSON_LIST_WXIPAY:{
                    map.put("wxpay", desc);
                }
                break;
                // Both checks return before any request is made: an empty payee name, or a number
                // that fails CommonUtil.checkBankCard, only shows a toast.
                case PERSON_LIST_UNIONPAY:{
                    if(CommonUtil.isEmpty(et_text_name.getText().toString())) {
                        CommonUtil.toast("请输入您的真实姓名", mContext);
                        return;
                    }
                    if(!CommonUtil.checkBankCard(desc)) {
                        CommonUtil.toast("请输入正确的银行卡号", mContext);
                        return;
                    }
                    map.put("card_no", desc);
                    map.put("card_payee", et_text_name.getText().toString());
                }
                break;
            }
            updateUser(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the map to GOODS_USER_MODIFY and parses the reply as UserInfo.
     */
    private void updateUser(HashMap<String, Object> map) {
        try {
            // desc is read again without trimming, so the result handed back keeps any surrounding
            // spaces, unlike the value that was sent.
            desc = et_text.getText().toString();
            RequestApi.postCommon(MePersonalUpdateActivity.this, Constant.URL.GOODS_USER_MODIFY, map,
                    new SimpleResultListener<UserInfo> () {
                        @Override
                        public void onSuccess(UserInfo data) {
                            // A null parsed body ends here: there is no toast and no result, and
                            // the screen stays open.
                            if (data == null) {
                                return;
                            }
                            ToastUtils.showTextToast(MePersonalUpdateActivity.this, "修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("result", desc);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public void onException(String msg) {
                        }

                        // Only shows the server's message when there is one; it neither sets a
                        // result nor finishes the screen.
                        @Override
                        public void onSuccess(int code, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }
                    }, new UserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
