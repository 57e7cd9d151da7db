/*
 * Draws a one-row list item with an optional icon and label on the left and, on the right, an
 * optional shortened text followed by an optional fixed-size icon, plus optional top and bottom
 * divider lines. Styled attributes set the first state. The setters change that state and call
 * invalidate, and onDraw recomputes every position from the size stored in onLayout. The left pass
 * fills leftDrawableRight and leftTextRightDot, which the right pass reads to clip its text. Both
 * text passes share textCenterX and textBaselineY, so each must be followed directly by its own
 * drawText.
 */
package com.ixvario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvario.R;
import com.ixvario.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TextArrawView extends View {
	private Drawable mLeftDrawable;
	private Drawable mRightDrawable;
	private int leftTextColor;
	private int rightTextColor;
	private float leftTextSize;
	private float rightTextSize;
	private int leftDrawableId;
	private float leftDrawableRight;
	private float leftTextRightDot;
	private int distance;
	private int topLineColor;
	private int bottomLineColor;
	private String leftText;
	private String rightText;
	private String visiableRightText;
	private float paddingLeft;
	private float paddingRight;
	private float textCenterX;
	private float textBaselineY;
	/**
	 * Set to true once a resource id above zero arrives from init or setCheckDrawable; no code
	 * here sets them back to false.
	 */
	private boolean isVisableDrawableRight = false;
	private boolean isVisableDrawableLeft = false;
	private Paint.FontMetrics fm;
	private Paint paint;
	private float rightTextClipLeft;

	private float leftDrawablePadding;
	private float rightDrawablePadding;
	private float rightDrawableLeft;
	private int rightDrawableId;
	private int mLeftImageWidth;
	private int mLeftImageHeight;
	private int mRightImageWidth;
	private int mRightImageHeight;
	private int viewWidth;
	private int viewHeight;
	private boolean showBottomLine;
	private boolean showTopLine;

	/**
	 * Maximum number of right-text characters shown before "..." is added. Only
	 * setVisiableRightText reads it, so a change takes effect at the next setText call.
	 */
	private int rightVisableWord = 10;
	/**
	 * Weak references let the system reclaim an icon. mLeftDrawable and mRightDrawable hold strong
	 * references to what was last returned, so an entry stays alive while the view keeps that
	 * field.
	 */
	private Map<String, WeakReference<Drawable>> pictureMap = new HashMap<String, WeakReference<Drawable>>();
	private String keyLeft = "left";
	private String keyRight = "right";

	public TextArrawView(Context context) {
		super(context);
	}

	public TextArrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TextArrawView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * 获取属性值 leftDrawable leftText leftTextColor leftTextSize
	 * rightDrawable rightText rightTextColor rightTextSize
	 */
	private void init(AttributeSet attrs) {
		// Reads each attribute by its position in the TEXT_ARRAW_VIEW styleable array. The
		// defaults are black text, a size of 16 pixels (getDimension works in pixels), zero
		// paddings and no icon.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

		TypedArray taa = getContext().obtainStyledAttributes(attrs,
				R.styleable.TEXT_ARRAW_VIEW);
		leftText = taa.getString(3);
		leftTextColor = taa.getColor(4,
				Color.BLACK);
		leftTextSize = taa.getDimension(
				5, 16);
		paddingLeft = taa
				.getDimension(2, 0);
		leftDrawableId = taa.getResourceId(
				0, 0);// 0是默认值，表示查找不到时使用的值。
		leftDrawablePadding = taa.getDimension(
				1, 0);
		if (leftDrawableId > 0) {
			isVisableDrawableLeft = true;
		}

		rightText = taa.getString(9);
		// Must come after rightText is read, because the shortened copy is built from it.
		setVisiableRightText();
		rightTextColor = taa.getColor(
				10, Color.BLACK);
		rightTextSize = taa.getDimension(
				11, 16);

		paddingRight = taa.getDimension(
				8, 0);
		rightDrawableId = taa.getResourceId(
				6, 0);
		if (rightDrawableId > 0) {
			isVisableDrawableRight = true;
		}
		rightDrawablePadding = taa.getDimension(
				7, 0);

		showTopLine = taa.getBoolean(13,
				false);

		showBottomLine = taa.getBoolean(
				12, false);

		taa.recycle();

		// Gap in pixels between the end of the left text and the start of the right text's clip
		// region.
		distance = DensityUtil.dip2px(getContext(), 20);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Stored so that onDraw and the icon bounds use the latest laid-out size.
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (leftDrawableId > 0) {
			Drawable leftDrawable = getLeftDrawable();
			// Computed even when the icon fails to load, so the left text still leaves room for
			// it.
			leftDrawableRight = paddingLeft + mLeftImageWidth;
			if (leftDrawable != null)
			{
				canvas.save();
				// The icon's bounds already hold its vertical offset, so only a horizontal shift
				// is needed.
				canvas.translate(paddingLeft, 0);
				leftDrawable.draw(canvas);
				canvas.restore();
			}
		}
		
		if (!TextUtils.isEmpty(leftText)) {
			setLeftText();
			canvas.drawText(leftText, textCenterX, textBaselineY, paint);
		}

		if (rightDrawableId > 0) {
			Drawable rightDrawable = getRightDrawable();
			if (rightDrawable != null)
			{
				// Example: a viewWidth of 1080, an icon width of 36 and a paddingRight of 30 give
				// a left edge of 1014.
				rightDrawableLeft = viewWidth - mRightImageWidth - paddingRight;
				canvas.save();
				canvas.translate(rightDrawableLeft, 0);
				rightDrawable.draw(canvas);
				canvas.restore();
			}
		}

		if (!TextUtils.isEmpty(visiableRightText)) {
			setRightText();
			
			canvas.save();
			// The clip starts 20dp after the left text ends, so a long right text is cut instead
			// of overlapping it. It ends at the icon's left edge or at the right padding.
			if (isVisableDrawableRight) {
				canvas.clipRect(rightTextClipLeft, 0, rightDrawableLeft, viewHeight);
			} else {
				canvas.clipRect(rightTextClipLeft, 0, viewWidth - paddingRight, viewHeight);
			}
			canvas.drawText(visiableRightText, textCenterX, textBaselineY,
					paint);
			canvas.restore();
		}

		if (showBottomLine) {
			// Raising the line by half a dip keeps it inside the view instead of on its bottom
			// edge.
			int bottomY = viewHeight - DensityUtil.dip2px(getContext(), 0.5f);
			canvas.save();
			// Overwrites the paint color. Each text pass sets its own color again, so this does
			// not affect text on the next draw.
			paint.setColor(getResources().getColor(R.color.line));
			canvas.drawLine(0, bottomY, viewWidth, bottomY, paint);
			canvas.restore();
		}
		
		if (showTopLine){
			canvas.save();
			paint.setColor(getResources().getColor(R.color.line));
			canvas.drawLine(0, 0, viewWidth, 0, paint);
			canvas.restore();
		}

		super.onDraw(canvas);
	}

	/**
	 * 
	 * leftText
	 */
	private void setLeftText() {
		// Must run right before the left text is drawn, because it resets the shared paint size
		// and color and overwrites textCenterX and textBaselineY.
		paint.setTextSize(leftTextSize);
		paint.setColor(leftTextColor);

		fm = paint.getFontMetrics();
		float fontW = paint.measureText(leftText);

		// Puts the text's vertical middle at the view's middle; viewHeight / 2 is integer
		// division. Example: a height of 100, ascent -30 and descent 8 give 50 - 8 + 19 = 61.
		float baseLine = viewHeight / 2 - fm.descent
				+ (fm.descent - fm.ascent) / 2;
		// With the paint aligned to CENTER, x is the text's midpoint, so half the measured width
		// is added to the left edge. An edge of 100 and a width of 80 give 140.
		if (isVisableDrawableLeft) {
			textCenterX = leftDrawableRight + fontW / 2 + leftDrawablePadding;
		} else {
			textCenterX = paddingLeft + fontW / 2;
		}
		leftTextRightDot = textCenterX + fontW / 2;

		textBaselineY = baseLine;
	}

	/**
	 * rightText
	 */
	private void setRightText() {
		paint.setTextSize(rightTextSize);
		paint.setColor(rightTextColor);

		fm = paint.getFontMetrics();
		float fontW = paint.measureText(visiableRightText);

		// Example: left text ending at 300 with a 60-pixel gap gives a clip that starts at 360.
		rightTextClipLeft = leftTextRightDot + distance;

		float baseLine = viewHeight / 2 - fm.descent
				+ (fm.descent - fm.ascent) / 2;
		if (isVisableDrawableRight) {
			// Right-aligns the text. An icon edge of 1014, a width of 200 and a padding of 30 give
			// a midpoint of 884, so the text spans 784 to 984. A gap equal to paddingRight is left
			// before the icon.
			textCenterX = rightDrawableLeft - fontW / 2 - paddingRight;
		} else {
			textCenterX = viewWidth - fontW / 2 - paddingRight;
		}
		textBaselineY = baseLine;

	}

	/**
	 * A null argument keeps the current text. An empty one hides that side, since onDraw skips
	 * empty strings.
	 */
	public void setText(String leftText, String rightText) {
		this.leftText = leftText == null ? this.leftText : leftText;
		this.rightText = rightText == null ? this.rightText : rightText;
		setVisiableRightText();
		invalidate();
	}

	/**
	 * 当右侧超过指定字数用... 表示 默认为10个汉字
	 */
	private void setVisiableRightText() {
		// With the default limit of 10, a 14-character text becomes its first 10 characters plus
		// "...", 13 in all, and text of 10 or fewer characters is shown whole. A negative limit
		// turns any non-null text into just "...".
		if (this.rightText != null && this.rightText.length() > rightVisableWord) {
			visiableRightText = rightText.substring(0, Math.max(rightVisableWord, 0)) + "...";
		} else {
			visiableRightText = rightText;
		}
	}

	public String getRightText() {
		return this.rightText;
	}

	/**
	 * 设置右侧显示的字数
	 * 
	 * @param rightVisableWord
	 *            汉字
	 */
	public void setRightTextVisiableLength(int rightVisableWord) {
		this.rightVisableWord = rightVisableWord;
	}

	public void setTextSize(int leftTextSize, int rightTextSize) {
		// Values of zero or less keep the current size. Sizes are pixels, as passed to
		// Paint.setTextSize.
		this.leftTextSize = leftTextSize > 0 ? leftTextSize : this.leftTextSize;
		this.rightTextSize = rightTextSize > 0 ? rightTextSize
				: this.rightTextSize;
		invalidate();
	}

	public void setShowLine(boolean topLine, boolean bottomLine) {
		this.showTopLine = topLine;
		this.showBottomLine = bottomLine;
		invalidate();
	}

	public void setTextColor(int leftTextColor, int rightTextColor) {
		this.leftTextColor = leftTextColor;
		this.rightTextColor = rightTextColor;
		invalidate();
	}

	private Drawable getLeftDrawable() {
		// The left icon uses a 25dp square slot; the right one is 20dp tall and 12dp wide.
		mLeftImageWidth = mLeftImageHeight = DensityUtil.dip2px(getContext(),
				25);
		return mLeftDrawable = getCachedDrawable(keyLeft, leftDrawableId,
				mLeftDrawable, mLeftImageWidth, mLeftImageHeight);
	}

	private Drawable getRightDrawable() {
		mRightImageHeight = DensityUtil.dip2px(getContext(), 20);
		mRightImageWidth = DensityUtil.dip2px(getContext(), 12);
		return mRightDrawable = getCachedDrawable(keyRight, rightDrawableId,
				mRightDrawable, mRightImageWidth, mRightImageHeight);
	}

	/**
	 * Loads only when given no drawable. It scales the width to keep the aspect ratio at
	 * retHeight: a height of 60 with a 24x48 image gives 30. If an exception is thrown,
	 * cacheDrawable is returned as it stood at that point.
	 */
	private Drawable getDrawable(int drawableId, Drawable cacheDrawable,
			int retWidth, int retHeight) {
		try {
			if (cacheDrawable == null) {
				cacheDrawable = getResources().getDrawable(drawableId);
				int width = retHeight * cacheDrawable.getIntrinsicWidth()
						/ cacheDrawable.getIntrinsicHeight();
				// Centers the icon vertically using the viewHeight known at load time. A height of
				// 150 and an icon of 75 leave 37 above it.
				int interval = (viewHeight - retHeight) / 2;
				cacheDrawable.setBounds(0, interval, width, interval
						+ retHeight);
			}
		} catch (Exception e) {
		}
		return cacheDrawable;
	}

	/**
	 * Returns the map's drawable while it is still reachable; otherwise loads one through
	 * getDrawable and stores a new weak reference. If loading gives null, the stored reference
	 * holds null and each later draw tries again.
	 */
	private Drawable getCachedDrawable(String key, int drawableID,
			Drawable cacheDrawable, int retWidth, int retHeigth) {
		WeakReference<Drawable> tempReference = pictureMap.get(key);

		System.out.println("tempReference--> " + tempReference);
		if (tempReference == null || tempReference.get() == null) {
			System.out.println("load image in path-->");
			cacheDrawable = getDrawable(drawableID, cacheDrawable, retWidth,
					retHeigth);
			tempReference = new WeakReference<Drawable>(cacheDrawable);
			pictureMap.put(key, tempReference);
			System.out.println("tempReference--> " + drawableID + " "
					+ cacheDrawable);
		} else {
			System.out.println("load image in memery-->");
		}
		return tempReference.get();
	}

	/**
	 * An id of zero or less leaves that side unchanged. For a positive id, both the map entry and
	 * the strong field must be cleared, because getDrawable skips loading whenever it is passed a
	 * non-null drawable.
	 */
	public void setCheckDrawable(int leftId, int rightId) {
		if (leftId > 0) {
			pictureMap.remove(keyLeft);

			mLeftDrawable = null;
			leftDrawableId = leftId;
			isVisableDrawableLeft = true;
		}
		if (rightId > 0) {

			pictureMap.remove(keyRight);

			mRightDrawable = null;
			rightDrawableId = rightId;
			isVisableDrawableRight = true;
		}
		invalidate();
	}
}
