/*
 * Stores instances of a class as rows of a table named by its simple class name. The constructor
 * creates the table from the non-static public fields, and insert copies their values into a row.
 * get rebuilds objects row by row in rowid order, and clear deletes every row but keeps the table.
 */
package com.sydazo.broid.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** A table named after a @Table class, one TEXT column for each of its public String fields. */
public class SQLiteDao<T> {

	private final SQLiteDatabase mDatabase;
	private final Class<T> mClass;
	private final List<Field> mFields = new ArrayList<Field>();

	public SQLiteDao(SQLiteDatabase database, Class<T> cls) {
		mDatabase = database;
		mClass = cls;
		// For Hole with id, par and type, the loop builds CREATE TABLE IF NOT EXISTS Hole (id
		// TEXT,par TEXT,type TEXT, and setCharAt then turns the trailing comma into ')'. An
		// existing table keeps its columns.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cls.getSimpleName()).append(" (");
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				mFields.add(field);
				sql.append(field.getName()).append(" TEXT,");
			}
		}
		sql.setCharAt(sql.length() - 1, ')');
		database.execSQL(sql.toString());
	}

	/** The rows in the order they were inserted. */
	public List<T> get() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDatabase.query(mClass.getSimpleName(), null, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				T t = mClass.getDeclaredConstructor().newInstance();
				for (Field field : mFields) {
					// Every column is read as a string and matched by field name; a field with no
					// column throws IllegalArgumentException.
					field.set(t, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new DaoException(e.toString());
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insert(T t) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : mFields) {
				// Each field is cast to String, and a null field stores NULL.
				values.put(field.getName(), (String) field.get(t));
			}
		} catch (IllegalAccessException e) {
			throw new DaoException(e.toString());
		}
		mDatabase.insert(mClass.getSimpleName(), null, values);
	}

	public void clear() {
		mDatabase.delete(mClass.getSimpleName(), null, null);
	}
}
