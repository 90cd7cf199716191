// Stand-in for the Bmob cloud behind the SDK: the tables as JSON in one file under the app's files folder
// (files/bmob/tables.json), started from the shipped seed.json the first time and written after each change.
// A table is named after the bean's class (_User for users) and a column after the field. Beans are read and
// written by reflection over their whole class hierarchy; a BmobObject field is a pointer kept as the target's
// objectId, a BmobFile is kept as {"url": ...}. Work runs in the calling thread under one lock; every callback
// is posted to the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public final class BmobStore {
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static Context context;
    private static File dir;
    private static JsonObject tables;
    private static int smsId;

    private BmobStore() {
    }

    /**
     * Reads the tables from a file on the device, or from the bundled seed.json the first time,
     * where the Bmob SDK keeps its data on the Bmob cloud.
     */
    static void init(Context ctx) {
        synchronized (LOCK) {
            context = ctx.getApplicationContext();
            dir = new File(context.getFilesDir(), "bmob");
            File file = new File(dir, "tables.json");
            boolean seed = !file.exists();
            try (Reader in = new InputStreamReader(seed ? BmobStore.class.getResourceAsStream("seed.json")
                    : new FileInputStream(file), StandardCharsets.UTF_8)) {
                tables = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the Bmob store", e);
            }
            if (seed) {
                write();
            }
            smsCodes.clear();
        }
    }

    /** The store's folder; uploaded files go under it. */
    public static File folder() {
        return dir;
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static void save(BmobObject object, SaveListener<String> listener) {
        final String id;
        synchronized (LOCK) {
            String table = table(object.getClass());
            JsonObject row = toRow(object);
            // The objectId is made here as 10 random hex digits, redrawn until it is unused in the
            // table, where Bmob assigns objectIds on its server.
            id = newId(table);
            // Times come from the device clock in its default time zone, not from the Bmob server.
            String now = now();
            row.addProperty("objectId", id);
            row.addProperty("createdAt", now);
            row.addProperty("updatedAt", now);
            rows(table).add(row);
            write();
            object.setObjectId(id);
            object.setCreatedAt(now);
            object.setUpdatedAt(now);
        }
        post(() -> listener.done(id, null));
    }

    static void update(BmobObject object, String objectId, UpdateListener listener) {
        BmobException error = null;
        synchronized (LOCK) {
            JsonObject row = row(table(object.getClass()), objectId);
            if (row == null) {
                error = notFound(objectId);
            } else {
                JsonObject changes = toRow(object);
                changes.remove("objectId");
                changes.remove("createdAt");
                for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                    row.add(change.getKey(), change.getValue());
                }
                String now = now();
                row.addProperty("updatedAt", now);
                object.setUpdatedAt(now);
                write();
            }
        }
        final BmobException e = error;
        post(() -> listener.done(e));
    }

    static void delete(BmobObject object, UpdateListener listener) {
        BmobException error = null;
        synchronized (LOCK) {
            String table = table(object.getClass());
            JsonObject row = row(table, object.getObjectId());
            if (row == null) {
                error = notFound(object.getObjectId());
            } else {
                rows(table).remove(row);
                write();
            }
        }
        final BmobException e = error;
        post(() -> listener.done(e));
    }

    @SuppressWarnings("unchecked")
    static <T> void get(BmobQuery<T> query, String objectId, QueryListener<T> listener) {
        Class<?> type = resultClass(listener, QueryListener.class);
        Object result = null;
        BmobException error = null;
        synchronized (LOCK) {
            JsonObject row = row(table(type), objectId);
            if (row == null) {
                error = notFound(objectId);
            } else {
                result = fromRow(row, type, paths(query.include));
            }
        }
        final T r = (T) result;
        final BmobException e = error;
        post(() -> listener.done(r, e));
    }

    @SuppressWarnings("unchecked")
    static <T> void find(BmobQuery<T> query, FindListener<T> listener) {
        Class<?> type = resultClass(listener, FindListener.class);
        final List<T> result = new ArrayList<>();
        synchronized (LOCK) {
            JsonArray rows = rows(table(type));
            List<Integer> hits = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (matches(rows.get(i).getAsJsonObject(), query.where)) {
                    hits.add(i);
                }
            }
            if (query.order != null) {
                hits.sort(order(rows, query.order));
            }
            if (query.limit > 0 && hits.size() > query.limit) {
                hits = hits.subList(0, query.limit);
            }
            List<String> include = paths(query.include);
            for (int i : hits) {
                result.add((T) fromRow(rows.get(i).getAsJsonObject(), type, include));
            }
        }
        post(() -> listener.done(result, null));
    }

    @SuppressWarnings("unchecked")
    static <T> void login(String account, String password, LogInListener<T> listener) {
        Class<?> type = resultClass(listener, LogInListener.class);
        Object user = null;
        synchronized (LOCK) {
            for (JsonElement element : rows("_User")) {
                JsonObject row = element.getAsJsonObject();
                // The password is compared as plain text against the local table, and the
                // signed-in user is remembered only as an objectId in the bmob_user preferences,
                // where the real SDK checks credentials on the Bmob server.
                if ((is(row, "username", account) || is(row, "mobilePhoneNumber", account)) && is(row, "password", password)) {
                    prefs().edit().putString("objectId", row.get("objectId").getAsString()).commit();
                    user = fromRow(row, type, Collections.emptyList());
                    break;
                }
            }
        }
        final T u = (T) user;
        final BmobException e = u == null ? new BmobException(101, "username or password incorrect.") : null;
        post(() -> listener.done(u, e));
    }

    static <T> T currentUser(Class<T> type) {
        synchronized (LOCK) {
            JsonObject row = currentRow();
            return row == null ? null : fromRow(row, type, Collections.emptyList());
        }
    }

    static Object currentUserValue(String key) {
        synchronized (LOCK) {
            JsonObject row = currentRow();
            JsonElement value = row == null ? null : row.get(key);
            return value == null || value.isJsonNull() ? null : GSON.fromJson(value, Object.class);
        }
    }

    static void requestCode(String phone, QueryListener<Integer> listener) {
        final int id;
        synchronized (LOCK) {
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            // Codes live only in this in-memory map, so init or a restart of the process loses
            // them, where Bmob keeps them on its server and texts them to the phone.
            smsCodes.put(phone, code);
            id = ++smsId;
            Log.i("BmobSMS", "SMS code for " + phone + ": " + code);
        }
        post(() -> listener.done(id, null));
    }

    static void resetPassword(String code, String password, UpdateListener listener) {
        BmobException error = null;
        synchronized (LOCK) {
            String phone = null;
            for (Map.Entry<String, String> sent : smsCodes.entrySet()) {
                if (sent.getValue().equals(code)) {
                    phone = sent.getKey();
                }
            }
            JsonObject user = null;
            for (JsonElement element : rows("_User")) {
                if (phone != null && is(element.getAsJsonObject(), "mobilePhoneNumber", phone)) {
                    user = element.getAsJsonObject();
                }
            }
            if (user == null) {
                error = new BmobException(207, "code error.");
            } else {
                smsCodes.remove(phone);
                user.addProperty("password", password);
                user.addProperty("updatedAt", now());
                write();
            }
        }
        final BmobException e = error;
        post(() -> listener.done(e));
    }

    // ---- the tables ----

    static String table(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    private static JsonArray rows(String table) {
        if (tables == null) {
            throw new IllegalStateException("Bmob.initialize was not called");
        }
        JsonArray rows = tables.getAsJsonArray(table);
        if (rows == null) {
            rows = new JsonArray();
            tables.add(table, rows);
        }
        return rows;
    }

    private static JsonObject row(String table, String objectId) {
        for (JsonElement element : rows(table)) {
            if (is(element.getAsJsonObject(), "objectId", objectId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean is(JsonObject row, String column, String value) {
        JsonElement e = row.get(column);
        return e != null && e.isJsonPrimitive() && e.getAsString().equals(value);
    }

    private static void write() {
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "tables.json")), StandardCharsets.UTF_8)) {
            GSON.toJson(tables, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the Bmob store", e);
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
    }

    private static JsonObject currentRow() {
        return row("_User", prefs().getString("objectId", null));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String newId(String table) {
        String id;
        do {
            id = String.format("%010x", RANDOM.nextLong() & 0xffffffffffL);
        } while (row(table, id) != null);
        return id;
    }

    private static BmobException notFound(String objectId) {
        return new BmobException(101, "object not found for " + objectId + ".");
    }

    // ---- queries ----

    private static boolean matches(JsonObject row, List<Object[]> where) {
        for (Object[] condition : where) {
            JsonElement have = row.get((String) condition[1]);
            if (have == null) {
                have = JsonNull.INSTANCE;
            }
            Object value = condition[2];
            JsonElement want;
            if (value instanceof BmobObject) {
                String id = ((BmobObject) value).getObjectId();
                want = id == null ? JsonNull.INSTANCE : new JsonPrimitive(id);
            } else {
                want = GSON.toJsonTree(value);
            }
            boolean ok = "=".equals(condition[0]) ? have.equals(want)
                    : have.isJsonPrimitive() && want.isJsonPrimitive() && compare(have, want) <= 0;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Missing values first, numbers as numbers, everything else as strings. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull();
        boolean noB = b == null || b.isJsonNull();
        if (noA || noB) {
            return noA == noB ? 0 : noA ? -1 : 1;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString()).compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }

    private static Comparator<Integer> order(JsonArray rows, String order) {
        Comparator<Integer> result = (x, y) -> 0;
        for (String part : order.split(",")) {
            String key = part.trim();
            if (key.isEmpty()) {
                continue;
            }
            boolean descending = key.startsWith("-");
            String column = descending ? key.substring(1) : key;
            Comparator<Integer> byColumn = (x, y) -> {
                int r = compare(rows.get(x).getAsJsonObject().get(column), rows.get(y).getAsJsonObject().get(column));
                // createdAt holds whole seconds: rows made in the same second keep the order they were made in.
                return r != 0 || !column.equals("createdAt") ? r : Integer.compare(x, y);
            };
            result = result.thenComparing(descending ? byColumn.reversed() : byColumn);
        }
        return result;
    }

    private static List<String> paths(String include) {
        List<String> paths = new ArrayList<>();
        if (include != null) {
            for (String path : include.split(",")) {
                if (!path.trim().isEmpty()) {
                    paths.add(path.trim());
                }
            }
        }
        return paths;
    }

    /** null when column is not included, else the paths below it ("post.author" gives "author" for post). */
    private static List<String> included(List<String> include, String column) {
        List<String> below = null;
        for (String path : include) {
            if (path.equals(column) || path.startsWith(column + ".")) {
                if (below == null) {
                    below = new ArrayList<>();
                }
                if (path.length() > column.length()) {
                    below.add(path.substring(column.length() + 1));
                }
            }
        }
        return below;
    }

    // ---- beans <-> rows ----

    /** The class a listener reads its result as: its type argument, e.g. Charts in new FindListener<Charts>(){...}. */
    private static Class<?> resultClass(Object listener, Class<?> listenerType) {
        for (Class<?> k = listener.getClass(); k != null; k = k.getSuperclass()) {
            Type t = k.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == listenerType) {
                Type argument = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
            }
        }
        throw new IllegalArgumentException(listener.getClass() + " does not name its result class as the type argument of "
                + listenerType.getSimpleName());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** The non-null fields of a bean; a primitive field is always there. */
    private static JsonObject toRow(Object bean) {
        JsonObject row = new JsonObject();
        for (Field f : fields(bean.getClass())) {
            Object value = get(f, bean);
            if (value instanceof BmobObject) {
                String id = ((BmobObject) value).getObjectId();
                if (id != null) {
                    row.addProperty(f.getName(), id);
                }
            } else if (value instanceof BmobFile) {
                JsonObject file = new JsonObject();
                file.addProperty("url", ((BmobFile) value).getUrl());
                row.add(f.getName(), file);
            } else if (value != null) {
                row.add(f.getName(), GSON.toJsonTree(value, f.getGenericType()));
            }
        }
        return row;
    }

    /** A bean of the given class from a row; a user's password is not handed out, as the cloud does not. */
    private static <T> T fromRow(JsonObject row, Class<T> type, List<String> include) {
        T bean = create(type);
        boolean user = BmobUser.class.isAssignableFrom(type);
        for (Field f : fields(type)) {
            JsonElement e = row.get(f.getName());
            if (e == null || e.isJsonNull() || (user && f.getName().equals("password"))) {
                continue;
            }
            Class<?> fieldType = f.getType();
            Object value;
            if (BmobObject.class.isAssignableFrom(fieldType)) {
                List<String> below = included(include, f.getName());
                JsonObject target = below == null ? null : row(table(fieldType), e.getAsString());
                if (target != null) {
                    value = fromRow(target, fieldType, below);
                } else {
                    BmobObject pointer = (BmobObject) create(fieldType);
                    pointer.setObjectId(e.getAsString());
                    value = pointer;
                }
            } else if (fieldType == BmobFile.class) {
                BmobFile file = new BmobFile(null);
                JsonElement url = e.getAsJsonObject().get("url");
                set(declaredField(BmobFile.class, "url"), file, url == null || url.isJsonNull() ? null : url.getAsString());
                value = file;
            } else {
                value = GSON.fromJson(e, f.getGenericType());
            }
            set(f, bean, value);
        }
        return bean;
    }

    private static <T> T create(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    private static Field declaredField(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object bean, Object value) {
        try {
            f.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
