// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, map status and listeners for a
// MapView/TextureMapView, draws them on a plain background (web-mercator projection, 256-pixel
// world at zoom 0), pans on drag and reports taps. Callbacks come on the main looper.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnPolylineClickListener {
		boolean onPolylineClick(Polyline polyline);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;
	private static final int DEFAULT_SIZE = 720;
	private static final int BACKGROUND = 0xFFF2EFE9;
	private static final int MARKER_COLOR = 0xFFE2504A;

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mTarget = new LatLng(39.915, 116.404);
	private float mZoom = 12;

	private OnMapStatusChangeListener mStatusListener;
	private OnMapClickListener mClickListener;
	private OnMapTouchListener mTouchListener;
	private OnMarkerClickListener mMarkerClickListener;

	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	BaiduMap(View view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Empty here: no my-location layer is ever drawn, unlike the SDK, where this turns that layer
	 * on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		mOverlays.add(overlay);
		invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (mOverlays.remove(overlay)) {
			overlay.map = null;
			invalidate();
		}
	}

	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.map = null;
		}
		mOverlays.clear();
		invalidate();
	}

	public MapStatus getMapStatus() {
		return new MapStatus(mTarget, mZoom, visibleBounds());
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/**
	 * Applies at once through the same path as setMapStatus, with none of the animation the SDK
	 * gives.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	/** Draws the map into a bitmap of the view's size, cut to scope when it is given. */
	public void snapshotScope(final Rect scope, final SnapshotReadyCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int width = width();
				int height = height();
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				draw(new Canvas(bitmap), width, height);
				if (scope != null) {
					Rect cut = new Rect(scope);
					if (cut.intersect(0, 0, width, height)) {
						bitmap = Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height());
					}
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	void invalidate() {
		mView.postInvalidate();
	}

	private void apply(MapStatusUpdate update) {
		if (update.bounds != null) {
			mTarget = update.bounds.getCenter();
			mZoom = fitZoom(update.bounds);
		}
		if (update.target != null) {
			mTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		invalidate();
		final OnMapStatusChangeListener listener = mStatusListener;
		if (listener != null) {
			final MapStatus status = getMapStatus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			});
		}
	}

	private int width() {
		return mView.getWidth() > 0 ? mView.getWidth() : DEFAULT_SIZE;
	}

	private int height() {
		return mView.getHeight() > 0 ? mView.getHeight() : DEFAULT_SIZE;
	}

	private static double worldX(LatLng p, double worldSize) {
		return (p.longitude + 180) / 360 * worldSize;
	}

	private static double worldY(LatLng p, double worldSize) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, p.latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
	}

	private PointF toScreen(LatLng p, int width, int height) {
		double world = 256 * Math.pow(2, mZoom);
		return new PointF((float) (width / 2.0 + worldX(p, world) - worldX(mTarget, world)),
				(float) (height / 2.0 + worldY(p, world) - worldY(mTarget, world)));
	}

	private LatLng fromScreen(float x, float y, int width, int height) {
		double world = 256 * Math.pow(2, mZoom);
		double wx = worldX(mTarget, world) + x - width / 2.0;
		double wy = worldY(mTarget, world) + y - height / 2.0;
		double lng = wx / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new LatLng(lat, lng);
	}

	private LatLngBounds visibleBounds() {
		int width = width();
		int height = height();
		return new LatLngBounds.Builder().include(fromScreen(0, 0, width, height))
				.include(fromScreen(width, height, width, height)).build();
	}

	/** The largest zoom at which the bounds fit into 80% of the view. */
	private float fitZoom(LatLngBounds bounds) {
		double spanX = Math.abs(worldX(bounds.northeast, 256) - worldX(bounds.southwest, 256));
		double spanY = Math.abs(worldY(bounds.northeast, 256) - worldY(bounds.southwest, 256));
		double zoom = Math.min(Math.log(width() * 0.8 / spanX), Math.log(height() * 0.8 / spanY)) / Math.log(2);
		return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/**
	 * Only polylines and markers are painted; any other overlay kind stays in the list but is
	 * never drawn, unlike the SDK.
	 */
	void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(BACKGROUND);
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		Collections.sort(overlays, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex - b.zIndex;
			}
		});
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float density = mView.getResources().getDisplayMetrics().density;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					PointF p = toScreen(line.points.get(i), width, height);
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				canvas.drawPath(path, paint);
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				PointF p = toScreen(marker.position, width, height);
				Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(mView.getResources());
				if (icon != null && !icon.isRecycled()) {
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(MARKER_COLOR);
					canvas.drawCircle(p.x, p.y, 6 * density, paint);
				}
			}
		}
	}

	/**
	 * Only one-finger drag and tap are handled; pinch and double-tap zoom, which the SDK offers,
	 * do nothing here.
	 */
	boolean onTouch(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
		int width = width();
		int height = height();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = mLastY = event.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mUiSettings.scrollGesturesEnabled) {
					break;
				}
				if (!mDragging) {
					int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
					if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < slop) {
						break;
					}
					mDragging = true;
					if (mStatusListener != null) {
						mStatusListener.onMapStatusChangeStart(getMapStatus());
					}
				}
				mTarget = fromScreen(width / 2f - (event.getX() - mLastX), height / 2f - (event.getY() - mLastY), width, height);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
				if (mStatusListener != null) {
					mStatusListener.onMapStatusChange(getMapStatus());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mDragging = false;
					if (mStatusListener != null) {
						mStatusListener.onMapStatusChangeFinish(getMapStatus());
					}
				} else {
					tap(event.getX(), event.getY(), width, height);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void tap(float x, float y, int width, int height) {
		float radius = 16 * mView.getResources().getDisplayMetrics().density;
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mOverlays.get(i);
			if (overlay instanceof Marker) {
				PointF p = toScreen(((Marker) overlay).position, width, height);
				if (Math.hypot(p.x - x, p.y - y) <= radius) {
					if (mMarkerClickListener != null) {
						mMarkerClickListener.onMarkerClick((Marker) overlay);
					}
					return;
				}
			}
		}
		if (mClickListener != null) {
			mClickListener.onMapClick(fromScreen(x, y, width, height));
		}
	}
}
