// Part of the Baidu search/location stand-ins (no SDK counterpart): the place list they answer
// from, read from com/baidu/mapapi/search/places.txt on the classpath, with the lookups they share.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
	public static final class Place {
		public final String name;
		public final PoiInfo.POITYPE type;
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String number;
		public final LatLng location;
		final String uid;

		Place(String[] f, int index) {
			name = f[0];
			type = PoiInfo.POITYPE.valueOf(f[1]);
			province = f[2];
			city = f[3];
			district = f[4];
			street = f[5];
			number = f[6];
			location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
			uid = String.format("%024x", index + 1);
		}

		/** Address within the city, e.g. 福田区福中三路2012号. */
		public String address() {
			return district + street + number;
		}

		/** Full address, e.g. 广东省深圳市福田区福中三路2012号 (no province for 北京市 and the like). */
		public String fullAddress() {
			return (province.equals(city) ? "" : province) + city + address();
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.uid = uid;
			info.address = address();
			info.city = city;
			info.type = type;
			info.location = location;
			return info;
		}

		boolean matches(String keyword) {
			return name.contains(keyword) || address().contains(keyword) || city.contains(keyword);
		}
	}

	/** Places farther than this from a point are not taken as its surroundings. */
	public static final double NEAR_LIMIT = 50000;

	private static Handler sMain;
	private static List<Place> sPlaces;

	private Places() {
	}

	public static synchronized List<Place> all() {
		if (sPlaces == null) {
			List<Place> places = new ArrayList<Place>();
			InputStream in = Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#")) {
							places.add(new Place(line.split("\\|", -1), places.size()));
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sPlaces = Collections.unmodifiableList(places);
		}
		return sPlaces;
	}

	/** City names match with or without the trailing 市 (深圳 = 深圳市). */
	public static boolean sameCity(String a, String b) {
		return a != null && b != null && stripCity(a).equals(stripCity(b));
	}

	private static String stripCity(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** Places of the city (all places when no city is given) whose name, address or city contains the keyword. */
	public static List<Place> search(String city, String keyword, int limit) {
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		keyword = keyword.trim();
		for (Place place : all()) {
			if (found.size() >= limit) {
				break;
			}
			if ((city == null || city.length() == 0 || sameCity(city, place.city)) && place.matches(keyword)) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * The place an address text names: a place whose name or street and number it contains, else
	 * one whose street, district or name/address matches, else the centre of a city it names.
	 */
	public static Place geocode(String city, String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		address = address.trim();
		Place best = null;
		int bestScore = 0;
		for (Place place : all()) {
			if (city != null && city.length() > 0 && !sameCity(city, place.city)) {
				continue;
			}
			int score = 0;
			if (address.contains(place.name) || address.contains(place.street + place.number)) {
				score = 4;
			} else if (address.contains(place.street)) {
				score = 3;
			} else if (place.matches(address)) {
				score = 2;
			} else if (address.contains(place.district)) {
				score = 1;
			}
			if (score > bestScore) {
				best = place;
				bestScore = score;
			}
		}
		if (best != null) {
			return best;
		}
		for (Place place : all()) {
			if (address.contains(stripCity(place.city))) {
				return place;
			}
		}
		return null;
	}

	/** The nearest place within NEAR_LIMIT, or null. */
	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = NEAR_LIMIT;
		for (Place place : all()) {
			double distance = DistanceUtil.getDistance(point, place.location);
			if (distance <= bestDistance) {
				best = place;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** Runs the callback on the main looper, as the SDK delivers its answers. */
	public static synchronized void post(Runnable callback) {
		if (sMain == null) {
			sMain = new Handler(Looper.getMainLooper());
		}
		sMain.post(callback);
	}
}
