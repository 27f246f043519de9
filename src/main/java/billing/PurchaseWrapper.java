/*
 * Wraps another instance of h and forwards each overridden accessor, equals, hashCode and toString
 * to it. The one exception is g(), which a renewal flag can override.
 */
package billing;

import c.a.a.a.h;

import org.json.JSONException;

public class PurchaseWrapper extends h {
    public h delegate;
    public Boolean renewable;
    public PurchaseWrapper(h delegate, Boolean renewable) throws JSONException {
        // The parent is built from "{}" and an empty string, which can throw JSONException. The
        // overridden methods read the delegate rather than this state.
        super("{}", "");
        this.delegate = delegate;
        this.renewable = renewable;
    }
    @Override
    public String a() { return delegate.a(); }
@Override
public String b() { return delegate.b(); }
@Override
public int c() { return delegate.c(); }
@Override
public String d() { return delegate.d(); }
@Override
public String e() { return delegate.e(); }
@Override
public boolean equals(Object obj) { return delegate.equals(obj); }
@Override
public String f() { return delegate.f(); }
/**
 * A null renewable defers to the delegate, while true or false overrides it.
 */
@Override
public boolean g() { return renewable == null ? delegate.g() : renewable; }
@Override
public int hashCode() { return delegate.hashCode(); }
@Override
public String toString() { return delegate.toString(); }
}
