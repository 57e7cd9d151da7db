package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the servers' stand-in: the endpoints of the mall's 我的 tab on the state of {@link MallStore}:
 * my info, order detail, pay later, cancel, confirm receipt, refunds, wallet recharge and history, and
 * the mall profile. The order list, addresses and coupons are {@link MallShopApi}'s. Refund states
 * (support_status): 1 applied, 4 closed by the user; the shop's answers (2 agreed, 3 rejected, 5 done)
 * come from no endpoint here.
 */
final class MallMeApi {

	private final MallStore mall;

	MallMeApi(State state) {
		mall = state.mall;
	}

	void register(MallApi api) {
		api.route("user", "index", this::myInfo);
		api.route("MyOrder", "getMyOrderDetailById", this::orderDetail);
		api.route("myOrder", "cancelOrder", this::cancelOrder);
		api.route("myOrder", "confirmDelivery", this::confirmDelivery);
		api.route("pay", "doPay", this::doPay);
		api.route("refund", "addRefund", this::addRefund);
		api.route("refund", "cancelRefund", this::cancelRefund);
		api.route("UserVip", "recharge", this::recharge);
		api.route("user", "Mybalance", this::balanceHistory);
		api.route("user", "update", this::update);
	}

	private static int count(MallStore.Account a, int status) {
		int n = 0;
		for (MallStore.Order o : a.orders) {
			n += o.status == status ? 1 : 0;
		}
		return n;
	}

	private JsonElement myInfo(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Me me = mall.me(a);
		int refunding = 0;
		for (MallStore.Order o : a.orders) {
			refunding += o.supportStatus == 1 ? 1 : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("mobile", a.user.phone);
		o.addProperty("nickname", me.nickname);
		o.addProperty("headimgurl", me.headimgurl);
		o.addProperty("balance", MallStore.yuan(a.balance));
		o.addProperty("is_vip", "0");
		o.addProperty("unpayNum", String.valueOf(count(a, 1)));
		o.addProperty("unDeliveryNum", String.valueOf(count(a, 2)));
		o.addProperty("deliveredNum", String.valueOf(count(a, 3)));
		o.addProperty("refundNum", String.valueOf(refunding));
		return o;
	}

	/** The detail's shipping_type: 3 pickup, 6 intra-city, anything else reads as express. */
	private static String shippingType(String delivery) {
		return "3".equals(delivery) ? "3" : "2".equals(delivery) ? "6" : "0";
	}

	/** The order (at the top level "order"), its goods ("goods") and the balance. */
	private JsonElement orderDetail(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Order o = mall.order(a, c.str("id"));
		JsonObject shop = mall.shop(o.bill.shopId);
		MallStore.Address ad = o.address;
		JsonObject order = new JsonObject();
		order.addProperty("order_id", o.id);
		order.addProperty("order_sn", o.sn);
		order.addProperty("shop_id", o.bill.shopId);
		order.addProperty("shop_name", shop.get("shop_name").getAsString());
		order.addProperty("shop_phone", shop.get("phone").getAsString());
		order.addProperty("consignee", ad.consignee);
		order.addProperty("mobile", ad.mobile);
		order.addProperty("address", ad.provinceName + ad.cityName + ad.districtName + ad.address + ad.building);
		order.addProperty("createtime", MallStore.time(o.created));
		order.addProperty("shipping_type", shippingType(o.bill.delivery));
		order.addProperty("delivery_name", mall.deliveryName(o.bill.delivery));
		order.addProperty("remark", o.remark);
		order.addProperty("status", String.valueOf(o.status));
		order.addProperty("support_status", String.valueOf(o.supportStatus));
		order.addProperty("goods_amount", MallStore.yuan(o.bill.goods));
		order.addProperty("shipping_fee", MallStore.yuan(o.bill.shipping));
		order.addProperty("amount", MallStore.yuan(o.bill.total()));
		JsonArray goods = new JsonArray();
		for (MallStore.Line l : o.bill.lines) {
			JsonObject g = new JsonObject();
			g.addProperty("goods_id", l.sku.goodsId());
			g.addProperty("goods_img", l.sku.goods.get("goods_thumb").getAsString());
			g.addProperty("goods_name", l.sku.goods.get("goods_name").getAsString());
			g.addProperty("goods_number", String.valueOf(l.num));
			g.addProperty("goods_price", MallStore.yuan(l.sku.price));
			g.addProperty("sku_text", l.sku.skuText);
			g.addProperty("ssd_ids", l.sku.ssdIds);
			goods.add(g);
		}
		c.top.add("order", order);
		c.top.add("goods", goods);
		c.top.addProperty("balance", MallStore.yuan(a.balance));
		return null;
	}

	/** An unpaid order only; its stock and coupon come back. */
	private JsonElement cancelOrder(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Order o = mall.order(a, c.str("id"));
		if (o.status != 1) {
			throw new ApiException(MallApi.FAIL, "该订单已付款或已取消，不能取消");
		}
		o.status = 5;
		for (MallStore.Line l : o.bill.lines) {
			l.sku.stock += l.num;
		}
		if (o.bill.coupon != null) {
			o.bill.coupon.status = 1;
		}
		c.msg = "订单已取消";
		return null;
	}

	private JsonElement confirmDelivery(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Order o = mall.order(a, c.str("id"));
		if (o.status != 3) {
			throw new ApiException(MallApi.FAIL, "商家尚未发货，不能确认收货");
		}
		o.status = 4;
		c.msg = "确认收货成功";
		return null;
	}

	/**
	 * Pays unpaid orders (orderIds, comma separated): from the balance (6) at once; for WeChat (4) or
	 * Alipay (5) it answers what the app hands to them, and the orders stay unpaid.
	 */
	private JsonElement doPay(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		String payment = c.str("payment");
		if (!Arrays.asList("4", "5", "6").contains(payment)) {
			throw new ApiException(MallApi.FAIL, "请选择支付方式");
		}
		List<MallStore.Order> orders = new ArrayList<>();
		long total = 0;
		for (String id : c.str("orderIds").split(",")) {
			MallStore.Order o = mall.order(a, id.trim());
			if (o.status != 1) {
				throw new ApiException(MallApi.FAIL, "该订单已付款或已取消");
			}
			orders.add(o);
			total += o.bill.total();
		}
		c.top.addProperty("total", MallStore.yuan(total));
		if ("6".equals(payment) && a.balance < total) {
			throw new ApiException(MallApi.FAIL, "余额不足");
		}
		mall.pay(c, a, orders, total, payment);
		return null;
	}

	/** A refund request of a paid, not yet shipped order; the photo (refundImgUrl) must be a picture. */
	private JsonElement addRefund(MallApi.Call c) throws Exception {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Order o = mall.order(a, c.str("order_id"));
		if (o.status != 2 || (o.supportStatus != 0 && o.supportStatus != 4)) {
			throw new ApiException(MallApi.FAIL, "该订单不能申请退款");
		}
		if (c.str("refund_reason").isEmpty()) {
			throw new ApiException(MallApi.FAIL, "请选择你的退款理由");
		}
		if (c.str("remark").length() > 500) {
			throw new ApiException(MallApi.FAIL, "最多只能输入500个字数");
		}
		Req.Upload photo = c.req.files.get("refundImgUrl");
		if (photo != null && ImageIO.read(new ByteArrayInputStream(photo.bytes)) == null) {
			throw new ApiException(MallApi.FAIL, "凭证图片无法识别，请重新选择");
		}
		MallStore.Refund r = new MallStore.Refund(mall.newId(), o, c.str("refund_reason"), c.str("remark"),
				photo == null ? null : photo.bytes, MallStore.now());
		mall.refunds.put(r.id, r);
		o.supportStatus = 1;
		c.msg = "退款申请已提交";
		c.top.addProperty("rl_id", r.id);
		return null;
	}

	/** Closes a refund request that the shop has not answered yet. */
	private JsonElement cancelRefund(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Refund r = mall.refunds.get(c.str("rl_id"));
		if (r == null || !a.orders.contains(r.order) || mall.refundOf(r.order) != r) {
			throw new ApiException(MallApi.FAIL, "退款申请不存在");
		}
		if (r.order.supportStatus != 1) {
			throw new ApiException(MallApi.FAIL, "商家已处理该退款申请，不能取消");
		}
		r.order.supportStatus = 4;
		c.msg = "已取消退款申请";
		return null;
	}

	/** A recharge of paycount yuan through WeChat (4) or Alipay (5); the balance grows only once paid. */
	private JsonElement recharge(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("uid"));
		String payment = c.str("payment");
		if (!"4".equals(payment) && !"5".equals(payment)) {
			throw new ApiException(MallApi.FAIL, "请选择您的支付方式");
		}
		long fen;
		try {
			fen = new java.math.BigDecimal(c.str("paycount")).movePointRight(2).longValueExact();
		} catch (ArithmeticException | NumberFormatException e) {
			throw new ApiException(MallApi.FAIL, "请输入正确的充值金额");
		}
		if (fen <= 0) {
			throw new ApiException(MallApi.FAIL, "充值金额不能为0");
		}
		mall.payRequest(c.top, payment, "CZ" + a.user.cloudUid + MallStore.now(), fen, "余额充值");
		return null;
	}

