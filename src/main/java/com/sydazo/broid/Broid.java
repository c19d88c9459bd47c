/*
 * Gives out storage and HTTP objects for annotated classes. onCreate must run first: it stores the
 * application and a helper for one shared SQLite file, and every later getter reads those static
 * fields. Before building anything, each getter checks the class's annotation through
 * annotation(), so a class without that annotation fails at once with DaoException.
 */
package com.sydazo.broid;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydazo.broid.annotation.HttpRequestEntry;
import com.sydazo.broid.annotation.Preferences;
import com.sydazo.broid.annotation.Table;
import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;
import com.sydazo.broid.storage.DaoException;
import com.sydazo.broid.storage.PreferencesDao;
import com.sydazo.broid.storage.SQLiteDao;

import java.lang.annotation.Annotation;

/**
 * The library's entry: preferences and SQLite tables of annotated classes, and HTTP requests.
 */
public class Broid {

	private static Application sApplication;
	private static SQLiteOpenHelper sDatabase;

	public static void onCreate(Application application) {
		sApplication = application;
		// Version 1 with empty onCreate and onUpgrade, so the helper creates no tables; each
		// SQLiteDao issues its own CREATE TABLE IF NOT EXISTS.
		sDatabase = new SQLiteOpenHelper(application, "broid.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static <T> PreferencesDao<T> getPreferencesDao(Class<T> cls) {
		annotation(cls, Preferences.class);
		// The preferences file is named after the class's full name, so each @Preferences class
		// keeps its own file.
		return new PreferencesDao<T>(sApplication.getSharedPreferences(cls.getName(), Context.MODE_PRIVATE), cls);
	}

	public static <T> SQLiteDao<T> getSQLiteDao(Class<T> cls) {
		annotation(cls, Table.class);
		return new SQLiteDao<T>(sDatabase.getWritableDatabase(), cls);
	}

	/** Sends the entry off the main thread; the callback runs on the main thread. */
	public static <E, V> Http<E> http(E entry, HttpCallback<V> callback) {
		// The annotation is checked on the calling thread, so a missing @HttpRequestEntry throws
		// here instead of reaching the callback.
		Http<E> http = new Http<E>(entry, annotation(entry.getClass(), HttpRequestEntry.class), callback);
		new Thread(http).start();
		return http;
	}

	private static <A extends Annotation> A annotation(Class<?> cls, Class<A> type) {
		A annotation = cls.getAnnotation(type);
		if (annotation == null) {
			throw new DaoException(cls.getName() + " is not annotated with @" + type.getSimpleName());
		}
		return annotation;
	}
}
