package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;

import java.text.DecimalFormat;

/**
 * Drag panel that maps the picker tip's vertical position to a color value from 1 to 252 and its
 * horizontal position to a saturation from 0 to 17; the listener gets the values only when the
 * finger lifts.
 */
public class ColorPickerView extends FrameLayout {
	private FrameLayout fl_color_picker;
	private ImageView iv_color_range;
	private ImageView iv_color_picker;
	private RelativeLayout rl_root;
	private ImageView iv_color_indicator;

	private int panel_width;
	private int picker_width;
	private int panel_height;
	private int picker_height;

	private int EDGE_SIZE;

	int lastX;
	int lastY;
	private int picker_x;
	private int picker_y;
	private int panel_abs_left;
	private int panel_abs_right;
	private int panel_abs_top;
	private int panel_abs_bottom;
	private int panel_top;
	private int panel_bottom;
	private int panel_left;
	private int panel_right;

	private final int COLOR_MAX = 252;
	private final int COLOR_MIN = 1;
	private final int SATURATION_MAX = 17;
	private final int SATURATION_MIN = 0;

	private onColorChangedListener colorChangedListener;
	private int picker_position_in_img_align_left = 0;
	private int picker_position_in_img_align_bottom = 0;
	private int picker_position_in_img_align_right = 0;
	private int picker_position_in_img_align_top = 0;

	private Bitmap baseBitmap;
	private Bitmap afterBitmap;
	private Canvas canvas;
	private Paint paint;

	private Context mContext;
	private Bitmap bitmap;
	private int location[] = new int[4];
	private onInitFinishListener monInitFinishListener;
	private int init_color = -1;
	private int init_saturation = -1;

	public ColorPickerView(Context context) {
		super(context);
		this.mContext = context;
		this.setWillNotDraw(false);
		init(context);
	}

