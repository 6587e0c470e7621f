/*
 * Copies fields marked with PersistentObject between an object and a Bundle using reflection. save
 * and restore walk the same fields and use the same keys, so restore reads back what save wrote.
 * Only fields declared on the object's own runtime class are visited, not inherited ones.
 */
package pl.melraro.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

public class PersistentObjectHandler {

	private static final String TAG = PersistentObjectHandler.class.getSimpleName();

	public void save(Object object, Bundle savedInstanceState) {
		Class<?> classZ = object.getClass();
		Field fields[] = classZ.getDeclaredFields();
		
		try {
			for (Field field : fields) {
				if (field.isAnnotationPresent(PersistentObject.class)) {
					field.setAccessible(true);
					// The value is cast to Serializable; a ClassCastException from a
					// non-serializable value is not caught here.
					savedInstanceState.putSerializable(getNameForField(field), (Serializable) field.get(object));
					field.setAccessible(false);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void restore(Object object, Bundle savedInstanceState) {
		Class<?> classZ = object.getClass();
		Field fields[] = classZ.getDeclaredFields();

		try {
			for (Field field : fields) {
				if (field.isAnnotationPresent(PersistentObject.class)) {
					field.setAccessible(true);
					// A key absent from the Bundle yields null, which overwrites the field.
					field.set(object, savedInstanceState.getSerializable(getNameForField(field)));
					field.setAccessible(false);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	protected String getNameForField(Field field) {
		// For field bar of class com.example.Foo this gives
		// "PersistentObjectHandler_com.example.Foo_bar"; including the declaring class keeps
		// same-named fields of different classes apart.
		return String.format("%s_%s_%s", TAG, field.getDeclaringClass().getName(), field.getName());
	}
}
