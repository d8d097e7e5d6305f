/*
 * Two Gson TypeAdapters, one for a single String and one for a String array, encrypt each value
 * with DataCryptor on write and decrypt it on read. Nulls pass through as JSON null, both for the
 * whole value and for single array elements, so a round trip keeps them. Each call creates a fresh
 * DataCryptor on the application context.
 */
package com.meizu.mznfcpay.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.crypto.DataCryptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapters for sensitive fields (phone numbers): the value is written as DataCryptor
 * ciphertext and decrypted again when read, so plain text never stands in JSON (logs, caches).
 */
public final class DecryptionAdapter {

    /**
     * Not instantiable; the class only holds the nested adapters.
     */
    private DecryptionAdapter() {
    }

    /**
     * Builds a new cryptor on every use; the array adapters build one per array rather than one
     * per element.
     */
    private static DataCryptor cryptor() {
        return new DataCryptor(MeizuPayApp.getAppContext());
    }

    public static final class StringSingle extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(cryptor().encrypt(value));
            }
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // A JSON null must be consumed with nextNull, because nextString on a NULL token
            // throws.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Expects ciphertext as written by write above.
            return cryptor().decrypt(in.nextString());
        }
    }

    public static final class StringArray extends TypeAdapter<String[]> {
        @Override
        public void write(JsonWriter out, String[] values) throws IOException {
            if (values == null) {
                out.nullValue();
                return;
            }
            DataCryptor cryptor = cryptor();
            out.beginArray();
            for (String value : values) {
                // Null elements stay at their positions as JSON null, so ["a", null] is written as
                // [ciphertext, null].
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(cryptor.encrypt(value));
                }
            }
            out.endArray();
        }

        @Override
        public String[] read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            DataCryptor cryptor = cryptor();
            // A list is used because the element count is unknown until endArray.
            List<String> values = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    values.add(null);
                } else {
                    values.add(cryptor.decrypt(in.nextString()));
                }
            }
            in.endArray();
            // An empty JSON array gives a zero-length array, not null.
            return values.toArray(new String[0]);
        }
    }
}
