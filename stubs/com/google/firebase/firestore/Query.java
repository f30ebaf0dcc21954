// Part of the in-memory Firestore replacement (firebase-firestore is not served): filters, order,
// limit and cursors over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    // a filter, or an orderBy with op "asc" or "desc"
    private static final class Term {
        final String field;
        final String op;
        final Object value;

        Term(String field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Term> filters;
    private final List<Term> orders;
    private long limit = -1;
    private DocumentSnapshot startAfter;
    private DocumentSnapshot endBefore;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
        this.filters = new ArrayList<>();
        this.orders = new ArrayList<>();
    }

    private Query(Query q) {
        this.firestore = q.firestore;
        this.path = q.path;
        this.filters = new ArrayList<>(q.filters);
        this.orders = new ArrayList<>(q.orders);
        this.limit = q.limit;
        this.startAfter = q.startAfter;
        this.endBefore = q.endBefore;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath.name, "==", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    /**
     * An empty list is accepted here and matches no document, where Firestore throws for an empty
     * in list.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, "in", values);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    private Query where(String field, String op, Object value) {
        Query q = new Query(this);
        q.filters.add(new Term(field, op, Mapper.toStored(value)));
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = new Query(this);
        q.orders.add(new Term(field, direction == Direction.DESCENDING ? "desc" : "asc", null));
        return q;
    }

    /**
     * Any value is kept here: 0 gives an empty result and a negative value means no limit, where
     * Firestore throws for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = new Query(this);
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = new Query(this);
        q.startAfter = snapshot;
        return q;
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        Query q = new Query(this);
        q.endBefore = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        if (source == Source.SERVER && !firestore.online()) return FirebaseFirestore.answer(null, FirebaseFirestore.unavailable());
        return FirebaseFirestore.answer(new QuerySnapshot(run()), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    List<DocumentSnapshot> run() {
        List<Term> order = orders;
        for (Term f : filters) {
            // as in Firestore, a range filter without orderBy orders by its field
            if (order.isEmpty() && (f.op.equals(">=") || f.op.equals("<="))) {
                order = Collections.singletonList(new Term(f.field, "asc", null));
            }
        }
        List<Term> by = order;
        Comparator<DocumentSnapshot> comparator = (a, b) -> {
            boolean descending = false;
            for (Term o : by) {
                descending = o.op.equals("desc");
                int c = compare(orNull(a.value(o.field)), orNull(b.value(o.field)));
                if (c != 0) return descending ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return descending ? -c : c;
        };
        List<DocumentSnapshot> docs = firestore.readAll(path);
        docs.removeIf(d -> !matches(d) || by.stream().anyMatch(o -> d.value(o.field) == DocumentSnapshot.MISSING));
        docs.sort(comparator);
        if (startAfter != null) docs.removeIf(d -> comparator.compare(d, startAfter) <= 0);
        if (endBefore != null) docs.removeIf(d -> comparator.compare(d, endBefore) >= 0);
        return limit >= 0 && docs.size() > limit ? new ArrayList<>(docs.subList(0, (int) limit)) : docs;
    }

    private boolean matches(DocumentSnapshot d) {
        for (Term f : filters) {
            Object v = d.value(f.field);
            if (v == DocumentSnapshot.MISSING) return false;
            boolean ok;
            switch (f.op) {
                case "==": ok = compare(v, f.value) == 0; break;
                case ">=": ok = rank(v) == rank(f.value) && compare(v, f.value) >= 0; break;
                case "<=": ok = rank(v) == rank(f.value) && compare(v, f.value) <= 0; break;
                case "array-contains": ok = v instanceof List && contains((List<?>) v, f.value); break;
                default: ok = contains((List<?>) f.value, v); break; // "in"
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean contains(List<?> list, Object value) {
        for (Object e : list) if (compare(e, value) == 0) return true;
        return false;
    }

    private static Object orNull(Object v) {
        return v == DocumentSnapshot.MISSING ? null : v;
    }

    // Firestore's order of types: null, booleans, numbers, dates, strings, lists, maps
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null) return r;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < x.size() && i < y.size(); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        // Maps, and any other value ranked 6, are ordered by their toString text when not equal,
        // unlike Firestore, which compares maps key by key.
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }
}
