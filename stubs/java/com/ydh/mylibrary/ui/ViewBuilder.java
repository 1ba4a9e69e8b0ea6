// Stand-in for the unserved com.ydh.mylibrary guide library: collects the guide settings and shows a GuideView overlay on the activity's decor view.
package com.ydh.mylibrary.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ydh.mylibrary.GuideView;

public class ViewBuilder {

    public interface DismissCallback {
        void dismiss();
    }

    private final Activity mActivity;
    private int mShadowSize;
    private View mOnView;
    private DismissCallback mDismissCallback;
    private GuideView.Explain[] mExplains = new GuideView.Explain[0];

    public ViewBuilder(Activity activity) {
        mActivity = activity;
    }

    public ViewBuilder setShadowSize(int shadowSize) {
        mShadowSize = shadowSize;
        return this;
    }

    public ViewBuilder setShapeType(int shapeType) {
        // only GuideView.CIRCLE exists, so the shape is always a circle
        return this;
    }

    public ViewBuilder setOnView(View view) {
        mOnView = view;
        return this;
    }

    public ViewBuilder setDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
        return this;
    }

    public ViewBuilder setExplainViews(GuideView.Explain... explains) {
        mExplains = explains != null ? explains : new GuideView.Explain[0];
        return this;
    }

    public void show() {
        if (mOnView == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        GuideView guideView = new GuideView(mActivity, mOnView, mShadowSize, mExplains, mDismissCallback, decor);
        decor.addView(guideView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
