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
        // Name and version are fixed and onCreate and onUpgrade are empty in this stub; LitePal
        // itself reads the name, version and model list from litepal.xml.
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

    /** The model's own non-static String fields (the models hold only text). */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field f : model.getDeclaredFields()) {
            // Only String fields become TEXT columns here; LitePal also maps numbers, booleans and
            // dates.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && f.getType() == String.class) {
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
            sql.append(", ").append(f.getName()).append(" TEXT");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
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
                        f.set(row, c.getString(c.getColumnIndexOrThrow(f.getName())));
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
