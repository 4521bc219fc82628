/*
 * Stand-in for Firebase Realtime Database, a server that cannot be had here: one JSON tree kept in
 * memory for the whole process. Children are ordered by key as Firebase orders them, and every
 * listener event is posted to the main looper, never delivered inside the call that registers the
 * listener or changes the data.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws if no default app was initialised.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the value at path: a TreeMap for a node, the stored value for a leaf, null if absent. */
    Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return toTree(node);
    }

    /** Replaces each named child of path by its value (null removes it), then tells the listeners. */
    void update(String path, Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            write(path + "/" + child.getKey(), toTree(child.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = read(registration.reference.path);
            if (!Objects.equals(now, registration.last)) {
                post(registration, registration.last, now);
                registration.last = now;
            }
        }
    }

    void addListener(DatabaseReference reference, ValueEventListener valueListener, ChildEventListener childListener,
                     boolean once) {
        Registration registration = new Registration(reference, valueListener, childListener, once);
        registration.last = read(reference.path);
        if (!once) registrations.add(registration);
        post(registration, null, registration.last);
    }

    /** Removes every registration of a value or child listener. */
    void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener == listener || registration.childListener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private void post(final Registration registration, final Object before, final Object after) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!registration.once && !registrations.contains(registration)) return;
                if (registration.valueListener != null) {
                    registration.valueListener.onDataChange(new DataSnapshot(registration.reference.getKey(), after));
                } else {
                    deliverChildEvents(registration.childListener, before, after);
                }
            }
        });
    }

    private static void deliverChildEvents(ChildEventListener listener, Object before, Object after) {
        DataSnapshot old = new DataSnapshot(null, before), now = new DataSnapshot(null, after);
        String previous = null;
        for (DataSnapshot child : now.getChildren()) {
            Object was = old.child(child.key).value;
            if (was == null) {
                listener.onChildAdded(child, previous);
            } else if (!was.equals(child.value)) {
                listener.onChildChanged(child, previous);
            }
            previous = child.key;
        }
        for (DataSnapshot child : old.getChildren()) {
            if (!now.hasChild(child.key)) listener.onChildRemoved(child);
        }
    }

    @SuppressWarnings("unchecked")
    private void write(String path, Object value) {
        List<String> keys = segments(path);
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(key, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        parents.add(node);
        // Firebase keeps no empty nodes: removing the last child removes its parent too.
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (value == null) parents.get(i).remove(keys.get(i));
            else parents.get(i).put(keys.get(i), value);
            if (i == 0 || !parents.get(i).isEmpty()) break;
            value = null;
        }
    }

    /** A copy of value in which every map is a TreeMap in key order, without null or empty children. */
    private static Object toTree(Object value) {
        // Leaves are kept as given, unlike Firebase, which turns numbers into Long or Double and
        // objects into maps.
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            Object converted = toTree(child.getValue());
            if (converted != null) tree.put(String.valueOf(child.getKey()), converted);
        }
        return tree.isEmpty() ? null : tree;
    }

    private static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    private static Integer asInteger(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Registration {
        final DatabaseReference reference;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        Object last;

        Registration(DatabaseReference reference, ValueEventListener valueListener, ChildEventListener childListener,
                     boolean once) {
            this.reference = reference;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }
}
