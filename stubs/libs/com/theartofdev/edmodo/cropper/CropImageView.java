/*
 * Stand-in for the Android-Image-Cropper library (not served by any registry here), written from
 * this app's callers (which use only CropImageView.Guidelines): the image view of
 * CropImageActivity. It shows a bitmap with a crop frame (the image's aspect ratio) that the user
 * drags to move; its size is set with setCropScale. With Guidelines.ON the frame shows lines at
 * the thirds. getCroppedImage() cuts the framed part out of the bitmap.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF,
        ON
    }

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private Bitmap mBitmap;
    private Guidelines mGuidelines = Guidelines.OFF;
    private float mCropScale = 1f;
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mShadePaint.setColor(0x88000000);
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCenterX = 0.5f;
        mCenterY = 0.5f;
        super.setImageBitmap(bitmap);
    }

    /** Frame size as a fraction (0..1] of the image's width and height. */
    public void setCropScale(float scale) {
        mCropScale = Math.max(0.1f, Math.min(1f, scale));
        clampCenter();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null)
            return null;
        Rect crop = getCropRect();
        return Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /** The frame in bitmap pixels. */
    private Rect getCropRect() {
        int width = Math.max(1, Math.round(mBitmap.getWidth() * mCropScale));
        int height = Math.max(1, Math.round(mBitmap.getHeight() * mCropScale));
        int left = Math.round(mCenterX * mBitmap.getWidth() - width / 2f);
        int top = Math.round(mCenterY * mBitmap.getHeight() - height / 2f);
        left = Math.max(0, Math.min(mBitmap.getWidth() - width, left));
        top = Math.max(0, Math.min(mBitmap.getHeight() - height, top));
        return new Rect(left, top, left + width, top + height);
    }

    private void clampCenter() {
        float half = mCropScale / 2f;
        mCenterX = Math.max(half, Math.min(1f - half, mCenterX));
        mCenterY = Math.max(half, Math.min(1f - half, mCenterY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null)
            return;
        RectF frame = new RectF(getCropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());

        canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);

        if (mGuidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3f;
                float y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, mFramePaint);
                canvas.drawLine(frame.left, y, frame.right, y, mFramePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                getImageMatrix().mapRect(image);
                if (image.width() > 0 && image.height() > 0) {
                    mCenterX += (event.getX() - mLastX) / image.width();
                    mCenterY += (event.getY() - mLastY) / image.height();
                    clampCenter();
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
