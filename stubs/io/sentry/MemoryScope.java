// Stands in for Sentry SDK internals: one scope, keeping what is set in memory.
package io.sentry;

import io.sentry.protocol.Contexts;
import io.sentry.protocol.Request;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.User;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import unnamed.Tracer;

public class MemoryScope implements d1 {
    public final SentryOptions options;
    public Tracer tracer;
    public i1 span = new a3();
    public n6 transaction;
    public User user;
    public Request request;
    public SentryLevel level;
    public String release;
    public String transactionName;
    public n1 screen;
    public SentryId replayId = SentryId.EMPTY_ID;
    public SentryId lastEventId = SentryId.EMPTY_ID;
    public Session session;
    public b5 sessionCallback;
    public z3 spanOptions;
    public Throwable lastThrowable;
    public io.sentry.featureflags.b featureFlags = io.sentry.featureflags.c.instance;
    public io.sentry.internal.debugmeta.c debugMeta;
    public final Contexts contexts = new Contexts();
    public final List fingerprint = new CopyOnWriteArrayList();
    public final List attachments = new CopyOnWriteArrayList();
    public final List eventProcessors = new CopyOnWriteArrayList();
    public final Map tags = new ConcurrentHashMap();
    public final Map extras = new ConcurrentHashMap();
    public final Map attributes = new ConcurrentHashMap();
    public final Queue breadcrumbs;

    public MemoryScope(SentryOptions options) {
        this.options = options;
        this.breadcrumbs = a4.a(options.getMaxBreadcrumbs());
    }

    public Tracer J() { return tracer; }
    public SentryOptions getOptions() { return options; }
    public i1 getSpan() { return span; }
    public n6 getTransaction() { return transaction; }
    public User getUser() { return user; }
    public Request getRequest() { return request; }
    public SentryLevel getLevel() { return level; }
    public List getFingerprint() { return fingerprint; }
    public Queue getBreadcrumbs() { return breadcrumbs; }
    public List getAttachments() { return attachments; }
    public Map getTags() { return tags; }
    public io.sentry.internal.debugmeta.c m() { return debugMeta; }
    public List getEventProcessors() { return eventProcessors; }
    public String P() { return release; }
    public String getTransactionName() { return transactionName; }
    public void t(b5 callback) { sessionCallback = callback; }
    public io.sentry.featureflags.b getFeatureFlagBuffer() { return featureFlags; }
    public n1 h() { return screen; }
    public SentryId getReplayId() { return replayId; }
    public Map getAttributes() { return attributes; }
    public List getEventProcessorsWithOrder() { return eventProcessors; }
    public io.sentry.protocol.i getFeatureFlags() { return featureFlags.getFeatureFlags(); }
    public n6 l() { return transaction; }
    public void reset() { }
    public Contexts getContexts() { return contexts; }
    public Session getSession() { return session; }
    /**
     * Only stores the tag; Sentry's scope also notifies scope observers of it.
     */
    public void setTag(String key, String value) { tags.put(key, value); }
    /**
     * Ignores the hint and adds directly; Sentry's scope first runs the options' beforeBreadcrumb
     * callback and then notifies scope observers.
     */
    public void addBreadcrumb(Breadcrumb breadcrumb, Hint hint) { breadcrumbs.add(breadcrumb); }
    public Tracer w(x3 spanContext) { return tracer; }
    public n6 K(y3 transactionContext) { return transaction; }
    public Map getExtras() { return extras; }
    public void A(Session session) { this.session = session; }
    public void o(SentryId id) { lastEventId = id; }
    public void z(SentryId id) { replayId = id; }
    /**
     * Keeps only the last throwable and drops span and name; Sentry's scope maps each throwable to
     * its span and transaction name.
     */
    public void setSpanContext(Throwable throwable, ISpan span, String name) { lastThrowable = throwable; }
    public void y(z3 spanOptions) { this.spanOptions = spanOptions; }
    public void setLevel(SentryLevel level) { this.level = level; }
    public void setTransaction(String transaction) { transactionName = transaction; }
    public void s() { breadcrumbs.clear(); }
    public void R(Tracer tracer) { this.tracer = tracer; }

    public void clear() {
        level = null;
        user = null;
        request = null;
        transactionName = null;
        fingerprint.clear();
        breadcrumbs.clear();
        tags.clear();
        extras.clear();
        attachments.clear();
    }

    /**
     * Leaves event processors, attachments and the last event id uncopied, which Sentry's scope
     * copy carries over.
     */
    public MemoryScope clone() {
        MemoryScope copy = new MemoryScope(options);
        copy.tracer = tracer;
        copy.span = span;
        copy.transaction = transaction;
        copy.user = user;
        copy.request = request;
        copy.level = level;
        copy.release = release;
        copy.transactionName = transactionName;
        copy.screen = screen;
        copy.replayId = replayId;
        copy.session = session;
        copy.featureFlags = featureFlags;
        copy.contexts.putAll(contexts);
        copy.fingerprint.addAll(fingerprint);
        copy.breadcrumbs.addAll(breadcrumbs);
        copy.tags.putAll(tags);
        copy.extras.putAll(extras);
        copy.attributes.putAll(attributes);
        return copy;
    }
}
