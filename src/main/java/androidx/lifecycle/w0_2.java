/*
 * One class plays one of seven roles, chosen by its constructor and recorded in e: 0 resolves a
 * view model lazily, 1 is a string queue loaded from preferences, 2 builds bundles from five
 * providers, 3 holds a context and scope with a lazy helper, 4 finishes a cipher migration after
 * authentication, 5 is a dependency container that limits lookups to declared keys, and 6
 * describes a font request. Fields f to j hold different objects in each role. Every method except
 * toString casts them to the types its matching constructor stored, so it assumes an instance
 * built that way.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.onesignal.core.activities.PermissionsActivity$a;
import com.onesignal.core.activities.PermissionsActivity$b;
import com.onesignal.core.activities.PermissionsActivity$c;

import security.SecurityChecker;
import executor.ExecutorConfig;
import executor.ExecutorSource;
import messaging.ComponentFactory;
import messaging.MessengerHelper;
import registrar.ComponentRegistrar;
import core.collect.ViewModelSettings;
import bundle.ComponentBundle;
import scope.ComponentScope;
import scope.HelperImpl;
import scope.ScopeAdapter;
import scope.ScopeProvider;
import config.ConfigSource;
import migration.InjectionSource;
import migration.MigrationState;
import biometric.BiometricCipherHolder;
import logging.DependencyLogger;
import component.ComponentProvider;
import dependency.ComponentBuilder;
import dependency.DependencyContainer;
import dependency.DependencyEntry;
import dependency.DependencyKey;
import dependency.EmptyComponent;
import viewmodel.AuthCallback;
import viewmodel.ViewModelFactory;
import marker.AnnotatedMarker;
import reflect.ClassRef;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.crypto.Cipher;

public final class w0_2
   implements ComponentProvider, ComponentRegistrar, InjectionSource, DependencyContainer {
   /**
    * What f to j hold depends on the constructor that ran; see each constructor below.
    */
   public final Object f;
   public final Object g;
   public Object h;
   public Object i;
   public Object j;
   // selects which role this holder plays
   public final int e;

   /**
    * Builds a role-1 holder and fills its deque from the string stored under key g, split on
    * separator h, while holding the deque's monitor.
    */
   public static w0_2 h(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
      w0_2 holder = new w0_2(preferences, executor);
      synchronized((ArrayDeque)holder.i) {
         ((ArrayDeque)holder.i).clear();
         String stored = ((SharedPreferences)holder.f).getString((String)holder.g, "");
         // Missing or empty data, or data without the separator, leaves the queue empty; a stored
         // "a" with no comma is therefore not loaded.
         if (TextUtils.isEmpty(stored) || !stored.contains((CharSequence)holder.h)) {
            return holder;
         }

         // Limit -1 keeps trailing empty pieces, so "a,,b," splits into a, "", b, ""; empty pieces
         // are skipped below and the queue gets a then b.
         String[] items = stored.split((String)holder.h, -1);
         if (items.length == 0) {
            Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
         }

         for(String item : items) {
            if (!TextUtils.isEmpty(item)) {
               ((ArrayDeque)holder.i).add(item);
            }
         }
      }

      return holder;
   }

   /**
    * Logs the class name, message and stack trace as one line; a null message is printed as "null"
    * by string concatenation.
    */
   public static void k(Throwable error) {
      String name = error.getClass().getSimpleName();
      String message = error.getMessage();
      Log.e("WebChromeClientImpl", name + ", Message: " + message + ", Stacktrace: " + Log.getStackTraceString(error));
   }

   @Override
   public void a(Object result) {
      SecurityChecker.verify(result);
      AuthCallback callback = (AuthCallback)this.i;
      MigrationState state = (MigrationState)this.j;

      try {
         Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...");
         BiometricCipherHolder cipherHolder = state.cipherFactory.create(state.options, (Cipher)this.f);
         Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...");
         MigrationState.encryptAll((HashMap)this.g, (SharedPreferences)this.h, cipherHolder);
         state.cipherHolder = cipherHolder;
         Log.i("FlutterSecureStorage", "Non-biometric→Biometric migration completed! Data now requires biometric authentication.");
         callback.success(null);
      } catch (Exception e) {
         Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e);
         callback.error(e);
      }
   }

   @Override
   public void i(Exception error) {
      Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", error);
      ((AuthCallback)this.i).error(new Exception("Migration cancelled: Biometric authentication failed", error));
   }

   @Override
   public Object get() {
      return new ComponentBundle((Executor)((ComponentProvider)this.f).get(), (ExecutorSource)((ComponentProvider)this.g).get(), (ViewModelFactory)((ViewModelFactory)this.h).get(), (ConfigSource)((ComponentProvider)this.i).get(), (ConfigSource)((ComponentProvider)this.j).get());
   }

   @Override
   public Object b(Class type) {
      if (((Set)this.f).contains(DependencyKey.of(type))) {
         Object dependency = ((DependencyContainer)this.j).b(type);
         if (!type.equals(AnnotatedMarker.class)) {
            return dependency;
         }

         // the marker dependency must be of the marker type
         AnnotatedMarker marker = (AnnotatedMarker)dependency;
         return new EmptyComponent();
      } else {
         DependencyLogger.report("Attempting to request an undeclared dependency ", type, ".");
         return null;
      }
   }

   @Override
   public Object c(DependencyKey key) {
      if (((Set)this.f).contains(key)) {
         return ((DependencyContainer)this.j).c(key);
      } else {
         DependencyLogger.report("Attempting to request an undeclared dependency ", key, ".");
         return null;
      }
   }

   @Override
   public ComponentProvider f(Class type) {
      return this.g(DependencyKey.of(type));
   }

   @Override
   public ComponentProvider g(DependencyKey key) {
      if (((Set)this.g).contains(key)) {
         return ((DependencyContainer)this.j).g(key);
      } else {
         DependencyLogger.report("Attempting to request an undeclared dependency Provider<", key, ">.");
         return null;
      }
   }

   @Override
   public Set e(DependencyKey key) {
      if (((Set)this.h).contains(key)) {
         return ((DependencyContainer)this.j).e(key);
      } else {
         DependencyLogger.report("Attempting to request an undeclared dependency Set<", key, ">.");
         return null;
      }
   }

   @Override
   public ComponentProvider d(DependencyKey key) {
      if (((Set)this.i).contains(key)) {
         return ((DependencyContainer)this.j).d(key);
      } else {
         DependencyLogger.report("Attempting to request an undeclared dependency Provider<Set<", key, ">>.");
         return null;
      }
   }

   /**
    * Role 0: the first call builds a factory from the store, factory and settings producers, then
    * caches the resolved view model in j; later calls return the cache without calling the
    * producers.
    */
   public Object getValue() {
      ViewModel viewModel = (ViewModel)this.j;
      ViewModel result = viewModel;
      if (viewModel == null) {
         ViewModelStore store = (ViewModelStore)((PermissionsActivity$a)this.h).b();
         ExecutorConfig factory = (ExecutorConfig)((PermissionsActivity$b)this.g).b();
         ViewModelFactory provider = new ViewModelFactory(factory, store, (ViewModelSettings)((PermissionsActivity$c)this.i).b());
         Class modelClass = ((ClassRef)this.f).getJavaClass();
         viewModel = null;
         modelClass.getClass();
         // The key is a fixed prefix plus the canonical name, so class com.example.Foo gives
         // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.Foo" and repeated lookups
         // of one class use one key.
         String canonicalName = modelClass.getCanonicalName();
         // Local and anonymous classes have no canonical name; if reportMessage returns, j stays
         // null and the next call tries again.
         if (canonicalName != null) {
            viewModel = provider.obtain("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass);
         } else {
            DependencyLogger.reportMessage("Local and anonymous classes can not be ViewModels");
         }

         this.j = viewModel;
         result = viewModel;
      }

      return result;
   }

   /**
    * Role 6 prints the authority, package and query, then each certificate group in brackets with
    * every certificate Base64-encoded and quoted; other roles use Object's default.
    */
   public String toString() {
      switch(this.e) {
      case 6:
         List certificates = (List)this.i;
         StringBuilder builder = new StringBuilder();
         builder.append("FontRequest {mProviderAuthority: " + (String)this.f + ", mProviderPackage: " + (String)this.g + ", mQuery: " + (String)this.h + ", mCertificates:");

         // For two groups of one certificate each, the output holds ' [ "…" ] [ "…" ]' before the
         // closing brace.
         for(int index = 0; index < certificates.size(); ++index) {
            builder.append(" [");
            List group = (List)certificates.get(index);

            for(int inner = 0; inner < group.size(); ++inner) {
               builder.append(" \"");
               // DEFAULT wraps long output and ends each encoding with a newline.
               builder.append(Base64.encodeToString((byte[])group.get(inner), Base64.DEFAULT));
               builder.append("\"");
            }

            builder.append(" ]");
         }

         builder.append("}");
         builder.append("mCertificatesArray: 0");
         return builder.toString();
      default:
         return super.toString();
      }
   }

   /**
    * Role 3: creates the helper on first call, passing this holder, and returns that same instance
    * on later calls.
    */
   public MessengerHelper j() {
      if ((HelperImpl)this.h == null) {
         this.h = new HelperImpl(this);
      }

      HelperImpl helper = (HelperImpl)this.h;
      helper.getClass();
      return (MessengerHelper)helper;
   }

   /**
    * Runs the task on the main thread: through the activity if the context is one, which runs it
    * at once when already on the UI thread, otherwise by queueing it on a new main-looper handler.
    */
   public void l(Runnable runnable) {
      Context context = (Context)this.i;
      if (context instanceof Activity) {
         ((Activity)context).runOnUiThread(runnable);
      } else {
         (new Handler(Looper.getMainLooper())).post(runnable);
      }
   }

   /**
    * Role 4: keeps everything a() needs once authentication finishes, with the state in j and the
    * callback in i.
    */
   public w0_2(MigrationState state, Cipher cipher, HashMap values, SharedPreferences preferences, AuthCallback callback) {
      this.e = 4;
      this.j = state;
      this.f = cipher;
      this.g = values;
      this.h = preferences;
      this.i = callback;
   }

   /**
    * Role 2: stores the five providers that get() resolves, in bundle argument order.
    */
   public w0_2(ComponentProvider executorProvider, ComponentProvider sourceProvider, ViewModelFactory factory, ComponentProvider configProvider, ComponentProvider otherConfigProvider) {
      this.e = 2;
      this.f = executorProvider;
      this.g = sourceProvider;
      this.h = factory;
      this.i = configProvider;
      this.j = otherConfigProvider;
   }

   /**
    * Role 1: queue kept under "topic_operation_queue" with "," between items; the executor goes in
    * j. Use h() to get one loaded from storage.
    */
   public w0_2(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
      this.e = 1;
      this.i = new ArrayDeque();
      this.f = preferences;
      this.g = "topic_operation_queue";
      this.h = ",";
      this.j = executor;
   }

   /**
    * Role 0: j starts null, meaning no view model has been resolved yet.
    */
   public w0_2(ClassRef modelClass, PermissionsActivity$b factoryProducer, PermissionsActivity$a storeProducer, PermissionsActivity$c settingsProducer) {
      this.e = 0;
      this.f = modelClass;
      this.g = factoryProducer;
      this.h = storeProducer;
      this.i = settingsProducer;
   }

   /**
    * Role 3: h starts null and is filled by j(); g wraps the factory in a scope provider.
    */
   public w0_2(ComponentFactory factory, Context context, ComponentScope scope) {
      this.e = 3;
      factory.getClass();
      this.f = factory;
      this.g = new ScopeProvider(new ExecutorConfig(5, new ScopeAdapter(factory)));
      this.i = context;
      this.j = scope;
   }

   /**
    * Role 6: j joins the three strings with "-", so authority "a", package "p" and query "q" give
    * "a-p-q".
    */
   public w0_2(String authority, String packageName, String query, List certificates) {
      this.e = 6;
      this.f = authority;
      this.g = packageName;
      this.h = query;
      certificates.getClass();
      this.i = certificates;
      this.j = authority + "-" + packageName + "-" + query;
   }

   /**
    * Role 5: sorts each declared entry by injection kind and type. Injection 0 goes to the direct
    * set f, or to the set h when the type is 2. Injections other than 0 and 2 go to the provider
    * set g, or to the set-provider set i when the type is 2; for example, injection 1 with type 2
    * lands in i.
    */
   public w0_2(ComponentBuilder builder, DependencyContainer container) {
      this.e = 5;
      Set direct = new HashSet();
      Set providers = new HashSet();
      Set deferred = new HashSet();
      Set sets = new HashSet();
      Set setProviders = new HashSet();
      Iterator iterator = builder.dependencies.iterator();
      Set markerTypes = builder.markerTypes;

      while(iterator.hasNext()) {
         DependencyEntry entry = (DependencyEntry)iterator.next();
         boolean isDirect;
         if (entry.injection == 0) {
            isDirect = true;
         } else {
            isDirect = false;
         }

         int type = entry.type;
         DependencyKey key = entry.key;
         if (isDirect) {
            if (type == 2) {
               sets.add(key);
            } else {
               direct.add(key);
            }
         } else if (entry.injection == 2) {
            deferred.add(key);
         } else if (type == 2) {
            setProviders.add(key);
         } else {
            providers.add(key);
         }
      }

      // Any marker type makes the marker class directly requestable, and b() answers that request
      // with an empty component.
      if (!markerTypes.isEmpty()) {
         direct.add(DependencyKey.of(AnnotatedMarker.class));
      }

      // Lookups read unmodifiable views, so they cannot change what was declared.
      this.f = Collections.unmodifiableSet(direct);
      this.g = Collections.unmodifiableSet(providers);
      Collections.unmodifiableSet(deferred);
      this.h = Collections.unmodifiableSet(sets);
      this.i = Collections.unmodifiableSet(setProviders);
      this.j = container;
   }
}
