/*
 * Maps each non-static public field of a class to a SharedPreferences key of the same name: int
 * fields as ints, every other field as a String. get builds a new instance from the stored values,
 * falling back to @PreferencesPair defaults. save writes all fields back in one commit.
 */
package com.sydazo.broid.storage;

import android.content.SharedPreferences;

import com.sydazo.broid.annotation.PreferencesPair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The public String and int fields of a @Preferences class, kept in SharedPreferences. */
public class PreferencesDao<T> {

	private final SharedPreferences mPreferences;
	private final Class<T> mClass;
	private final List<Field> mFields = new ArrayList<Field>();

	public PreferencesDao(SharedPreferences preferences, Class<T> cls) {
		mPreferences = preferences;
		mClass = cls;
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				mFields.add(field);
			}
		}
	}

	public T get() {
		try {
			// Needs an accessible no-argument constructor; reflective failures surface as
			// DaoException.
			T t = mClass.getDeclaredConstructor().newInstance();
			for (Field field : mFields) {
				PreferencesPair pair = field.getAnnotation(PreferencesPair.class);
				String value = pair == null ? null : pair.value();
				if (field.getType() == int.class) {
					// An unset int without a pair reads 0, as languageFlag does before its first
					// save. A pair value is parsed as a decimal int.
					field.setInt(t, mPreferences.getInt(field.getName(), value == null ? 0 : Integer.parseInt(value)));
				} else {
					field.set(t, mPreferences.getString(field.getName(), value));
				}
			}
			return t;
		} catch (ReflectiveOperationException e) {
			throw new DaoException(e.toString());
		}
	}

	public void save(T t) {
		SharedPreferences.Editor editor = mPreferences.edit();
		try {
			for (Field field : mFields) {
				if (field.getType() == int.class) {
					editor.putInt(field.getName(), field.getInt(t));
				} else {
					editor.putString(field.getName(), (String) field.get(t));
				}
			}
		} catch (IllegalAccessException e) {
			throw new DaoException(e.toString());
		}
		// commit writes synchronously, so a get right after save sees the new values.
		editor.commit();
	}
}
