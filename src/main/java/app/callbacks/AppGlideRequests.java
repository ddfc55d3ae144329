/*
 * Subclass of a Glide class whose l(Class) override makes every typed builder a
 * TypedRequestBuilder. m() and r() derive Bitmap and Drawable builders from it, and p wraps
 * incoming options as CloneableRequestOptions before handing them to super.p.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class AppGlideRequests extends com.bumptech.glide.n_2 {
	public AppGlideRequests(com.bumptech.glide.c_2 glide, x2.h_2 lifecycle, x2.m_2 treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	/**
	 * Inherited p and q fill the builder's first and fourth constructor slots, with this manager
	 * passed second.
	 */
	@Override public final com.bumptech.glide.m_2 l(Class resourceClass) { return (new TypedRequestBuilder<>(p, this, resourceClass, q)); }
	@SuppressWarnings("unchecked")
	@Override public final com.bumptech.glide.m_2 m() { return ((TypedRequestBuilder<Bitmap>)(l(Bitmap.class).y_3(com.bumptech.glide.n_2.z))); }
	@SuppressWarnings("unchecked")
	public final com.bumptech.glide.m_2 r() { return ((TypedRequestBuilder<Drawable>)(l(Drawable.class))); }
	// Options of another type are wrapped into CloneableRequestOptions first
	@Override public final void p(a3.h_2 requestOptions) {
		super.p(
		   ((requestOptions instanceof CloneableRequestOptions) ? (requestOptions) : (new CloneableRequestOptions().x(requestOptions))));
	}
}
