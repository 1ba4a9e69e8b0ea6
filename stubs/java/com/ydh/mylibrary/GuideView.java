// Stand-in for the unserved com.ydh.mylibrary guide library: a full-screen overlay that dims the screen, clears a circle round a target view, shows explain layouts below it and closes on tap.
package com.ydh.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ydh.mylibrary.ui.ViewBuilder;

public class GuideView extends FrameLayout {
    public static final int CIRCLE = 0;
    private static final int DIM_COLOR = 0xB3000000;

    private final View mTarget;
    private final int mShadowSize;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static ViewBuilder with(Activity activity) {
        return new ViewBuilder(activity);
    }

    public static Explain buildExplainView(int layoutId, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        return new Explain(layoutId, marginLeft, marginTop, marginRight, marginBottom);
    }

    public GuideView(Context context, View target, int shadowSize, Explain[] explains,
                     final ViewBuilder.DismissCallback callback, View container) {
        super(context);
        mTarget = target;
        mShadowSize = shadowSize;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Rect rect = targetRect(container);
        int top = rect.centerY() + radius();
        boolean alignEnd = rect.centerX() > container.getWidth() / 2;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Explain explain : explains) {
            View view = inflater.inflate(explain.layoutId, this, false);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP | (alignEnd ? Gravity.END : Gravity.START);
            params.topMargin = top + explain.marginTop;
            params.bottomMargin = explain.marginBottom;
            params.leftMargin = alignEnd ? explain.marginLeft : rect.left + explain.marginLeft;
            params.rightMargin = alignEnd ? container.getWidth() - rect.right + explain.marginRight : explain.marginRight;
            addView(view, params);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(GuideView.this);
                }
                if (callback != null) {
                    callback.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(DIM_COLOR);
        Rect rect = targetRect(this);
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius(), mClearPaint);
    }

    private int radius() {
        return Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2 + mShadowSize;
    }

    private Rect targetRect(View relativeTo) {
        int[] target = new int[2];
        int[] origin = new int[2];
        mTarget.getLocationInWindow(target);
        relativeTo.getLocationInWindow(origin);
        int left = target[0] - origin[0];
        int top = target[1] - origin[1];
        return new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());
    }

    public static class Explain {
        final int layoutId;
        final int marginLeft;
        final int marginTop;
        final int marginRight;
        final int marginBottom;

        Explain(int layoutId, int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.layoutId = layoutId;
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
        }
    }
}
