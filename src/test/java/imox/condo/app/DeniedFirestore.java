/*
 * Robolectric shadows that replace Query.get, Query.addSnapshotListener and DocumentReference.get,
 * so a test can make those reads fail with a PERMISSION_DENIED exception. While a flag is false,
 * the call goes through a reflector interface marked @Direct to the real Firestore method. The
 * flags are static, so they apply to every Query or DocumentReference and stay set across tests
 * until seed() clears them.
 */
package imox.condo.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadows that let a test make Firestore's reads fail, as a denied backend does. A test class
 * names them in @Config with instrumentedPackages = "com.google.firebase.firestore"; seed() clears
 * the flags.
 */
public final class DeniedFirestore {

    /**
     * One shared instance, so every failed read reports the same object with the PERMISSION_DENIED
     * code.
     */
    public static final FirebaseFirestoreException DENIED = new FirebaseFirestoreException(
            "Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED);

    private DeniedFirestore() {
    }

    /** While fail is set, queries' reads fail; while failListeners is set, their snapshot listeners. */
    @Implements(Query.class)
    public static class ShadowQuery {
        /**
         * Static, so one assignment makes every query fail, and it holds until something sets it
         * back.
         */
        public static boolean fail;
        public static boolean failListeners;
        @RealObject
        Query query;

        @Implementation
        public Task<QuerySnapshot> get(Source source) {
            // Tasks.forException returns a task that has already failed, so no backend work runs.
            // The @Direct reflector calls the real method and bypasses this shadow, which would
            // otherwise call itself again.
            return fail ? Tasks.forException(DENIED) : reflector(Reads.class, query).get(source);
        }

        @Implementation
        public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
            if (!failListeners) return reflector(Reads.class, query).addSnapshotListener(listener);
            // The error is posted to the main looper rather than delivered inline, so the caller
            // gets its registration first, as with a real listener. The test must idle the main
            // looper before the listener sees the null snapshot and DENIED.
            new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(null, DENIED));
            // No real listener was attached, so removing this registration has nothing to undo.
            return () -> { };
        }
    }

    /** While fail is set, reads of single documents fail. */
    @Implements(DocumentReference.class)
    public static class ShadowDocument {
        public static boolean fail;
        @RealObject
        DocumentReference document;

        @Implementation
        public Task<DocumentSnapshot> get() {
            // Same pattern as Query.get: an already failed task while fail is set, otherwise the
            // real method through the reflector.
            return fail ? Tasks.forException(DENIED) : reflector(DocumentReads.class, document).get();
        }
    }

    @ForType(Query.class)
    interface Reads {
        @Direct
        Task<QuerySnapshot> get(Source source);

        @Direct
        ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener);
    }

    @ForType(DocumentReference.class)
    interface DocumentReads {
        @Direct
        Task<DocumentSnapshot> get();
    }
}
