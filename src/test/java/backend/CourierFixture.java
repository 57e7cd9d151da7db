package backend;

import com.google.gson.JsonObject;

/** Test data for the courier jobs: another customer's paid delivery order, as OrderApi holds one after pay. */
public final class CourierFixture {

	private CourierFixture() {
	}

	/** A delivery order from (sLat, sLng) to (rLat, rLng) with the given freight and insured value (fen), paid by balance. */
	public static ErrandOrder paidDelivery(String customerPhone, String item, double sLat, double sLng, double rLat,
			double rLng, int amount, int insure) {
		State s = Backend.state();
		// Holding the state's lock keeps the id count and the insert together.
		synchronized (s) {
			User u = s.userByPhone(customerPhone);
			// An unknown phone is registered on the spot, so any number can be the customer.
			if (u == null) {
				u = s.register(customerPhone);
			}
			JsonObject info = new JsonObject();
			info.addProperty("sender_realname", u.name);
			info.addProperty("sender_telephone", u.phone);
			info.addProperty("sender_address", "福田区政府|1楼");
			info.addProperty("sender_lat", String.valueOf(sLat));
			info.addProperty("sender_lng", String.valueOf(sLng));
			info.addProperty("sender_open_city_name", "深圳市");
			info.addProperty("receiver_realname", "收件人");
			info.addProperty("receiver_telephone", "13800000001");
			info.addProperty("receiver_address", "世界之窗|8楼");
			info.addProperty("receiver_lat", String.valueOf(rLat));
			info.addProperty("receiver_lng", String.valueOf(rLng));
			info.addProperty("receiver_open_city_name", "深圳市");
			info.addProperty("item_name", item);
			info.addProperty("item_weight", "1");
			info.addProperty("insure_value", String.valueOf(insure));
			info.addProperty("tip_fee", "0");
			info.addProperty("sendway_id", "4");
			info.addProperty("booking_time", "null"); // 取件时间 立即: PlaceOrderFragment sends its null booking_time as text
			int metres = OrderApi.distance(sLat, sLng, rLat, rLng);
			// Straight-line metres from OrderApi, stored as a number while most other fields are
			// text.
			info.addProperty("distance", metres);
			info.addProperty("estimate_minute", 1800);
			// Ids count up from 100001 in insert order and stay unique only while no order is
			// removed.
			String id = String.valueOf(100001 + s.errandOrders.size());
			ErrandOrder o = new ErrandOrder(id, u.uid, ErrandOrder.DELIVERY, AppApi.now(), ErrandOrder.NEED_RESPONSE, amount, info);
			// Fully paid by balance when created, so the order waits in NEED_RESPONSE for a
			// courier.
			o.payment = OrderApi.BALANCE;
			o.balancePaid = amount;
			o.paidTime = AppApi.now();
			s.errandOrders.put(id, o);
			return o;
		}
	}

	/** Another customer's paid BangBan order of the given kind (ErrandOrder.PAIDUI, EXPRESS, DRIVER) waiting for a courier. */
	public static ErrandOrder paidBangBan(String customerPhone, int kind, int amount, JsonObject info) {
		State s = Backend.state();
		synchronized (s) {
			User u = s.userByPhone(customerPhone);
			if (u == null) {
				u = s.register(customerPhone);
			}
			String id = String.valueOf(100001 + s.errandOrders.size());
			ErrandOrder o = new ErrandOrder(id, u.uid, kind, AppApi.now(), ErrandOrder.NEED_RESPONSE, amount, info);
			o.payment = OrderApi.BALANCE;
			o.balancePaid = amount;
			o.paidTime = AppApi.now();
			s.errandOrders.put(id, o);
			return o;
		}
	}
}
