/*
 * Backs Kotlin properties with SharedPreferences entries. Each pref* factory builds one delegate
 * from a read lambda that carries the default and a write lambda that puts the value. The key is
 * the property's name, so renaming a property moves it to a new key, and reads then give the
 * default until it is written again. The *Of functions offer the same factories to Java in
 * function form.
 */
package com.dalredex.patient.commons.extensions

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates stored in SharedPreferences under the property's name. Every read and write
 * goes to the preferences, so all holders over the same file see the same values.
 */
private class PreferenceDelegate<T>(
    private val preferences: SharedPreferences,
    private val read: SharedPreferences.(String) -> T,
    private val write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) : ReadWriteProperty<Any, T> {
    /**
     * Reads the preferences on every access with no cache, so a missing key gives the factory's
     * default, for example 0 from prefInt().
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = preferences.read(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // read right after the write sees the new value.
        preferences.edit().write(property.name, value).apply()
    }
}

fun SharedPreferences.prefString(defaultValue: String? = null): ReadWriteProperty<Any, String?> =
    PreferenceDelegate(this, { getString(it, defaultValue) }, { key, value -> putString(key, value) })

fun SharedPreferences.prefInt(defaultValue: Int = 0): ReadWriteProperty<Any, Int> =
    PreferenceDelegate(this, { getInt(it, defaultValue) }, { key, value -> putInt(key, value) })

fun SharedPreferences.prefBoolean(defaultValue: Boolean = false): ReadWriteProperty<Any, Boolean> =
    PreferenceDelegate(this, { getBoolean(it, defaultValue) }, { key, value -> putBoolean(key, value) })

fun SharedPreferences.prefFloat(defaultValue: Float = 0f): ReadWriteProperty<Any, Float> =
    PreferenceDelegate(this, { getFloat(it, defaultValue) }, { key, value -> putFloat(key, value) })

@JvmName("prefStringOf")
fun prefString(preferences: SharedPreferences, defaultValue: String? = null) = preferences.prefString(defaultValue)

@JvmName("prefIntOf")
fun prefInt(preferences: SharedPreferences, defaultValue: Int = 0) = preferences.prefInt(defaultValue)

@JvmName("prefBooleanOf")
fun prefBoolean(preferences: SharedPreferences, defaultValue: Boolean = false) = preferences.prefBoolean(defaultValue)

@JvmName("prefFloatOf")
fun prefFloat(preferences: SharedPreferences, defaultValue: Float = 0f) = preferences.prefFloat(defaultValue)