	public ColorPickerView(Context context, int color, int saturation) {
		super(context);
		this.setWillNotDraw(false);
		this.mContext = context;
		this.init_color = color;
		this.init_saturation = saturation;
		init(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setWillNotDraw(false);
		init(context);
	}

	/** 初始化参数 **/
	private void initParas() {
		// Runs again on every focus change until all four sizes are nonzero, so it waits for a
		// completed layout and then sets everything once.
		if (this.panel_width == 0 || this.picker_width == 0
				|| this.panel_height == 0 || this.picker_height == 0) {
			// A 6 dp inset kept clear at each panel edge; at density 2.0 this gives 6 * 2 + 0.5 =
			// 12 px.
			EDGE_SIZE = dip2px(mContext, 6);

			panel_width = iv_color_range.getWidth();
			picker_width = fl_color_picker.getWidth();
			panel_height = iv_color_range.getHeight();
			picker_height = fl_color_picker.getHeight();

			// Offsets of the pointing tip inside the picker image; a picker 89 x 34 px gives left
			// 42, right 47, bottom 4, top 32, truncated by integer division.
			picker_position_in_img_align_left = picker_width * 42 / 89;
			picker_position_in_img_align_bottom = picker_height * 2 / 17;
			picker_position_in_img_align_right = picker_width * 47 / 89;
			picker_position_in_img_align_top = picker_height * 16 / 17;
			picker_x = fl_color_picker.getLeft()
					+ picker_position_in_img_align_left;
			picker_y = fl_color_picker.getBottom()
					- picker_position_in_img_align_bottom;

			// get the edge coordinates of the panel picture on screen
			int[] location = new int[2];
			iv_color_range.getLocationOnScreen(location);
			// Screen-coordinate bounds of the usable panel area, used only to clamp the raw touch
			// point in movePicker.
			panel_abs_left = location[0] + EDGE_SIZE;
			panel_abs_right = location[0] + panel_width - EDGE_SIZE;
			panel_abs_top = location[1] + EDGE_SIZE;
			panel_abs_bottom = location[1] + panel_height - EDGE_SIZE;

			lastX = (panel_abs_left + panel_abs_right) / 2;
			lastY = (panel_abs_top + panel_abs_bottom) / 2;
			// Parent coordinates, the same space as the picker's getLeft()/getTop(), so movePicker
			// can compare them directly.
			panel_top = iv_color_range.getTop();
			panel_bottom = iv_color_range.getBottom();
			panel_left = iv_color_range.getLeft();
			panel_right = iv_color_range.getRight();

			// keep the bitmap of the panel picture
			this.bitmap = ((BitmapDrawable) iv_color_range.getDrawable())
					.getBitmap();

			if (init_color != -1 && init_saturation != -1) {
				movePicker(fl_color_picker, init_color, init_saturation);
			}

			// Fires only on the pass that sets the sizes, so at most once per view.
			if (null != monInitFinishListener) {
				monInitFinishListener.onInitFinish();
			}
		}
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.color_picker, this);
		iv_color_range = (ImageView) view.findViewById(R.id.iv_color_range);
		iv_color_picker = (ImageView) view.findViewById(R.id.iv_color_picker);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
		fl_color_picker = (FrameLayout) view.findViewById(R.id.fl_color_picker);
		iv_color_indicator = (ImageView) view
				.findViewById(R.id.iv_color_indicator);

		baseBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.color_indicator);
		// Blank bitmap with the indicator's size and config; setIndicatorColor paints into it
		// through the canvas below, and the ImageView shows it instead of baseBitmap.
		afterBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
				baseBitmap.getHeight(), baseBitmap.getConfig());

		iv_color_indicator.setImageBitmap(afterBitmap);
		canvas = new Canvas(afterBitmap);
		paint = new Paint();

		fl_color_picker.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// don't let the rootview handle the event
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					try {
						// the listener may not be set yet, so check before use
						if (colorChangedListener != null) {
							// caculate the values of color and saturation
							double color_double = (picker_y - panel_top - EDGE_SIZE)
									* COLOR_MAX
									/ (panel_height - EDGE_SIZE * 2)
									+ COLOR_MIN;
							// parseInt throws NumberFormatException, a subclass of
							// IllegalArgumentException, so a parse failure lands in the catch
							// below.
							int color = Integer.parseInt(new DecimalFormat("0")
									.format(color_double));
							if (color < COLOR_MIN) {
								color = COLOR_MIN;
							}
							if (color > COLOR_MAX) {
								color = COLOR_MAX;
							}

							// Measured from the right edge, so the right side gives 0 and the left
							// gives 17; 250 px from the right inset of a 500 px usable width gives
							// 250 * 17 / 500 = 8.
							double saturation_double = (panel_right - picker_x - EDGE_SIZE)
									* SATURATION_MAX
									/ (panel_width - EDGE_SIZE * 2);
							int saturation = Integer
									.parseInt(new DecimalFormat("0")
											.format(saturation_double));
							if (saturation < SATURATION_MIN) {
								saturation = SATURATION_MIN;
							}
							if (saturation > SATURATION_MAX) {
								saturation = SATURATION_MAX;
							}

							colorChangedListener.onColorChanged(color,
									saturation);

							// paint to observe the effect
							float[] hsv = { color / (float) COLOR_MAX * 360,
									saturation / (float) SATURATION_MAX, 1 };
							int pixel = Color.HSVToColor(hsv);
							setIndicatorColor(pixel);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "喔哦，异常了--！\n", Toast.LENGTH_LONG)
								.show();
					}

					// don't let the rootview handle the event
					getParent().requestDisallowInterceptTouchEvent(true);
					break;

				// 处理拖动事件
				case MotionEvent.ACTION_MOVE:
					// Deltas from the last raw screen point, applied to parent coordinates; this
					// works because moving the picker does not change raw coordinates.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// 触摸点为中心
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					// drag the picker and confine it in the range
					movePicker(v, left, top, right, bottom);
					// don't let the rootview handle the event
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
				return false;
			}
		});
	}

	public onColorChangedListener getOnColorChangedListener() {
		return colorChangedListener;
	}

	/** 设置颜色变化监听事件 **/
	public void setOnColorChangedListener(
			onColorChangedListener colorChangedListener) {
		this.colorChangedListener = colorChangedListener;
	}

	public onInitFinishListener getonInitFinishListener() {
		return monInitFinishListener;
	}

	public void setonInitFinishListener(
			onInitFinishListener monInitFinishListener) {
		this.monInitFinishListener = monInitFinishListener;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The view has its final sizes and screen position by the time it gains window focus.
		initParas();
	}

	/**
	 * move the color picker, confined in the panel
	 * 
	 * @param v
	 *            : the picker it self
	 * @param left
	 *            : the left value to set for the argument
	 * @param top
	 *            : the top value to set for the argument
	 * @param right
	 *            : the right value to set for the argument
	 * @param bottom
	 *            : the bottom value to set for the argument
	 */
	private void movePicker(View v, int left, int top, int right, int bottom) {
		// 边界处理，防止越界
		if (left < panel_left + EDGE_SIZE - picker_position_in_img_align_left) {
			left = panel_left + EDGE_SIZE - picker_position_in_img_align_left;
			right = left + picker_width;
		}
		if (right > panel_right - EDGE_SIZE + picker_position_in_img_align_right) {
			right = panel_right - EDGE_SIZE
					+ picker_position_in_img_align_right;
			left = right - picker_width;
		}
		if (bottom > panel_bottom - EDGE_SIZE
				+ picker_position_in_img_align_bottom) {
			bottom = panel_bottom - EDGE_SIZE
					+ picker_position_in_img_align_bottom;
			top = bottom - picker_height;
		}
		if (top < panel_top + EDGE_SIZE - picker_position_in_img_align_top) {
			top = panel_top + EDGE_SIZE - picker_position_in_img_align_top;
			bottom = top + picker_height;
		}

		v.layout(left, top, right, bottom);
		// Stored so that refreshView can restore this position after a layout pass puts the child
		// back.
		location[0] = left;
		location[1] = top;
		location[2] = right;
		location[3] = bottom;

		// Tip point read by ACTION_UP to compute the values.
		picker_x = picker_position_in_img_align_left + left;
		picker_y = bottom - picker_position_in_img_align_bottom;

		// While the finger is outside the panel, the reference point stays on the edge, so the
		// picker follows as soon as the finger moves back.
		if (lastX < panel_abs_left) {
			lastX = panel_abs_left;
		}
		if (lastX > panel_abs_right) {
			lastX = panel_abs_right;
		}
		if (lastY < panel_abs_top) {
			lastY = panel_abs_top;
		}
		if (lastY > panel_abs_bottom) {
			lastY = panel_abs_bottom;
		}
	}

	/**
	 * Reverse of the ACTION_UP mapping; it does not notify the listener. Saturation 17 puts the
	 * tip at the panel's left inset and 0 at its right inset; color 1 puts it at the top inset. The
	 * sizes are 0 until initParas has run.
	 */
	private void movePicker(View v, int color, int saturation) {
		// caculate the values of left and top
		// Offsets round up, so ACTION_UP, which truncates, reads back the same values wherever the
		// panel has a pixel for each step.
		double left_double = panel_right - EDGE_SIZE
				- Math.ceil((double) (panel_width - EDGE_SIZE * 2) * saturation
						/ (double) SATURATION_MAX)
				- picker_position_in_img_align_left;
		double top_double = Math.ceil((double) (panel_height - EDGE_SIZE * 2)
				* (color - COLOR_MIN) / (double) COLOR_MAX) + panel_top
				+ EDGE_SIZE + picker_position_in_img_align_bottom
				- picker_height;
		int left = Integer.parseInt(new DecimalFormat("0").format(left_double));
		int top = Integer.parseInt(new DecimalFormat("0").format(top_double));
		int right = left + picker_width;
		int bottom = top + picker_height;

		movePicker(v, left, top, right, bottom);

		// paint to observe the effect
		float[] hsv = { color / (float) COLOR_MAX * 360,
				saturation / (float) SATURATION_MAX, 1 };
		int pixel = Color.HSVToColor(hsv);
		setIndicatorColor(pixel);
	}

	/**
	 * switch the panel picture and show or hide the picker
	 */
	@Override
	public void setEnabled(boolean enable) {
		if (enable) {
			iv_color_range.setImageResource(R.drawable.color_panel_on);
			fl_color_picker.setVisibility(View.VISIBLE);
		} else {
			iv_color_range.setImageResource(R.drawable.color_panel_off);
			fl_color_picker.setVisibility(View.INVISIBLE);
		}
	}

	private void setIndicatorColor(int pixel) {
		paint.setColor(pixel);
		paint.setAntiAlias(true); // 设置是否使用抗锯齿功能
		// Each call draws over the same circle in afterBitmap; a 400 x 450 px picker gives a
		// center of (169, 165) and a radius of 145.
		canvas.drawCircle(picker_width * 169 / 400, picker_height * 165 / 450,
				picker_height * 145 / 450, paint); // 绘制一个圆
		// Set again so the ImageView shows the changed pixels.
		iv_color_indicator.setImageBitmap(afterBitmap);
	}

	public interface onColorChangedListener {
		public void onColorChanged(int color, int saturation);
	}

	public interface onInitFinishListener {
		public void onInitFinish();
	}

	/**
	 * convert a dp value to px according to the display density of the device
	 * 
	 * @param context
	 *            : the context whom is calling the interface
	 * @param dpValue
	 *            : the dp value
	 * @return : the value after px transformed
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * reset the location of the picker
	 */
	public void setPosition(int color, int saturation) {
		movePicker(fl_color_picker, color, saturation);
	}

	private void refreshView() {
		// A sum of 0 means movePicker has not recorded a position yet.
		if (this.location[0] + this.location[1] + this.location[2]
				+ this.location[3] != 0) {
			fl_color_picker.layout(this.location[0], this.location[1],
					this.location[2], this.location[3]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Must come before super.onDraw so the picker is drawn at its dragged position.
		refreshView();
		super.onDraw(canvas);
	}
}
