package com.ixvario.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixvario.bean.Pay;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import com.ixvario.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays an errand order, tip or wallet top-up with Alipay, from the order the server signed (Pay.query). The
 * outcome opens RepayResultActivity for request code 11, with the same extras as the WeChat pay callback:
 * createOrder true for an order (its kind goes along as order_kind), false for a top-up.
 */
public class AlipayUtil {

	private final Activity activity;
	private final Pay pay;
	private final boolean createOrder;
	private final int orderKind;

	public AlipayUtil(Activity activity, Pay pay, boolean createOrder, int orderKind) {
		this.activity = activity;
		this.pay = pay;
		this.createOrder = createOrder;
		this.orderKind = orderKind;
	}

	/** PayTask.pay blocks until Alipay answers, so it runs on its own thread; the answer is handled on the main thread. */
	public void pay() {
		// Built on the calling thread before the worker starts.
		final String orderInfo = orderInfo(pay.query);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// true lets the Alipay client show its own loading view.
				final String raw = new PayTask(activity).pay(orderInfo, true);
				main.post(new Runnable() {
					@Override
					public void run() {
						onResult(new PayResult(raw));
					}
				});
			}
		}).start();
	}

	private void onResult(PayResult result) {
		// The activity may have finished while Alipay was open. If so, there is no toast and no
		// result screen.
		if (activity.isFinishing()) {
			return;
		}
		String status = result.getResultStatus();
		// Only 9000 counts as paid. 8000 shows the "confirming" toast but still sends success
		// false.
		boolean paid = TextUtils.equals(status, "9000");
		if (paid) {
			ToastUtils.showTextToast(activity, "支付成功");
		} else if (TextUtils.equals(status, "8000")) {
			ToastUtils.showTextToast(activity, "支付结果确认中");
		} else {
			ToastUtils.showTextToast(activity, "支付失败");
		}
		Intent intent = new Intent(activity, RepayResultActivity.class);
		// total_fee is the text from the signed order, passed on unchanged.
		intent.putExtra("money", pay.query.total_fee);
		intent.putExtra("success", paid);
		intent.putExtra("orderid", pay.id);
		intent.putExtra("create_order", createOrder);
		if (createOrder) {
			intent.putExtra("order_kind", orderKind);
		}
		// Request code 11 is the same one the WeChat pay callback uses.
		activity.startActivityForResult(intent, 11);
	}

	/** The signed order as Alipay's client takes it: key="value" pairs joined by '&', the sign URL-encoded. */
	private static String orderInfo(Pay.PayQuery q) {
		// Keys appear in this fixed order, e.g. partner="a"&seller_id="b"&…
		StringBuilder sb = new StringBuilder();
		append(sb, "partner", q.partner);
		append(sb, "seller_id", q.seller_id);
		append(sb, "out_trade_no", q.out_trade_no);
		append(sb, "subject", q.subject);
		append(sb, "body", q.body);
		append(sb, "total_fee", q.total_fee);
		append(sb, "notify_url", q.notify_url);
		append(sb, "service", q.service);
		append(sb, "payment_type", q.payment_type);
		append(sb, "_input_charset", q._input_charset);
		append(sb, "it_b_pay", q.it_b_pay);
		append(sb, "return_url", q.return_url);
		try {
			// Only the sign is URL-encoded. A null sign leaves the key out.
			append(sb, "sign", q.sign == null ? null : URLEncoder.encode(q.sign, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime supports UTF-8, so this is not expected to throw.
			throw new IllegalStateException(e);
		}
		append(sb, "sign_type", q.sign_type);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		// A null value drops the key, and its '&', entirely.
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append("=\"").append(value).append('"');
	}
}
