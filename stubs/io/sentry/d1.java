// Stands in for Sentry SDK internals: the scope interface.
package io.sentry;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import unnamed.Tracer;

public interface d1 {
    Tracer J();
    f6 p();
    i1 Q();
    n6 C();
    io.sentry.protocol.User E();
    io.sentry.protocol.Request M();
    SentryLevel H();
    List r();
    Queue D();
    List B();
    Map S();
    io.sentry.internal.debugmeta.c m();
    List N();
    String P();
    String x();
    void t(b5 sessionCallback);
    io.sentry.featureflags.b v();
    n1 h();
    io.sentry.protocol.SentryId k();
    Map getAttributes();
    List q();
    io.sentry.protocol.i j();
    n6 l();
    void reset();
    d1 clone();
    io.sentry.protocol.Contexts u();
    Session c();
    void clear();
    void i(String key, String value);
    void g(Breadcrumb breadcrumb, Hint hint);
    Tracer w(x3 spanContext);
    n6 K(y3 transactionContext);
    Map getExtras();
    void A(Session session);
    void o(io.sentry.protocol.SentryId id);
    void z(io.sentry.protocol.SentryId replayId);
    void f(Throwable throwable, o6 span, String name);
    void y(z3 spanOptions);
    void n(SentryLevel level);
    void O(String transaction);
    void s();
    void R(Tracer tracer);
}
