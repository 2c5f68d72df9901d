// Stand-in for LitePal's LitePalSupport: save() inserts the model's fields as a new row.
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.List;

public class LitePalSupport {

    /**
     * Each call inserts a new row here; LitePal's save() updates an already saved object's row.
     */
    public boolean save() {
        List<Field> fields = LitePal.columns(getClass());
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                names.append(i == 0 ? "" : ", ").append(fields.get(i).getName());
                marks.append(i == 0 ? "?" : ", ?");
                values[i] = fields.get(i).get(this);
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        LitePal.database(getClass()).execSQL("INSERT INTO " + getClass().getSimpleName()
                + " (" + names + ") VALUES (" + marks + ")", values);
        return true;
    }
}
