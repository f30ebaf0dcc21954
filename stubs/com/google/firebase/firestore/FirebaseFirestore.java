// In-memory replacement for Cloud Firestore, used because firebase-firestore is not served by any
// registry here. It keeps the documents of the current Application in memory (a new Application,
// as in each Robolectric test, starts with an empty database), applies each write at once and
// answers with real play-services Tasks completed on the main thread, re-delivers snapshot
// listeners whose result a write changes, and fails writes and Source.SERVER reads with
// UNAVAILABLE while the device has no network. Callers seed data with collection(..).document(..).set(map).
package com.google.firebase.firestore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Context app;
    // collection path -> document id -> stored data; guarded by this
    private final Map<String, TreeMap<String, Map<String, Object>>> store = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseFirestore(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseFirestore(app);
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // Online as the app checks it: the active network has a Wi-Fi, cellular or Ethernet transport.
    // Without any ConnectivityManager (no Application) the device counts as online.
    boolean online() {
        ConnectivityManager cm = app == null ? null : (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true;
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    static FirebaseFirestoreException unavailable() {
        return new FirebaseFirestoreException("The device is offline.", FirebaseFirestoreException.Code.UNAVAILABLE);
    }

    static <T> Task<T> answer(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized DocumentSnapshot read(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = store.get(collection);
        Map<String, Object> data = docs == null ? null : docs.get(id);
        return new DocumentSnapshot(id, data == null ? null : Mapper.toMap(data));
    }

    synchronized List<DocumentSnapshot> readAll(String collection) {
        List<DocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, Map<String, Object>> docs = store.get(collection);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                result.add(new DocumentSnapshot(e.getKey(), Mapper.toMap(e.getValue())));
            }
        }
        return result;
    }

    // Applies change to the stored data (null when missing) and re-runs the listeners.
    Task<Void> write(String collection, String id, boolean mustExist, UnaryOperator<Map<String, Object>> change) {
        if (!online()) return answer(null, unavailable());
        synchronized (this) {
            TreeMap<String, Map<String, Object>> docs = store.computeIfAbsent(collection, k -> new TreeMap<>());
            if (mustExist && !docs.containsKey(id)) {
                return answer(null, new FirebaseFirestoreException("No document to update: " + collection + "/" + id,
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            docs.put(id, change.apply(docs.get(id)));
            for (Listener l : listeners) l.refresh();
        }
        return answer(null, null);
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Listener l = new Listener(query, listener);
        listeners.add(l);
        l.refresh();
        return l;
    }

    private final class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> target;
        List<DocumentSnapshot> last;
        volatile boolean removed;

        Listener(Query query, EventListener<QuerySnapshot> target) {
            this.query = query;
            this.target = target;
        }

        void refresh() {
            List<DocumentSnapshot> now = query.run();
            if (DocumentSnapshot.same(last, now)) return;
            last = now;
            post(() -> {
                if (!removed) target.onEvent(new QuerySnapshot(now), null);
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                listeners.remove(this);
            }
        }
    }
}
