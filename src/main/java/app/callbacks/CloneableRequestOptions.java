/*
 * Subclass of a Glide options class whose overrides call the matching superclass method and cast
 * the result back to CloneableRequestOptions, so chained calls keep this type. AppGlideRequests
 * uses x to convert options of another type before passing them on.
 */
package app.callbacks;

public final class CloneableRequestOptions extends a3.h_2 {
	// Wraps the given options into this type
	public final CloneableRequestOptions x(a3.a_2<?> options) {
		// Called on a fresh instance, so the given options are merged through super.a into default
		// options and the result is returned as this type.
		return ((CloneableRequestOptions)(super.a(options)));
	}

	@Override public final a3.a_2 a(a3.a_2 other) { return ((CloneableRequestOptions)(super.a(other))); }
	@Override public final a3.a_2 b() { return ((CloneableRequestOptions)(super.b())); }
	@Override public final a3.a_2 c_4() { return ((CloneableRequestOptions)(super.c_4())); }
	@SuppressWarnings("all")
	@Override public final Object clone() throws CloneNotSupportedException { return ((CloneableRequestOptions)(super.c_4())); }
	@Override public final a3.a_2 d(Class decodeClass) { return ((CloneableRequestOptions)(super.d(decodeClass))); }
	@Override public final a3.a_2 e(k2.l_2 diskCacheStrategy) { return ((CloneableRequestOptions)(super.e(diskCacheStrategy))); }
	@Override public final a3.a_2 f(r2.k_2 downsampleStrategy) { return ((CloneableRequestOptions)(super.f(downsampleStrategy))); }
	// Sets the flag directly instead of going through the superclass
	@Override public final a3.a_2 h() {
		I = true;
		// Returns this, not a copy, so the change lands on the receiver.
		return this;
	}

	@Override public final a3.a_2 m(int overrideWidth, int overrideHeight) { return ((CloneableRequestOptions)(super.m(overrideWidth, overrideHeight))); }
	@Override public final a3.a_2 n() { return ((CloneableRequestOptions)(super.n())); }
	@Override public final a3.a_2 p(i2.f_2 option, Object value) { return ((CloneableRequestOptions)(super.p(option, value))); }
	@Override public final a3.a_2 q(i2.e signature) { return ((CloneableRequestOptions)(super.q(signature))); }
	@Override public final a3.a_2 r() { return ((CloneableRequestOptions)(super.r())); }
	/**
	 * Goes through t with true as its second argument rather than through super.v.
	 */
	@Override public final a3.a_2 v(i2.k_2 transformation) { return ((CloneableRequestOptions)(t(transformation, true))); }
	@Override public final a3.a_2 w() { return ((CloneableRequestOptions)(super.w())); }
}
