// Stand-in for LitePal: one SQLite database with a table per model class, and where(...).find(...) queries.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {

    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** The model's own non-static fields of the types a column holds. */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field f : model.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && columnType(f.getType()) != null) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The database, with the model's table created when missing. */
    public static SQLiteDatabase database(Class<?> model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(model.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(model)) {
            sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return null;
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> model) {
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(model);
            try (Cursor c = database(model).query(model.getSimpleName(), null, conditions[0],
                    Arrays.copyOfRange(conditions, 1, conditions.length), null, null, "id")) {
                while (c.moveToNext()) {
                    T row = model.getDeclaredConstructor().newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndexOrThrow(f.getName());
                        Class<?> t = f.getType();
                        if (c.isNull(i)) continue;
                        if (t == String.class) f.set(row, c.getString(i));
                        else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                        else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                        else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                        else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
                        else f.set(row, c.getDouble(i));
                    }
                    result.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return result;
        }
    }
}
