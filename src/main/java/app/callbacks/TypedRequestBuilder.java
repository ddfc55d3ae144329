/*
 * Glide builder subclass that AppGlideRequests creates for each resource class. Every override
 * calls the matching superclass method and casts the result back, so chained calls keep
 * TypedRequestBuilder and its type parameter. The parameter appears only in those casts, which
 * Java erases, so callers get compile-time typing without any runtime check.
 */
package app.callbacks;

import android.content.Context;

public final class TypedRequestBuilder<TranscodeType> extends com.bumptech.glide.m_2 {
	public TypedRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.n_2 requestManager, Class transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * Other copy paths come back here: clone returns this result.
	 */
	@Override public final TypedRequestBuilder<TranscodeType> c_4() { return ((TypedRequestBuilder<TranscodeType>)(super.c_4())); }
	public final TypedRequestBuilder<TranscodeType> D(a3.g_2<TranscodeType> requestListener) { return ((TypedRequestBuilder<TranscodeType>)(super.D(requestListener))); }
	/**
	 * Both model overloads go through the same G call, so an Object model and a String model are
	 * handled alike.
	 */
	@Override public final com.bumptech.glide.m_2 E(Object model) { return ((TypedRequestBuilder<TranscodeType>)(G(model))); }
	@Override public final com.bumptech.glide.m_2 F(String model) { return ((TypedRequestBuilder<TranscodeType>)(G(model))); }
	/**
	 * Delegates to super.y_3, not super.a, so a and y_3 apply options the same way on this
	 * builder.
	 */
	@Override public final a3.a_2 a(a3.a_2 requestOptions) { return ((TypedRequestBuilder<TranscodeType>)(super.y_3(requestOptions))); }
	@Override public final Object clone() throws CloneNotSupportedException { return c_4(); }
	@Override public final a3.a_2 d(Class decodeClass) { return ((TypedRequestBuilder<TranscodeType>)(super.d(decodeClass))); }
	@Override public final a3.a_2 e(k2.l_2 diskCacheStrategy) { return ((TypedRequestBuilder<TranscodeType>)(super.e(diskCacheStrategy))); }
	@Override public final a3.a_2 f(r2.k_2 downsampleStrategy) { return ((TypedRequestBuilder<TranscodeType>)(super.f(downsampleStrategy))); }
	// Sets the flag directly instead of going through the superclass
	@Override public final a3.a_2 h() {
		// Returns this rather than a copy.
		I = true;
		return this;
	}

	@Override public final a3.a_2 i() { return ((TypedRequestBuilder<TranscodeType>)(super.i())); }
	@Override public final a3.a_2 j() { return ((TypedRequestBuilder<TranscodeType>)(super.j())); }
	@Override public final a3.a_2 k() { return ((TypedRequestBuilder<TranscodeType>)(super.k())); }
	@Override public final a3.a_2 m(int overrideWidth, int overrideHeight) { return ((TypedRequestBuilder<TranscodeType>)(super.m(overrideWidth, overrideHeight))); }
	@Override public final a3.a_2 n() { return ((TypedRequestBuilder<TranscodeType>)(super.n())); }
	@Override public final a3.a_2 p(i2.f_2 option, Object value) { return ((TypedRequestBuilder<TranscodeType>)(super.p(option, value))); }
	@Override public final a3.a_2 q(i2.e signature) { return ((TypedRequestBuilder<TranscodeType>)(super.q(signature))); }
	@Override public final a3.a_2 r() { return ((TypedRequestBuilder<TranscodeType>)(super.r())); }
	/**
	 * Goes through t with true as its second argument, as CloneableRequestOptions.v does.
	 */
	@Override public final a3.a_2 v(i2.k_2 transformation) { return ((TypedRequestBuilder<TranscodeType>)(t(transformation, true))); }
	@Override public final a3.a_2 w() { return ((TypedRequestBuilder<TranscodeType>)(super.w())); }
	@Override public final com.bumptech.glide.m_2 x(a3.g_2 requestListener) { return ((TypedRequestBuilder<TranscodeType>)(super.x(requestListener))); }
	@Override public final com.bumptech.glide.m_2 y_3(a3.a_2 requestOptions) { return ((TypedRequestBuilder<TranscodeType>)(super.y_3(requestOptions))); }
}
