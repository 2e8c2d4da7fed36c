// Stand-in for Firebase Realtime Database's Query (not served by any reachable registry): runs the
// query over the JSON tree with the Realtime Database's ordering and calls listeners back on the
// main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each builder call returns a changed copy, so a query can be reused. A listener's data is read
 * from the file at once on the calling thread and then posted to the main thread. run walks the
 * path, sorts the children by the chosen value with ties broken by key, and keeps those inside the
 * bounds, up to the limit.
 */
public class Query {
    final List<String> path;
    // Child whose value orders the children; null orders them by key.
    private String orderChild;
    // Bounds of that order, each a value and a key for ties; a null key admits every tie.
    private JsonPrimitive startValue;
    private String startKey;
    private JsonPrimitive endValue;
    private String endKey;
    private int limit = Integer.MAX_VALUE;
    // Listeners added with addValueEventListener and not removed since.
    private static final Set<ValueEventListener> attached = new HashSet<>();

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderChild = orderChild;
        query.startValue = startValue;
        query.startKey = startKey;
        query.endValue = endValue;
        query.endKey = endKey;
        query.limit = limit;
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderChild = null;
        return query;
    }

    /**
     * Calling orderByKey or orderByChild a second time only replaces the first order in this stub,
     * while the Firebase SDK throws IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        Query query = copy();
        query.orderChild = child;
        return query;
    }

    public Query startAt(String value) {
        Query query = copy();
        query.startValue = new JsonPrimitive(value);
        query.startKey = null;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.startValue = new JsonPrimitive(value);
        query.startKey = null;
        return query;
    }

    public Query equalTo(String value) {
        return equalTo(value, null);
    }

    public Query equalTo(String value, String key) {
        Query query = copy();
        query.startValue = query.endValue = new JsonPrimitive(value);
        query.startKey = query.endKey = key;
        return query;
    }

    /**
     * This stub does not check the limit: zero gives an empty result and a negative number sets no
     * limit, while the Firebase SDK rejects a limit that is not positive with
     * IllegalArgumentException.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /**
     * The tree does not change while the listener is attached, so it gets the current data once,
     * unless it is removed before that.
     */
    public void addValueEventListener(ValueEventListener listener) {
        attached.add(listener);
        deliver(listener, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }

    private void deliver(final ValueEventListener listener, final boolean removable) {
        final DataSnapshot snapshot = run();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!removable || attached.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    private DataSnapshot run() {
        JsonElement node = FirebaseDatabase.readTree();
        for (String name : path) {
            node = node.isJsonObject() && node.getAsJsonObject().has(name)
                    ? node.getAsJsonObject().get(name) : JsonNull.INSTANCE;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!node.isJsonObject()) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(node.getAsJsonObject().entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int byValue = compareValues(orderValue(a), orderValue(b));
                return byValue != 0 ? byValue : compareKeys(a.getKey(), b.getKey());
            }
        });
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : children) {
            if (result.size() == limit) {
                break;
            }
            if (startValue != null && compareToBound(child, startValue, startKey) < 0) {
                continue;
            }
            if (endValue != null && compareToBound(child, endValue, endKey) > 0) {
                continue;
            }
            result.add(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, result);
    }

    private JsonElement orderValue(Map.Entry<String, JsonElement> child) {
        if (orderChild == null) {
            return keyValue(child.getKey());
        }
        JsonElement value = child.getValue();
        return value.isJsonObject() && value.getAsJsonObject().has(orderChild)
                ? value.getAsJsonObject().get(orderChild) : JsonNull.INSTANCE;
    }

    private int compareToBound(Map.Entry<String, JsonElement> child, JsonPrimitive boundValue, String boundKey) {
        // Ordered by key, a bound names a key.
        JsonElement bound = orderChild == null ? keyValue(boundValue.getAsString()) : boundValue;
        int byValue = compareValues(orderValue(child), bound);
        return byValue != 0 || boundKey == null ? byValue : compareKeys(child.getKey(), boundKey);
    }

    /**
     * Keys that are 32-bit integers come first, numerically, then the others as strings.
     */
    private static int compareKeys(String a, String b) {
        return compareValues(keyValue(a), keyValue(b));
    }

    private static JsonPrimitive keyValue(String key) {
        try {
            int number = Integer.parseInt(key);
            if (String.valueOf(number).equals(key)) {
                return new JsonPrimitive(number);
            }
        } catch (NumberFormatException e) {
            // not a number key
        }
        return new JsonPrimitive(key);
    }

    /**
     * null, then false, true, numbers ascending, strings ascending, then objects (all equal here,
     * left to the key).
     */
    private static int compareValues(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (rankA == 3) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        if (rankA == 4) {
            return a.getAsString().compareTo(b.getAsString());
        }
        return 0;
    }

    private static int rank(JsonElement value) {
        if (value.isJsonNull()) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 5;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? 2 : 1;
        }
        return primitive.isNumber() ? 3 : 4;
    }
}
