// Small stand-in for the BlurView library (eightbitlab.com.blurview), written from this project's calls
// (Activity_RealTimeTracker, DeviceCheckActivity, MainPortBinding): a FrameLayout that takes the
// setup calls and shows its children; the blur itself is not rebuilt.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
	private ViewGroup rootView;
	private Drawable frameClearDrawable;
	private RenderScriptBlur blurAlgorithm;
	private float blurRadius = 16f;
	private boolean hasFixedTransformationMatrix = false;

	public BlurView(Context context) {
		super(context);
	}

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// the view whose content would be blurred behind this one
	public BlurView setupWith(ViewGroup rootView) {
		this.rootView = rootView;
		return this;
	}

	public BlurView setFrameClearDrawable(Drawable drawable) {
		frameClearDrawable = drawable;
		return this;
	}

	public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
		blurAlgorithm = algorithm;
		return this;
	}

	public BlurView setBlurRadius(float radius) {
		blurRadius = radius;
		return this;
	}

	public BlurView setHasFixedTransformationMatrix(boolean fixed) {
		hasFixedTransformationMatrix = fixed;
		return this;
	}
}