	/** The balance changes, newest first, a page (p, pageSize) at a time; count is the total. */
	private JsonElement balanceHistory(MallApi.Call c) throws ApiException {
		MallStore.Account a = mall.account(c.str("uid"));
		List<MallStore.BalanceChange> all = mall.me(a).history;
		int size = Math.max(1, number(c.str("pageSize"), 10));
		int from = Math.max(0, (number(c.str("p"), 1) - 1) * size);
		JsonArray out = new JsonArray();
		for (MallStore.BalanceChange b : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", b.id);
			o.addProperty("uid", a.user.cloudUid);
			o.addProperty("amount", (b.fen < 0 ? "-" : "+") + MallStore.yuan(Math.abs(b.fen)));
			o.addProperty("type", b.type);
			o.addProperty("type_name", b.name);
			o.addProperty("balance_name", "余额");
			o.addProperty("time", MallStore.time(b.time));
			out.add(o);
		}
		c.top.addProperty("count", String.valueOf(all.size()));
		return out;
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Multipart: a nickname (empty keeps it) and/or a new avatar (headimgurl part). */
	private JsonElement update(MallApi.Call c) throws Exception {
		MallStore.Account a = mall.account(c.str("userId"));
		MallStore.Me me = mall.me(a);
		Req.Upload head = c.req.files.get("headimgurl");
		String nickname = c.str("nickname");
		if (head == null && nickname.isEmpty()) {
			throw new ApiException(MallApi.FAIL, "请输入要修改的名称");
		}
		if (nickname.length() > 20) {
			throw new ApiException(MallApi.FAIL, "昵称不能超过20个字");
		}
		if (head != null) {
			if (ImageIO.read(new ByteArrayInputStream(head.bytes)) == null) {
				throw new ApiException(MallApi.FAIL, "头像图片无法识别，请重新选择");
			}
			me.headimgurl = "http://appapi.example/mall/avatar/" + a.user.cloudUid + "/" + mall.newId() + ".jpg";
		}
		if (!nickname.isEmpty()) {
			me.nickname = nickname;
		}
		c.msg = "修改成功";
		c.top.addProperty("headimgurl", me.headimgurl);
		c.top.addProperty("nickname", me.nickname);
		return null;
	}
}
