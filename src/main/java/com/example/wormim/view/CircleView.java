/*
 * Draws the image view's drawable as a centre-cropped circle, the largest that fits inside the
 * padding. onDraw turns the drawable into a bitmap with getBitmapFromDrawable, then builds a
 * BitmapShader whose matrix scales the bitmap until its shorter side covers the circle and centres
 * it on the circle. The paint and matrix fields are reused on every draw, while the shader is
 * built anew each time.
 */
package com.example.wormim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁成圆形
 */
public class CircleView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float drawableRadius = Math.min(width, height) / 2f;
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap != null && drawableRadius > 0) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			// 按中心裁剪铺满圆
			float scale = Math.max(drawableRadius * 2 / bitmap.getWidth(),
					drawableRadius * 2 / bitmap.getHeight());
			// With a 100 px diameter and a 200x100 bitmap, scale is max(0.5, 1) = 1, so the height
			// just covers the circle and the width overflows by 100. postTranslate runs after the
			// scale, so the shift is in view pixels and puts the bitmap's centre on (cx, cy),
			// cropping 50 px from each side.
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy
					- bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, drawableRadius, mBitmapPaint);
		}
	}

	/**
	 * A BitmapDrawable hands over its own bitmap; any other drawable is rendered into a new ARGB
	 * bitmap on every call. Returns null only when the view has no drawable.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色、形状等没有固定大小的图按控件大小画出来
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The drawable's bounds are saved and put back afterwards, so drawing it into the bitmap
		// does not move it within the view.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
