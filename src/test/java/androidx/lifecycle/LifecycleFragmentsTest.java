/*
 * Robolectric tests that each build their own objects, mostly through different constructors of
 * the same holder type, and check one behaviour at a time: lifecycle event handling, view model
 * store replacement and tag closing, a dependency lookup limited to declared entries, lazy view
 * model creation, a provider bundle, a biometric migration callback, main-thread posting and some
 * log text. The only state the tests share is a lifecycle owner that never supplies a lifecycle
 * and one SharedPreferences file from the test application.
 */
package androidx.lifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import biometric.BiometricCipherHolder;
import bundle.ComponentBundle;
import component.ComponentProvider;
import config.ConfigSource;
import core.collect.ViewModelSettings;
import dependency.*;
import executor.*;
import migration.MigrationState;
import viewmodel.*;

import java.io.Closeable;
import java.util.*;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentsTest {
   public static class Model extends ViewModel {}

   /**
    * Returns null from getLifecycle; the tests only pass the owner along, and createUnsafe builds
    * a registry without the main-thread checks.
    */
   private final LifecycleOwner owner = () -> null;

   /**
    * Mode 0 is MODE_PRIVATE; the topic queue test and the migration test both write into this
    * file.
    */
   private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);

   @Test
   public void observerSeesLowerStateDuringEvent() {
      v_2 holder = new v_2();
      List<Lifecycle.State> seen = new ArrayList<>();
      // The observer records the held state at the moment it is called, so the list shows what an
      // observer sees during each event.
      holder.b = (s, e) -> seen.add(holder.a);
      holder.a = Lifecycle.State.CREATED;
      holder.a(owner, Lifecycle.Event.ON_START);
      assertEquals(Lifecycle.State.STARTED, holder.a);
      holder.a(owner, Lifecycle.Event.ON_STOP);
      // Going up, the observer still sees CREATED and the state becomes STARTED only after it
      // returns; going down, the state has already dropped to CREATED, hence CREATED twice.
      assertEquals(Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.CREATED), seen);
   }

   @Test
   public void eventIsForwardedOnce() {
      LifecycleRegistry registry = LifecycleRegistry.createUnsafe(owner);
      DispatchRunnable task = new DispatchRunnable(registry, Lifecycle.Event.ON_START);
      task.run();
      registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
      // Running the same task again after ON_STOP must not replay ON_START; if it did, the
      // registry would end at STARTED instead of CREATED.
      task.run();
      assertEquals(Lifecycle.State.CREATED, registry.getCurrentState());
   }

   @Test
   public void replacedModelClosesTags() {
      ViewModelStore store = new ViewModelStore();
      Model model = new Model();
      store.put("k", model);
      int[] closed = {0};
      Closeable tag = () -> closed[0]++;
      assertSame(tag, model.setTagIfAbsent(tag, "t"));
      // The key "t" is already taken, so the second tag is ignored and the first one is returned
      // again.
      assertSame(tag, model.setTagIfAbsent((Closeable) () -> {}, "t"));
      // Replacing the model stored under "k" clears the old model, which closes its tag exactly
      // once.
      store.put("k", new Model());
      assertEquals(1, closed[0]);
      // On a model that is already cleared, a newly set tag is closed at once, raising the count
      // to 2.
      model.setTagIfAbsent(tag, "late");
      assertEquals(2, closed[0]);
   }

   @Test
   public void topicQueueLoadsNonEmptyItems() {
      // In "a,,b," the empty piece between the commas is dropped; a lone "a" with no comma is
      // expected to give an empty queue.
      prefs.edit().putString("topic_operation_queue", "a,,b,").commit();
      assertEquals(Arrays.asList("a", "b"), new ArrayList<>((ArrayDeque) w0_2.h(prefs, null).i));
      prefs.edit().putString("topic_operation_queue", "a").commit();
      assertTrue(((ArrayDeque) w0_2.h(prefs, null).i).isEmpty());
   }

   @Test
   public void restrictedContainerAnswersOnlyDeclaredDependencies() {
      DependencyContainer all = new DependencyContainer() {
         public Object b(Class t) { return t.getSimpleName(); }
         public Object c(DependencyKey k) { return null; }
         public ComponentProvider f(Class t) { return null; }
         public ComponentProvider g(DependencyKey k) { return () -> k; }
         public Set e(DependencyKey k) { return null; }
         public ComponentProvider d(DependencyKey k) { return null; }
      };
      // The two declared entries differ only in their last argument; the asserts expect String
      // through direct lookup and Integer only through a provider, with the other two pairings
      // giving null.
      Set<DependencyEntry> declared = new HashSet<>(Arrays.asList(new DependencyEntry(DependencyKey.of(String.class), 0, 0), new DependencyEntry(DependencyKey.of(Integer.class), 0, 1)));
      w0_2 holder = new w0_2(new ComponentBuilder(declared, Collections.emptySet()), all);
      assertEquals("String", holder.b(String.class));
      assertEquals(DependencyKey.of(Integer.class), holder.f(Integer.class).get());
      assertNull(holder.b(Integer.class));
      assertNull(holder.f(String.class));
      // The first refused request is logged under "DependencyLogger" with the requested class in
      // the message.
      assertEquals("Attempting to request an undeclared dependency class java.lang.Integer.", ShadowLog.getLogsForTag("DependencyLogger").get(0).msg);
   }

   @Test
   public void lazyViewModelIsCreatedOnceAndStored() {
      ViewModelStore store = new ViewModelStore();
      int[] calls = {0};
      // The store supplier counts its calls; ++calls[0] > 0 is true on every call, so it always
      // hands back the same store.
      w0_2 lazy = new w0_2(() -> Model.class, () -> new ExecutorConfig(0, null), () -> ++calls[0] > 0 ? store : null, ViewModelSettings::new);
      Object model = lazy.getValue();
      assertSame(model, lazy.getValue());
      // One call means the store was fetched once and the second getValue reused the model it
      // already had.
      assertEquals(1, calls[0]);
      assertSame(model, store.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + Model.class.getCanonicalName()));
   }

   @Test
   public void providerBundleTakesEachProvidersValue() {
      Executor executor = Runnable::run;
      ExecutorSource registry = name -> null;
      ConfigSource store = (c, e) -> {}, otherStore = (c, e) -> {};
      // ViewModelFactory.get returns the factory itself, so the bundle's factory field is expected
      // to be this very instance.
      ViewModelFactory factory = new ViewModelFactory(null, null, null);
      ComponentBundle bundle = (ComponentBundle) new w0_2(() -> executor, () -> registry, factory, () -> store, () -> otherStore).get();
      assertEquals(Arrays.asList(executor, registry, factory, store, otherStore), Arrays.asList(bundle.executor, bundle.registry, bundle.factory, bundle.store, bundle.otherStore));
   }

   @Test
   public void biometricMigrationEncryptsOnSuccessAndReportsFailure() throws Exception {
      // With no mode given, AES encryption gives the same bytes for the same key and input, so
      // encrypting "secret" again in the assertion reproduces what the migration stored.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
      MigrationState state = new MigrationState((options, unlocked) -> new BiometricCipherHolder(unlocked), new HashMap<>());
      HashMap<String, String> values = new HashMap<>(Collections.singletonMap("k", "secret"));
      List<String> outcomes = new ArrayList<>();
      AuthCallback callback = new AuthCallback() {
         public void success(Object r) { outcomes.add("ok"); }
         public void error(Exception e) { outcomes.add(e.getMessage()); }
      };
      new w0_2(state, cipher, values, prefs, callback).a(new Object());
      // The stored preference is the Base64 text, flag 0 being the default encoding, of the
      // encrypted value.
      assertArrayEquals(cipher.doFinal("secret".getBytes()), Base64.decode(prefs.getString("k", null), 0));
      new w0_2(state, cipher, values, prefs, callback).i(new Exception("denied"));
      // The failure path reports its own fixed message rather than the exception's "denied".
      assertEquals(Arrays.asList("ok", "Migration cancelled: Biometric authentication failed"), outcomes);
   }

   @Test
   public void registrarReusesCodecAndPostsToMainThread() {
      w0_2 registrar = new w0_2((c, m, r) -> {}, RuntimeEnvironment.getApplication(), null);
      assertSame(registrar.j(), registrar.j());
      boolean[] ran = {false};
      // The runnable is posted, not run, so it runs only once the main looper is idled.
      registrar.l(() -> ran[0] = true);
      assertFalse(ran[0]);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(ran[0]);
   }

   @Test
   public void fontRequestAndErrorLogText() {
      w0_2 request = new w0_2("a", "b", "c", Arrays.asList(Arrays.asList(new byte[] {1})));
      // The certificate bytes appear Base64-encoded, including the encoder's trailing newline,
      // inside the quoted list.
      assertEquals("FontRequest {mProviderAuthority: a, mProviderPackage: b, mQuery: c, mCertificates: [ \"AQ==\n\" ]}mCertificatesArray: 0", request.toString());
      w0_2.k(new IllegalStateException("boom"));
      // The log message starts with the exception's simple class name, then its message, then the
      // stack trace text.
      assertTrue(ShadowLog.getLogsForTag("WebChromeClientImpl").get(0).msg.startsWith("IllegalStateException, Message: boom, Stacktrace: java.lang.IllegalStateException: boom"));
   }
}
