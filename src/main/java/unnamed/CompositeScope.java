/*
 * Plays one of several unrelated roles chosen by its constructor, keeping each role's state in the
 * same three Object slots and tagging the role in kind. As a Sentry scope that combines three
 * others, it reads single values from current, then isolation, then global until one is set, and
 * merges collections when more than one scope holds entries. Most writes go to the one scope that
 * getScope(null) picks from the global options' default scope type. Other roles use the slots as a
 * lock-guarded per-thread value store, a keyed listener registry, a configured HTTP client, an
 * exchange's source and sink, draw parameters, location services, or URI and clip content. Each
 * accessor casts the slots to the types its role expects, so a method meant for another role
 * fails.
 */
package unnamed;

import android.content.ClipDescription;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;

import androidx.compose.ui.unit.LayoutDirection;

import io.sentry.ScopeType;
import io.sentry.SentryLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class CompositeScope implements StreamPair, UriContent, ClipContent, io.sentry.d1, ObjectProvider {
   public static CompositeScope instance;
   /**
    * Role tag written by every constructor: 2 for draw state, 3 for an exchange, 7 for the HTTP
    * setup, 10 for location, 12 for clones, or the byte passed in.
    */
   public final byte kind;
   /**
    * Final, so in the thread-value role the per-thread map is swapped inside the AtomicReference
    * rather than by reassigning this slot.
    */
   public final Object globalScope;
   /**
    * Not final: clone() gives each copy its own value here, and the thread-value role locks on the
    * object held here.
    */
   public Object isolationScope;
   public Object currentScope;

   /**
    * Builds empty containers for the role named by kind; any kind without a case of its own gets
    * three LinkedHashMaps.
    */
   public CompositeScope(byte kind) {
      this.kind = kind;
      switch (kind) {
         case 1: {
            this.globalScope = new CapacityMap(16);
            long[] unusedValues = LongArrays.values;
            this.isolationScope = new ListRegistry();
            this.currentScope = new KindedValue((byte) 25);
            return;
         }
         // Thread-value role: globalScope holds the thread map inside an AtomicReference,
         // isolationScope is a plain lock object for setThreadValue, and currentScope keeps the
         // main thread's value, null until it is set.
         case 9:
            this.globalScope = new AtomicReference<>(ThreadMaps.initial);
            this.isolationScope = new Object();
            return;
         // WeakHashMap entries drop out once their keys are no longer strongly reachable.
         case 11:
            this.globalScope = new WeakHashMap<>();
            this.isolationScope = new WeakHashMap<>();
            this.currentScope = new WeakHashMap<>();
            return;
         // putListener casts isolationScope and globalScope to LinkedHashMap, so it needs the
         // insertion-ordered maps built here.
         default: {
            this.globalScope = new LinkedHashMap<>();
            this.isolationScope = new LinkedHashMap<>();
            this.currentScope = new LinkedHashMap<>();
            int unusedValue = DefaultValues.value;
            return;
         }
      }
   }

   /**
    * Keeps the token in globalScope and a Converter in isolationScope, then configures a builder
    * and stores the HttpClient built from it in currentScope.
    */
   public CompositeScope(String device_token) {
      this.kind = 7;
      this.globalScope = device_token;
      this.isolationScope = new Converter((byte) 25);
      HttpClientBuilder event_session_user = new HttpClientBuilder();
      event_session_user.followRedirects = true;
      event_session_user.followSslRedirects = true;
      // An error status fails the call.
      event_session_user.expectSuccess = true;
      TimeUnit connect_timeout_interval = TimeUnit.MILLISECONDS;
      connect_timeout_interval.getClass();
      // Connect and read timeouts both get the value 10000 passed through Durations.checkDuration.
      event_session_user.connectTimeout = Durations.checkDuration(10000L);
      connect_timeout_interval.getClass();
      event_session_user.readTimeout = Durations.checkDuration(10000L);
      // Interceptors kind 4 and kind 5 are appended in this order to the builder's list.
      event_session_user.interceptors.add(new RequestInterceptor((byte) 4));
      event_session_user.interceptors.add(new RequestInterceptor((byte) 5));
      // Built only after every builder field above has been set.
      this.currentScope = new HttpClient(event_session_user);
   }

   /**
    * Stores the given objects as they are; clone() uses this with kind 12.
    */
   public CompositeScope(Object globalScope, Object isolationScope, Object currentScope, byte kind) {
      this.kind = kind;
      this.globalScope = globalScope;
      this.isolationScope = isolationScope;
      this.currentScope = currentScope;
   }

   /**
    * currentScope is the DrawState whose params the frame, paint, layout-direction and duration
    * accessors below read and write; the OwnerHolder points back at this instance and
    * isolationScope stays null.
    */
   public CompositeScope(DrawState state) {
      this.kind = 2;
      this.currentScope = state;
      this.globalScope = new OwnerHolder(this, (byte) 14);
   }

   public CompositeScope(Context context, LocationManager locationManager) {
      this.kind = 10;
      this.currentScope = new LocationState();
      this.globalScope = context;
      this.isolationScope = locationManager;
   }

   /**
    * Wraps the codec carrier's source and sink, returned later by getCache and getHandler;
    * cancel() reaches the codec through the exchange kept in currentScope.
    */
   public CompositeScope(Exchange exchange) {
      this.kind = 3;
      this.currentScope = exchange;
      Codec codec = exchange.codec;
      this.globalScope = new CodecSource(exchange, codec.carrier().source(), -1L, true);
      this.isolationScope = new CodecSink(exchange, codec.carrier().sink(), -1L, true);
   }

   /**
    * Like the other delegating methods, this forwards to the single scope that getScope(null)
    * picks, never to this object.
    */
   @Override
   public Tracer J() {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      Tracer tracer = scope.J();
      return tracer;
   }

   /**
    * Options come only from the global scope; the default scope type and the breadcrumb and
    * feature-flag limits used below are read from there.
    */
   @Override
   public io.sentry.SentryOptions getOptions() {
      io.sentry.SentryOptions options = ((io.sentry.d1) this.globalScope).getOptions();
      return options;
   }

   /**
    * A span that is an io.sentry.a3 instance counts as unset, so the lookup moves on to isolation
    * and then global; global's span is returned even when it is an a3 too.
    */
   @Override
   public io.sentry.i1 getSpan() {
      io.sentry.i1 span = ((io.sentry.d1) this.currentScope).getSpan();
      if (span instanceof io.sentry.a3) {
         io.sentry.i1 isolationSpan = ((io.sentry.d1) this.isolationScope).getSpan();
         if (isolationSpan instanceof io.sentry.a3) {
            span = ((io.sentry.d1) this.globalScope).getSpan();
         } else {
            span = isolationSpan;
         }
      }

      return span;
   }

   /**
    * Null means unset: the first non-null result of current, isolation, global wins, and null
    * comes back only when all three are null.
    */
   @Override
   public io.sentry.n6 getTransaction() {
      io.sentry.n6 transaction = ((io.sentry.d1) this.currentScope).getTransaction();
      if (transaction == null) {
         transaction = ((io.sentry.d1) this.isolationScope).getTransaction();
         if (transaction == null) {
            transaction = ((io.sentry.d1) this.globalScope).getTransaction();
         }
      }

      return transaction;
   }

   @Override
   public io.sentry.protocol.User getUser() {
      io.sentry.protocol.User user = ((io.sentry.d1) this.currentScope).getUser();
      if (user == null) {
         user = ((io.sentry.d1) this.isolationScope).getUser();
         if (user == null) {
            user = ((io.sentry.d1) this.globalScope).getUser();
         }
      }

      return user;
   }

   @Override
   public io.sentry.protocol.Request getRequest() {
      io.sentry.protocol.Request request = ((io.sentry.d1) this.currentScope).getRequest();
      if (request == null) {
         request = ((io.sentry.d1) this.isolationScope).getRequest();
         if (request == null) {
            request = ((io.sentry.d1) this.globalScope).getRequest();
         }
      }

      return request;
   }

   /**
    * Same null fallthrough; for example current null, isolation WARNING and global ERROR gives
    * WARNING.
    */
   @Override
   public SentryLevel getLevel() {
      SentryLevel level = ((io.sentry.d1) this.currentScope).getLevel();
      if (level == null) {
         level = ((io.sentry.d1) this.isolationScope).getLevel();
         if (level == null) {
            level = ((io.sentry.d1) this.globalScope).getLevel();
         }
      }

      return level;
   }

   /**
    * An empty list counts as unset. Exactly one non-empty list is returned as it is, two or more
    * are concatenated in global, isolation, current order, and if all are empty the default
    * scope's own list is returned.
    */
   @Override
   public List getFingerprint() {
      List globalFingerprint = ((io.sentry.d1) this.globalScope).getFingerprint();
      List isolationFingerprint = ((io.sentry.d1) this.isolationScope).getFingerprint();
      List currentFingerprint = ((io.sentry.d1) this.currentScope).getFingerprint();
      boolean globalFingerprintIsNotSet = globalFingerprint.isEmpty();
      boolean isolationFingerprintIsNotSet = isolationFingerprint.isEmpty();
      boolean currentFingerprintIsNotSet = currentFingerprint.isEmpty();
      // Example: global [a], isolation empty, current [b] takes the last branch and returns a new
      // list [a, b].
      if (!globalFingerprintIsNotSet || !isolationFingerprintIsNotSet || !currentFingerprintIsNotSet) {
         if (isolationFingerprintIsNotSet && currentFingerprintIsNotSet) {
            return globalFingerprint;
         } else if (globalFingerprintIsNotSet && currentFingerprintIsNotSet) {
            return isolationFingerprint;
         } else if (globalFingerprintIsNotSet && isolationFingerprintIsNotSet) {
            return currentFingerprint;
         } else {
            CopyOnWriteArrayList fingerprints = new CopyOnWriteArrayList();
            fingerprints.addAll(globalFingerprint);
            fingerprints.addAll(isolationFingerprint);
            fingerprints.addAll(currentFingerprint);
            return fingerprints;
         }
      } else {
         // All three lists are empty here, so the choice only decides which scope's list object
         // the caller gets.
         List fingerprint = (List) this.getDefaultScopeValue(globalFingerprint, isolationFingerprint, currentFingerprint);
         return fingerprint;
      }
   }

   /**
    * Same selection rule as getFingerprint, but merged breadcrumbs are also sorted and capped.
    */
   @Override
   public Queue getBreadcrumbs() {
      Queue globalBreadcrumbs = ((io.sentry.d1) this.globalScope).getBreadcrumbs();
      Queue isolationBreadcrumbs = ((io.sentry.d1) this.isolationScope).getBreadcrumbs();
      io.sentry.d1 currentScope = (io.sentry.d1) this.currentScope;
      Queue currentBreadcrumbs = currentScope.getBreadcrumbs();
      boolean globalBreadcrumbsIsNotSet = globalBreadcrumbs.isEmpty();
      boolean isolationBreadCrumbsIsNotSet = isolationBreadcrumbs.isEmpty();
      boolean currentBreadcrumbsIsNotSet = currentBreadcrumbs.isEmpty();
      if (!globalBreadcrumbsIsNotSet || !isolationBreadCrumbsIsNotSet || !currentBreadcrumbsIsNotSet) {
         if (isolationBreadCrumbsIsNotSet && currentBreadcrumbsIsNotSet) {
            return globalBreadcrumbs;
         } else if (globalBreadcrumbsIsNotSet && currentBreadcrumbsIsNotSet) {
            return isolationBreadcrumbs;
         } else if (globalBreadcrumbsIsNotSet && isolationBreadCrumbsIsNotSet) {
            return currentBreadcrumbs;
         } else {
            List breadcrumbs = new ArrayList();
            breadcrumbs.addAll(globalBreadcrumbs);
            breadcrumbs.addAll(isolationBreadcrumbs);
            breadcrumbs.addAll(currentBreadcrumbs);
            // Sorts by the breadcrumbs' natural order; Collections.sort is stable, so equal
            // elements keep their global, isolation, current order.
            Collections.sort(breadcrumbs);
            // The queue comes from io.sentry.a4.a with the current scope's max-breadcrumbs option
            // as its limit, and the sorted list is added to it in order.
            Queue queue = io.sentry.a4.a(currentScope.getOptions().getMaxBreadcrumbs());
            queue.addAll(breadcrumbs);
            return queue;
         }
      } else {
         Queue breadcrumbs = (Queue) this.getDefaultScopeValue(globalBreadcrumbs, isolationBreadcrumbs, currentBreadcrumbs);
         return breadcrumbs;
      }
   }

   /**
    * No merging: the first non-empty list among current, isolation and global wins, and global's
    * list is returned even when it is empty.
    */
   @Override
   public List getAttachments() {
      List attachments = ((io.sentry.d1) this.currentScope).getAttachments();
      if (attachments.isEmpty()) {
         attachments = ((io.sentry.d1) this.isolationScope).getAttachments();
         if (attachments.isEmpty()) {
            attachments = ((io.sentry.d1) this.globalScope).getAttachments();
         }
      }

      return attachments;
   }

   /**
    * Same selection rule as getFingerprint, but merged maps are overlaid so that later scopes win
    * on duplicate keys.
    */
   @Override
   public Map getTags() {
      Map globalTags = ((io.sentry.d1) this.globalScope).getTags();
      Map isolationTags = ((io.sentry.d1) this.isolationScope).getTags();
      Map currentTags = ((io.sentry.d1) this.currentScope).getTags();
      boolean globalTagsIsNotSet = globalTags.isEmpty();
      boolean isolationTagsIsNotSet = isolationTags.isEmpty();
      boolean currentTagsIsNotSet = currentTags.isEmpty();
      if (!globalTagsIsNotSet || !isolationTagsIsNotSet || !currentTagsIsNotSet) {
         if (isolationTagsIsNotSet && currentTagsIsNotSet) {
            return globalTags;
         } else if (globalTagsIsNotSet && currentTagsIsNotSet) {
            return isolationTags;
         } else if (globalTagsIsNotSet && isolationTagsIsNotSet) {
            return currentTags;
         } else {
            // putAll order global, isolation, current: global {env=a} with current {env=b} yields
            // env=b. ConcurrentHashMap rejects null keys and values, so putAll throws on any
            // source map holding them.
            ConcurrentHashMap tags = new ConcurrentHashMap();
            tags.putAll(globalTags);
            tags.putAll(isolationTags);
            tags.putAll(currentTags);
            return tags;
         }
      } else {
         Map tags = (Map) this.getDefaultScopeValue(globalTags, isolationTags, currentTags);
         return tags;
      }
   }

   @Override
   public io.sentry.internal.debugmeta.c m() {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      io.sentry.internal.debugmeta.c debugMeta = scope.m();
      return debugMeta;
   }

   /**
    * Takes the merged and sorted list from getEventProcessorsWithOrder and unwraps it with
    * EventProcessorUtils.unwrap.
    */
   @Override
   public List getEventProcessors() {
      List eventProcessors = io.sentry.util.EventProcessorUtils.unwrap(this.getEventProcessorsWithOrder());
      return eventProcessors;
   }

   @Override
   public String P() {
      String release = ((io.sentry.d1) this.currentScope).P();
      if (release == null) {
         release = ((io.sentry.d1) this.isolationScope).P();
         if (release == null) {
            release = ((io.sentry.d1) this.globalScope).P();
         }
      }

      return release;
   }

   @Override
   public String getTransactionName() {
      String transactionName = ((io.sentry.d1) this.currentScope).getTransactionName();
      if (transactionName == null) {
         transactionName = ((io.sentry.d1) this.isolationScope).getTransactionName();
         if (transactionName == null) {
            transactionName = ((io.sentry.d1) this.globalScope).getTransactionName();
         }
      }

      return transactionName;
   }

   /**
    * Goes to the global scope only, not to the default scope.
    */
   @Override
   public void t(io.sentry.b5 sessionLifecycle) {
      ((io.sentry.d1) this.globalScope).t(sessionLifecycle);
   }

   /**
    * Merges the three scopes' flag buffers into one holding at most getMaxFeatureFlags() distinct
    * flags, keeping for each flag its entry with the largest nanos.
    */
   @Override
   public io.sentry.featureflags.b getFeatureFlagBuffer() {
      io.sentry.SentryOptions options = ((io.sentry.d1) this.globalScope).getOptions();
      io.sentry.featureflags.b globalFlag = ((io.sentry.d1) this.globalScope).getFeatureFlagBuffer();
      io.sentry.featureflags.b isolationFlag = ((io.sentry.d1) this.isolationScope).getFeatureFlagBuffer();
      io.sentry.featureflags.b currentFlag = ((io.sentry.d1) this.currentScope).getFeatureFlagBuffer();
      io.sentry.featureflags.b empty = io.sentry.featureflags.c.instance;
      int size = options.getMaxFeatureFlags();
      // A limit of zero or less disables merging and returns the shared empty buffer.
      if (size <= 0) {
         return empty;
      } else {
         // Buffers that are not io.sentry.featureflags.a instances contribute no entries, the same
         // as empty lists.
         io.sentry.featureflags.a globalFeatureFlags = globalFlag instanceof io.sentry.featureflags.a ? (io.sentry.featureflags.a) globalFlag : null;
         io.sentry.featureflags.a isolationFeatureFlags = isolationFlag instanceof io.sentry.featureflags.a ? (io.sentry.featureflags.a) isolationFlag : null;
         io.sentry.featureflags.a currentFeatureFlags = currentFlag instanceof io.sentry.featureflags.a ? (io.sentry.featureflags.a) currentFlag : null;
         List globalFeatureFlagList = globalFeatureFlags == null ? null : globalFeatureFlags.flags;
         List isolationFeatureFlagList = isolationFeatureFlags == null ? null : isolationFeatureFlags.flags;
         List currentFeatureFlagList = currentFeatureFlags == null ? null : currentFeatureFlags.flags;
         int globalFlagSize = globalFeatureFlagList == null ? 0 : globalFeatureFlagList.size();
         int isolationFlagSize = isolationFeatureFlagList == null ? 0 : isolationFeatureFlagList.size();
         int currentFlagSize = currentFeatureFlagList == null ? 0 : currentFeatureFlagList.size();
         if (globalFlagSize == 0 && isolationFlagSize == 0 && currentFlagSize == 0) {
            return empty;
         } else {
            // Each index starts at its list's last entry and becomes -1 for an empty list; the
            // walk moves toward index 0.
            int globalIndex = globalFlagSize - 1;
            int isolationIndex = isolationFlagSize - 1;
            int currentIndex = currentFlagSize - 1;
            // Insertion order records newest first; putIfAbsent keeps the first entry seen for
            // each flag.
            LinkedHashMap featureflagMap = new LinkedHashMap(size);
            // Newest first across the three scopes; a flag keeps its newest entry.
            while (featureflagMap.size() < size) {
               io.sentry.featureflags.a.Entry globalEntry = globalIndex >= 0 ? (io.sentry.featureflags.a.Entry) globalFeatureFlagList.get(globalIndex) : null;
               io.sentry.featureflags.a.Entry isolationEntry = isolationIndex >= 0 ? (io.sentry.featureflags.a.Entry) isolationFeatureFlagList.get(isolationIndex) : null;
               io.sentry.featureflags.a.Entry currentEntry = currentIndex >= 0 ? (io.sentry.featureflags.a.Entry) currentFeatureFlagList.get(currentIndex) : null;
               io.sentry.featureflags.a.Entry newest = globalEntry;
               // Using >= sends ties to isolation over global, and the next check sends them to
               // current over both.
               if (isolationEntry != null && (newest == null || isolationEntry.nanos >= newest.nanos)) {
                  newest = isolationEntry;
               }
               if (currentEntry != null && (newest == null || currentEntry.nanos >= newest.nanos)) {
                  newest = currentEntry;
               }
               // All three lists are used up before the limit was reached.
               if (newest == null) {
                  break;
               } else if (newest == currentEntry) {
                  currentIndex--;
               } else if (newest == isolationEntry) {
                  isolationIndex--;
               } else {
                  globalIndex--;
               }
               // A repeated flag still moves its list's index but takes no new slot. Example:
               // limit 2, global [x@1], current [y@3, x@5] picks x@5, then y@3, and stops at two
               // flags.
               featureflagMap.putIfAbsent(newest.flag, newest);
            }
            List featureFlagList = new ArrayList(featureflagMap.values());
            // Reversal puts the oldest first; the example above becomes [y@3, x@5], which is
            // wrapped read-only in a new buffer sized to the limit.
            Collections.reverse(featureFlagList);
            empty = new io.sentry.featureflags.a(size, Collections.unmodifiableList(featureFlagList));
            return empty;
         }
      }
   }

   @Override
   public io.sentry.n1 h() {
      io.sentry.n1 screen = ((io.sentry.d1) this.currentScope).h();
      if (screen == null) {
         screen = ((io.sentry.d1) this.isolationScope).h();
         if (screen == null) {
            screen = ((io.sentry.d1) this.globalScope).h();
         }
      }

      return screen;
   }

   /**
    * SentryId.EMPTY_ID is the "no replay id" marker. Only when current holds it is isolation asked,
    * then global.
    */
   @Override
   public io.sentry.protocol.SentryId getReplayId() {
      io.sentry.protocol.SentryId replayId = ((io.sentry.d1) this.currentScope).getReplayId();
      io.sentry.protocol.SentryId empty = io.sentry.protocol.SentryId.EMPTY_ID;
      // A null replay id from current does not equal EMPTY_ID, so null is returned without asking
      // the other scopes.
      if (empty.equals(replayId)) {
         replayId = ((io.sentry.d1) this.isolationScope).getReplayId();
         if (empty.equals(replayId)) {
            replayId = ((io.sentry.d1) this.globalScope).getReplayId();
         }
      }

      return replayId;
   }

   @Override
   public Map getAttributes() {
      Map attributes = ((io.sentry.d1) this.globalScope).getAttributes();
      Map isolationAttributes = ((io.sentry.d1) this.isolationScope).getAttributes();
      Map currentAttributes = ((io.sentry.d1) this.currentScope).getAttributes();
      boolean globalAttributesIsNotSet = attributes.isEmpty();
      boolean isolationAttributesIsNotSet = isolationAttributes.isEmpty();
      boolean currentAttributesIsNotSet = currentAttributes.isEmpty();
      if (!globalAttributesIsNotSet || !isolationAttributesIsNotSet || !currentAttributesIsNotSet) {
         if (isolationAttributesIsNotSet && currentAttributesIsNotSet) {
            return attributes;
         } else if (globalAttributesIsNotSet && currentAttributesIsNotSet) {
            return isolationAttributes;
         } else if (globalAttributesIsNotSet && isolationAttributesIsNotSet) {
            return currentAttributes;
         } else {
            ConcurrentHashMap attributesMap = new ConcurrentHashMap();
            attributesMap.putAll(attributes);
            attributesMap.putAll(isolationAttributes);
            attributesMap.putAll(currentAttributes);
            return attributesMap;
         }
      } else {
         Map selectedAttributes = (Map) this.getDefaultScopeValue(attributes, isolationAttributes, currentAttributes);
         return selectedAttributes;
      }
   }

   /**
    * Concatenates all three scopes' lists, global first, into a new list each call.
    */
   @Override
   public List getEventProcessorsWithOrder() {
      CopyOnWriteArrayList integrations = new CopyOnWriteArrayList();
      integrations.addAll(((io.sentry.d1) this.globalScope).getEventProcessorsWithOrder());
      integrations.addAll(((io.sentry.d1) this.isolationScope).getEventProcessorsWithOrder());
      integrations.addAll(((io.sentry.d1) this.currentScope).getEventProcessorsWithOrder());
      // Natural-order sort; Collections.sort is stable, so equal elements keep global, isolation,
      // current order.
      Collections.sort(integrations);
      return integrations;
   }

   @Override
   public io.sentry.protocol.i getFeatureFlags() {
      io.sentry.protocol.i featureFlags = this.getFeatureFlagBuffer().getFeatureFlags();
      return featureFlags;
   }

   @Override
   public io.sentry.n6 l() {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      io.sentry.n6 spanOrTransaction = scope.l();
      return spanOrTransaction;
   }

   @Override
   public void reset() {
   }

   /**
    * The global scope is shared by reference while isolation and current are cloned, so global
    * changes made through the clone reach the original.
    */
   @Override
   public io.sentry.d1 clone() {
      return new CompositeScope((io.sentry.d1) this.globalScope, ((io.sentry.d1) this.isolationScope).clone(), ((io.sentry.d1) this.currentScope).clone(), (byte) 12);
   }

   /**
    * Each call builds a new CombinedContextsView from the three scopes' contexts and the global
    * options' default scope type.
    */
   @Override
   public io.sentry.protocol.Contexts getContexts() {
      io.sentry.d1 globalScope;
      return new io.sentry.CombinedContextsView((globalScope = (io.sentry.d1) this.globalScope).getContexts(), ((io.sentry.d1) this.isolationScope).getContexts(), ((io.sentry.d1) this.currentScope).getContexts(), globalScope.getOptions().getDefaultScopeType());
   }

   @Override
   public io.sentry.Session getSession() {
      io.sentry.Session session = ((io.sentry.d1) this.currentScope).getSession();
      if (session == null) {
         session = ((io.sentry.d1) this.isolationScope).getSession();
         if (session == null) {
            session = ((io.sentry.d1) this.globalScope).getSession();
         }
      }

      return session;
   }

   /**
    * Used when all three values are empty; ISOLATION and GLOBAL pick their own scope, and CURRENT,
    * COMBINED or anything else picks current.
    */
   public Object getDefaultScopeValue(Object global, Object isolation, Object current) {
      ScopeType type = ((io.sentry.d1) this.globalScope).getOptions().getDefaultScopeType();

      return switch (type) {
         case ISOLATION -> isolation;
         case GLOBAL -> global;
         default -> current;
      };
   }

   /**
    * An explicit type wins; null falls back to the global options' default scope type.
    */
   public io.sentry.d1 getScope(ScopeType scopeType) {
      io.sentry.d1 isolationScope = (io.sentry.d1) this.isolationScope;
      io.sentry.d1 currentScope = (io.sentry.d1) this.currentScope;
      io.sentry.d1 globalScope = (io.sentry.d1) this.globalScope;
      if (scopeType != null) {
         switch (scopeType) {
            case CURRENT:
               return currentScope;
            case ISOLATION:
               return isolationScope;
            case GLOBAL:
               return globalScope;
            case COMBINED:
               // Only an explicit COMBINED request returns this object.
               return this;
         }
      }

      // A default of COMBINED lands in the default branch and yields the current scope, which
      // keeps the delegating methods from calling back into themselves.
      scopeType = globalScope.getOptions().getDefaultScopeType();
      return switch (scopeType) {
         case ISOLATION -> isolationScope;
         case GLOBAL -> globalScope;
         default -> currentScope;
      };
   }

   /**
    * Roles of the slots here: ListRegistry in globalScope, the registry key String in
    * isolationScope, and the ValueSupplier to drop in currentScope.
    */
   public void removeListener() {
      ListRegistry cleaner = (ListRegistry) this.globalScope;
      String key = (String) this.isolationScope;
      List values = (List) cleaner.get(key);
      if (values != null) {
         values.remove((ValueSupplier) this.currentScope);
      }

      // A list that became empty is not put back under the key.
      if (values != null && !values.isEmpty()) {
         cleaner.put(key, values);
      }
   }

   public void putListener(final KeyedEntry key, final Function value) {
      // getClass() throws NullPointerException on a null key before either map is changed.
      key.getClass();
      Map isolation = (LinkedHashMap) this.isolationScope;
      Function current = (Function) isolation.get(key.getKey());
      // The new function is composed with whatever was stored before, null on the first call; two
      // calls with f1 then f2 store ComposedFunction(ComposedFunction(null, f1), f2).
      isolation.put(key.getKey(), new ComposedFunction(current, value, (byte) 0));
      Map global = (LinkedHashMap) this.globalScope;
      // The global map gets a KeyedFactory only on a key's first registration; later calls keep
      // the existing one.
      if (!global.containsKey(key.getKey())) {
         global.put(key.getKey(), new KeyedFactory(key, (byte) 23));
      }
   }

   /**
    * Combines the global provider's holder with the Context held by the current slot's
    * ContextProvider value.
    */
   @Override
   public Object createContextHolder() {
      Object global = ((ObjectProvider) this.globalScope).createContextHolder();
      ProvidedValue isolation = (ProvidedValue) ((ObjectProvider) this.isolationScope).createContextHolder();
      Object currentScope = ((ContextProvider) this.currentScope).value;
      Context context = ((ContextHolder) currentScope).context;
      return new ContextBoundObject((ProvidedObject) global, context);
   }

   /**
    * The cast throws ClassCastException if currentScope holds anything other than a Uri.
    */
   @Override
   public Uri getSource() {
      return (Uri) this.currentScope;
   }

   @Override
   public void cancel() {
      ((Exchange) this.currentScope).codec.cancel();
   }

   /**
    * The main thread writes the currentScope field directly, with no lock; every other thread
    * updates the map under the isolationScope lock.
    */
   public void setThreadValue(Object value) {
      long id = Threads.currentThreadId();
      if (id == MainThread.id) {
         this.currentScope = value;
      } else {
         // The lock makes the read, lookup and replace of the map one step among writers;
         // getThreadValue reads the current map without locking.
         synchronized (this.isolationScope) {
            ThreadIdMap map = (ThreadIdMap) ((AtomicReference) this.globalScope).get();
            int i = map.indexOf(id);
            // An existing slot is overwritten in place; a new thread id gets a map built by plus,
            // published through the AtomicReference.
            if (i >= 0) {
               map.values[i] = value;
            } else {
               ((AtomicReference) this.globalScope).set(map.plus(id, value));
            }
         }
      }
   }

   /**
    * Clears only the scope picked by getScope(null), not all three.
    */
   @Override
   public void clear() {
      this.getScope((ScopeType) null).clear();
   }

   @Override
   public Object getNullValue() {
      return null;
   }

   /**
    * The draw accessors below read and write the same params object of the DrawState passed to the
    * constructor.
    */
   public FrameProvider getFrameProvider() {
      return ((DrawState) this.currentScope).params.frameProvider;
   }

   public PaintProvider getPaint() {
      return ((DrawState) this.currentScope).params.paintProvider;
   }

   public LayoutDirection getLayoutDirection() {
      return ((DrawState) this.currentScope).params.layoutDirection;
   }

   @Override
   public ClipDescription getClipDescription() {
      return (ClipDescription) this.isolationScope;
   }

   @Override
   public void setTag(String key, String value) {
      this.getScope((ScopeType) null).setTag(key, value);
   }

   public Object getThreadValue() {
      long id = Threads.currentThreadId();
      Object value;
      if (id == MainThread.id) {
         value = this.currentScope;
      } else {
         ThreadIdMap map = (ThreadIdMap) ((AtomicReference) this.globalScope).get();
         int i = map.indexOf(id);
         if (i >= 0) {
            value = map.values[i];
         } else {
            // A thread that never stored a value reads null.
            value = null;
         }
      }

      return value;
   }

   public long getDurationNanos() {
      return ((DrawState) this.currentScope).params.durationNanos;
   }

   @Override
   public DataSink getHandler() {
      return (CodecSink) this.isolationScope;
   }

   @Override
   public void addBreadcrumb(io.sentry.Breadcrumb breadcrumb, io.sentry.Hint hint) {
      this.getScope((ScopeType) null).addBreadcrumb(breadcrumb, hint);
   }

   @Override
   public Uri getSourceUri() {
      return (Uri) this.globalScope;
   }

   @Override
   public Tracer w(io.sentry.x3 spanContext) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      final Tracer tracer = scope.w(spanContext);
      return tracer;
   }

   @Override
   public io.sentry.n6 K(io.sentry.y3 transactionContext) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      final io.sentry.n6 transaction = scope.K(transactionContext);
      return transaction;
   }

   @Override
   public DataSource getCache() {
      return (CodecSource) this.globalScope;
   }

   @Override
   public Map getExtras() {
      Map globalExtra = ((io.sentry.d1) this.globalScope).getExtras();
      Map isolationExtra = ((io.sentry.d1) this.isolationScope).getExtras();
      Map currentExtra = ((io.sentry.d1) this.currentScope).getExtras();
      boolean globalExtraIsNotSet = globalExtra.isEmpty();
      boolean isolationExtraIsNotSet = isolationExtra.isEmpty();
      boolean currentExtraIsNotSet = currentExtra.isEmpty();
      if (!globalExtraIsNotSet || !isolationExtraIsNotSet || !currentExtraIsNotSet) {
         if (isolationExtraIsNotSet && currentExtraIsNotSet) {
            return globalExtra;
         } else if (globalExtraIsNotSet && currentExtraIsNotSet) {
            return isolationExtra;
         } else if (globalExtraIsNotSet && isolationExtraIsNotSet) {
            return currentExtra;
         } else {
            ConcurrentHashMap extras = new ConcurrentHashMap();
            extras.putAll(globalExtra);
            extras.putAll(isolationExtra);
            extras.putAll(currentExtra);
            return extras;
         }
      } else {
         Map tags = (Map) this.getDefaultScopeValue(globalExtra, isolationExtra, currentExtra);
         return tags;
      }
   }

   @Override
   public void A(io.sentry.Session session) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.A(session);
   }

   @Override
   public void o(io.sentry.protocol.SentryId replayId) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.o(replayId);
   }

   /**
    * Unlike the single-scope writes, this one goes to all three scopes, global first.
    */
   @Override
   public void z(io.sentry.protocol.SentryId replayId) {
      ((io.sentry.d1) this.globalScope).z(replayId);
      ((io.sentry.d1) this.isolationScope).z(replayId);
      ((io.sentry.d1) this.currentScope).z(replayId);
   }

   /**
    * Goes to the global scope only.
    */
   @Override
   public void setSpanContext(Throwable throwable, io.sentry.ISpan span, String spanId) {
      ((io.sentry.d1) this.globalScope).setSpanContext(throwable, span, spanId);
   }

   public void setFrameProvider(FrameProvider frameProvider) {
      ((DrawState) this.currentScope).params.frameProvider = frameProvider;
   }

   public void setResolver(PaintProvider paintProvider) {
      ((DrawState) this.currentScope).params.paintProvider = paintProvider;
   }

   public void setDurationNanos(long durationNanos) {
      ((DrawState) this.currentScope).params.durationNanos = durationNanos;
   }

   public void setLayoutDirection(LayoutDirection layoutDirection) {
      ((DrawState) this.currentScope).params.layoutDirection = layoutDirection;
   }

   @Override
   public void y(io.sentry.z3 spanOptions) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.y(spanOptions);
   }

   @Override
   public void setLevel(SentryLevel level) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.setLevel(level);
   }

   @Override
   public void setTransaction(String transaction) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.setTransaction(transaction);
   }

   @Override
   public void s() {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.s();
   }

   @Override
   public void R(Tracer tracer) {
      io.sentry.d1 scope = this.getScope((io.sentry.ScopeType) null);
      scope.R(tracer);
   }
}
