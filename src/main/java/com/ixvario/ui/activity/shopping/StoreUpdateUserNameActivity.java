/*
 * Lets the user change their nickname and sends it to the shop API's user update endpoint. The
 * field starts with the stored nickname from UserService; confirm checks that it is not empty and
 * sends a multipart request through a Volley queue built on MultiPartStack. On a success code, the
 * new name is written to the login SharedPreferences under "nickname", a toast is shown and the
 * screen closes; otherwise the server's msg is shown and the user can try again.
 */
package com.ixvario.ui.activity.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.MultiPartStack;
import com.ixvario.ui.activity.shopping.tools.MultipartRequest_1;
import com.ixvario.ui.activity.shopping.tools.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreUpdateUserNameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RequestQueue mQueue;
    private List<File> fileList;
    private EditText etName;
    private TextView tvConfirm;
    private RelativeLayout layout_back;
    private MultipartRequest_1 post;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private ProgressDialog mProgressDialog;
    private UserService user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_update_username);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        etName = (EditText) findViewById(R.id.et_name);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        // Each instance builds its own request queue on MultiPartStack, and updateInfo adds its
        // multipart request to it.
        mQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        fileList = new ArrayList<>();
        // Opened in private mode under Constants.loginInfo; the editor is kept for writing the new
        // nickname after a successful update.
        shared = getSharedPreferences(Constants.loginInfo, Activity.MODE_PRIVATE);
        editor = shared.edit();
        if (!CommonUtil.isEmpty(user.getNickName())) {
            etName.setText(user.getNickName());
        }
    }

    private void initListener() {
        tvConfirm.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // TextUtils.isEmpty checks only length, so a name made of spaces passes and is
                // sent.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    Toast.makeText(this, "请输入要修改的名称", Toast.LENGTH_SHORT).show();
                } else {
                    updateInfo(fileList);
                }
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    private void updateInfo(List<File> fileList) {
        // The form fields are userId and nickname; fileList, created empty in initView, goes out
        // as the file parts named headimgurl.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("userId", user.getUserId());
        maps.put("nickname", etName.getText().toString());
        post = new MultipartRequest_1("http://api.shop.example/index.php?m=api&c=user&a=update", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        System.out.println("获取到的上传结果是" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // commit writes the preference synchronously before finish runs, so
                            // the saved nickname is in place when the screen closes.
                            if (object.optString("code").equals(Constants.successCode)) {
                                editor.putString("nickname", etName.getText().toString());
                                editor.commit();
                                CommonUtil.toast("修改成功", StoreUpdateUserNameActivity.this);
                                finish();
                            } else {
                                CommonUtil.toast(object.optString("msg"), StoreUpdateUserNameActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "headimgurl", fileList, maps);

        // 设置超时时间
        post.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        // Queuing sends the request off the main thread; with the policy above, it waits up to 500
        // seconds per attempt and retries once, and the backoff multiplier of 1.0 keeps the same
        // timeout for the retry.
        mQueue.add(post);
    }
}
