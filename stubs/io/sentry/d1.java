// Stands in for Sentry SDK internals: the scope interface.
package io.sentry;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import unnamed.Tracer;

public interface d1 {
    Tracer J();
    SentryOptions getOptions();
    i1 getSpan();
    n6 getTransaction();
    io.sentry.protocol.User getUser();
    io.sentry.protocol.Request getRequest();
    SentryLevel getLevel();
    List getFingerprint();
    Queue getBreadcrumbs();
    List getAttachments();
    Map getTags();
    io.sentry.internal.debugmeta.c m();
    List getEventProcessors();
    String P();
    String getTransactionName();
    void t(b5 sessionCallback);
    io.sentry.featureflags.b getFeatureFlagBuffer();
    n1 h();
    io.sentry.protocol.SentryId getReplayId();
    Map getAttributes();
    List getEventProcessorsWithOrder();
    io.sentry.protocol.i getFeatureFlags();
    n6 l();
    void reset();
    d1 clone();
    io.sentry.protocol.Contexts getContexts();
    Session getSession();
    void clear();
    void setTag(String key, String value);
    void addBreadcrumb(Breadcrumb breadcrumb, Hint hint);
    Tracer w(x3 spanContext);
    n6 K(y3 transactionContext);
    Map getExtras();
    void A(Session session);
    void o(io.sentry.protocol.SentryId id);
    void z(io.sentry.protocol.SentryId replayId);
    void setSpanContext(Throwable throwable, ISpan span, String name);
    void y(z3 spanOptions);
    void setLevel(SentryLevel level);
    void setTransaction(String transaction);
    void s();
    void R(Tracer tracer);
}
