package com.squareup.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class a<T>
{
	boolean l;
	boolean k;

	final v a;
	final z b;
	final WeakReference<T> c;
	final boolean d;
	final int e;
	final int f;
	final int g;
	final Drawable h;
	final String i;
	final Object j;

	/**
	 * The target is held weakly and registered with picasso.j; a null tag falls back to this
	 * object.
	 */
	a(v picasso, T target, z request, int memoryPolicy, int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag, boolean skipCache)
	{
		this.a = picasso;
		this.b = request;
		this.c = (target == null) ? null : new a_2<T>(this, target, picasso.j);
		this.e = memoryPolicy;
		this.f = networkPolicy;
		this.g = errorResId;
		this.h = errorDrawable;
		this.i = key;
		this.d = skipCache;
		this.j = (tag != null) ? tag : this;
	}

	abstract void a(Bitmap result, v.d from);

	abstract void a();

	void b()
	{
		l = true;
	}

	z c()
	{
		return b;
	}

	T d()
	{
		// Returns null when there was no target or it has been collected.
		return (c == null) ? null : c.get();
	}

	String e()
	{
		return i;
	}

	boolean f()
	{
		return l;
	}

	boolean g()
	{
		return k;
	}

	int h()
	{
		return e;
	}

	int i()
	{
		return f;
	}

	v j()
	{
		return a;
	}

	v.e k()
	{
		return b.r;
	}

	Object l()
	{
		return j;
	}

	// Weak reference to the target that remembers the action it belongs to.
	static class a_2<M> extends WeakReference<M>
	{
		final a a;

		public a_2(a action, M referent, ReferenceQueue<? super M> q)
		{
			super(referent, q);
			this.a = action;
		}
	}
}
