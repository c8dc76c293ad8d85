// Small stand-in for the BlurView library's RenderScriptBlur, written from this project's calls
// (new RenderScriptBlur(context) handed to BlurView.setBlurAlgorithm); it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
	private final Context context;

	public RenderScriptBlur(Context context) {
		this.context = context;
	}
}
