package imox.condo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import app.condo.data.AppConfig;
import app.condo.data.SessionManager;

/** Seeds the stand-ins from stubs/seed.json, signs in and runs the main looper for the tests. */
public final class TestSupport {

    public static final String GUARD_EMAIL = "guard@torres.example";
    public static final String GUARD_PASSWORD = "guard123";

    private TestSupport() {
    }

    /**
     * Starts every test from an empty session: app-wide statics cleared, paging's loads and the
     * lists' diffs run on the calling thread, the seed data loaded.
     */
    public static void seed() throws Exception {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        // A list's new page is otherwise compared on a pool thread, which may end after the load state
        // that the screens read the item count on.
        Field diffExecutor = AsyncDifferConfig.Builder.class.getDeclaredField("sDiffExecutor");
        diffExecutor.setAccessible(true);
        diffExecutor.set(null, (Executor) Runnable::run);
        // Android starts the providers of the merged manifest with the application.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.getInstance().reset(RuntimeEnvironment.getApplication());
        SessionManager.Companion.setSelectedCommonSpace(null);
        DeniedFirestore.ShadowQuery.fail = DeniedFirestore.ShadowQuery.failListeners = false;
        DeniedFirestore.ShadowDocument.fail = false;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            FirebaseAuth.getInstance().addAccount(account.getString("uid"), account.getString("email"),
                    account.getString("password"), account.getBoolean("emailVerified"));
        }
        JSONObject documents = seed.getJSONObject("documents");
        for (Iterator<String> paths = documents.keys(); paths.hasNext(); ) {
            String path = paths.next();
            document(path).set(value(documents.getJSONObject(path)));
        }
        idle();
    }

    public static DocumentReference document(String path) {
        String[] parts = path.split("/");
        DocumentReference reference = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            reference = reference.collection(parts[i]).document(parts[i + 1]);
        }
        return reference;
    }

    /** JSON to maps and lists; "yyyy-MM-ddTHH:mm:ss" strings become dates. */
    @SuppressWarnings("unchecked")
    private static <T> T value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return (T) map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(value(((JSONArray) json).get(i)));
            return (T) list;
        }
        if (json instanceof String && ((String) json).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")) {
            return (T) new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse((String) json);
        }
        return (T) json;
    }

    /**
     * Drops the session object, as a new start of the app does: the next use creates it again from
     * the saved settings. Tests that change the language call it, so that no later start applies it.
     */
    public static void newAppConfig() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs the seeded guard in through the Auth stand-in. */
    public static void signInGuard() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(GUARD_EMAIL, GUARD_PASSWORD);
        idle();
    }

    /**
     * Signs the guard in and starts the launcher, as the app starts: its onStart attaches the
     * session, which fills AppConfig and SessionManager from the seeded profile and real estate.
     */
    public static Main2Activity startSession() {
        signInGuard();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return main;
    }

    /**
     * A finished pull-down: the spinner shows and the layout's refresh listener is called (the
     * pull's animation, which calls it on a device, never ends in Robolectric).
     */
    public static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Runs everything posted to the main looper, including what that posts in turn. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the visible TextViews under a view, in layout order, for assertions and printing. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
