// Stand-in for the Firebase realtime database, which is not served from Maven Central: the one
// process-wide in-memory tree behind every FirebaseDatabase reference.
package com.google.firebase.database;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node is null (nothing stored), a leaf (String, Long, Double or Boolean) or a TreeMap of
 * child nodes that is never empty. Keys are ordered as the real database orders them: keys that
 * are 32-bit integers first, by number, then all other keys as strings.
 */
final class DataTree {

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer na = asInteger(a);
        Integer nb = asInteger(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (na != null) {
            return -1;
        }
        if (nb != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private static Object root;

    private DataTree() {
    }

    static synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    static synchronized void set(String[] path, Object value) {
        root = setAt(root, path, 0, convert(value));
    }

    /** Returns the node after the change; null when it became empty. */
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            // Nothing stored below a leaf or a missing node, so there is nothing to delete.
            return node;
        }
        TreeMap<String, Object> children = node instanceof Map
                ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        String key = path[index];
        Object child = setAt(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Turns a value given to setValue into a node. */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 0x1p63) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be Strings: " + entry.getKey());
                }
                String key = (String) entry.getKey();
                checkKey(key);
                Object child = convert(entry.getValue());
                if (child != null) {
                    children.put(key, child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    /** A deep copy, so that later writes do not change what a snapshot holds. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    static void checkKey(String key) {
        for (char c : ".#$[]/".toCharArray()) {
            if (key.indexOf(c) >= 0) {
                throw new IllegalArgumentException("Invalid key: " + key);
            }
        }
    }

    private static Integer asInteger(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }
}
