package com.braberel.android.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences whose stored values are obscured: every value is kept as a string, XORed with
 * a key derived from the package name and Base64 encoded. Keys are stored as they are. Only this
 * class can read the values back; the file is not meant to be read or edited elsewhere.
 */
public class ObscuredSharedPreferences implements SharedPreferences {

    private final SharedPreferences delegate;
    private final byte[] secret;

    private ObscuredSharedPreferences(final SharedPreferences delegate, final byte[] secret) {
        this.delegate = delegate;
        this.secret = secret;
    }

    public static ObscuredSharedPreferences getPrefs(final Context context, final String name,
            final int mode) {
        return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode),
                sha256(context.getPackageName()));
    }

    private static byte[] sha256(final String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] xor(final byte[] bytes) {
        final byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ secret[i % secret.length]);
        }
        return result;
    }

    private String encrypt(final String value) {
        return value == null ? null
                : Base64.encodeToString(xor(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private String decrypt(final String value) {
        return value == null ? null
                : new String(xor(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * The stored value as plain text, or null when the key is missing.
     */
    private String read(final String key) {
        return decrypt(delegate.getString(key, null));
    }

    @Override
    public Map<String, ?> getAll() {
        final Map<String, Object> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
            all.put(entry.getKey(), entry.getValue() instanceof String
                    ? decrypt((String) entry.getValue()) : entry.getValue());
        }
        return all;
    }

    @Override
    public String getString(final String key, final String defValue) {
        final String value = read(key);
        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        final Set<String> stored = delegate.getStringSet(key, null);
        if (stored == null) {
            return defValues;
        }
        final Set<String> values = new HashSet<>();
        for (String value : stored) {
            values.add(decrypt(value));
        }
        return values;
    }

    @Override
    public int getInt(final String key, final int defValue) {
        final String value = read(key);
        return value != null ? Integer.parseInt(value) : defValue;
    }

    @Override
    public long getLong(final String key, final long defValue) {
        final String value = read(key);
        return value != null ? Long.parseLong(value) : defValue;
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        final String value = read(key);
        return value != null ? Float.parseFloat(value) : defValue;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        final String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(final String key) {
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        return new ObscuredEditor(delegate.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            final OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            final OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Writes every value as its obscured string form.
     */
    private class ObscuredEditor implements Editor {

        private final Editor editor;

        ObscuredEditor(final Editor editor) {
            this.editor = editor;
        }

        @Override
        public Editor putString(final String key, final String value) {
            editor.putString(key, encrypt(value));
            return this;
        }

        @Override
        public Editor putStringSet(final String key, final Set<String> values) {
            Set<String> encrypted = null;
            if (values != null) {
                encrypted = new HashSet<>();
                for (String value : values) {
                    encrypted.add(encrypt(value));
                }
            }
            editor.putStringSet(key, encrypted);
            return this;
        }

        @Override
        public Editor putInt(final String key, final int value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putLong(final String key, final long value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putFloat(final String key, final float value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putBoolean(final String key, final boolean value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor remove(final String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
