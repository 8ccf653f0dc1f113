/*
 * Maps objects of one entity type to the SQLite table named after that type's simple class name,
 * pairing public fields with columns of the same name by reflection. The entity class is read from
 * the generic superclass, so it must be created as a subclass with a concrete type argument, such
 * as new DbUtil<Organization>(ctx){}. A plain new DbUtil<Organization>(ctx) fails the
 * ParameterizedType cast. Each instance opens its own writable database through DbHelper. Writes
 * store every field as text, and reads go through readRow.
 */
package com.drameren.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DbUtil<T> {
    private SQLiteDatabase db;
    private Class<T> type;

    public DbUtil(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        db = dbHelper.getWritableDatabase();
        // 实体类型取自子类声明的泛型参数
        Type type = getClass().getGenericSuperclass();
        this.type = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    public void Insert(T model) {
        ContentValues values = new ContentValues();
        // getFields also returns inherited public fields. Each value goes in through toString, so
        // an _Id of 5 is put as "5", and the integer primary key column stores it as the integer
        // 5.
        Field[] fields = model.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Object obj = fields[i].get(model);
                values.put(fields[i].getName(), obj.toString());
            } catch (Exception ex) {
                values.put(fields[i].getName(), "");
            }
        }
        // The table name comes from the model's runtime class, while Exists, Update, Delete and
        // GetModel use the declared type, so the two differ when the model is a subclass instance.
        db.insert(model.getClass().getSimpleName(), null, values);
    }

    public boolean Exists(int _Id) {
        // SQLite column names are case-insensitive, so "_id" matches the _Id column.
        Cursor cursor = db.query(type.getSimpleName(), new String[]{
                "_id"}, "_id = ?", new String[]{String.valueOf(_Id)}, null,
                null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public void Update(T model) {
        try {
            ContentValues values = new ContentValues();
            Field[] fields = model.getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                // As in Insert, a null field is stored as "".
                Object obj = fields[i].get(model);
                values.put(fields[i].getName(), obj == null ? "" : obj.toString());
            }
            // The key is read from T's public _Id field by reflection. Without that field,
            // getField throws NoSuchFieldException, which is wrapped below.
            db.update(type.getSimpleName(), values, "_id = ?", new String[]{type
                    .getField("_Id").get(model).toString()});
        } catch (Exception e) {
            // A failed update reaches the caller.
            throw new RuntimeException(e);
        }
    }

    public void Delete(int _Id) {
        db.delete(type.getSimpleName(), "_id = ?", new String[]{String
                .valueOf(_Id)});
    }

    public List<T> GetList(String sql, String[] bindArgs) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, bindArgs);
            while (cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor on T.
                T obj = type.newInstance();
                // A column with no field of T fails the whole list.
                readRow(cursor, obj);
                list.add(obj);
            }
        } catch (Exception e) {
            // Null when the query or a row fails, as in GetModel, never a partial list.
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public T GetModel(int _Id) {
        T obj = null;
        Cursor cursor = null;
        try {
            obj = type.newInstance();
            cursor = db.rawQuery("select * from " + type.getSimpleName()
                    + " where _id = ?", new String[]{String.valueOf(_Id)});

            // With no matching row this loop never runs, so GetModel returns the fresh
            // default-valued instance rather than null.
            while (cursor.moveToNext()) {
                readRow(cursor, obj);
            }
        } catch (Exception e) {
            obj = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return obj;
    }

    /**
     * Copies the cursor's current row into the public fields named like its columns: an int field
     * (the _Id) takes the column's integer, the others its text.
     */
    private void readRow(Cursor cursor, T obj) throws Exception {
        for (int i = 0; i < cursor.getColumnNames().length; i++) {
            String field = cursor.getColumnNames()[i];
            // getField throws NoSuchFieldException for any column without a matching public field,
            // for example an extra column picked up by select *.
            Field target = type.getField(field);
            if (target.getType() == int.class) {
                // Only int fields get an integer read, and every other field is set with a String.
                target.setInt(obj, cursor.getInt(cursor.getColumnIndex(field)));
            } else {
                // A zero-size buffer is enough because copyStringToBuffer gives it a larger array
                // when needed, and sizeCopied tells how many chars are valid.
                CharArrayBuffer buffer = new CharArrayBuffer(0);

                cursor.copyStringToBuffer(
                        cursor.getColumnIndex(field), buffer);

                target.set(obj, new String(buffer.data, 0, buffer.sizeCopied));
            }
        }
    }
}
