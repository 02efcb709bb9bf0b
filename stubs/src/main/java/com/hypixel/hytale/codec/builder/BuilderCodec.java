// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.codec.builder;

import com.google.gson.JsonObject;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Maps keyed JSON entries onto the fields of an object made by a supplier. */
public class BuilderCodec<T> {
    public interface Setter<T, F> {
        void set(T object, F value, ExtraInfo extraInfo);
    }

    public interface Getter<T, F> {
        F get(T object, ExtraInfo extraInfo);
    }

    private record Field<T, F>(KeyedCodec<F> key, Setter<T, F> setter, Getter<T, F> getter) {
    }

    private final Supplier<T> supplier;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> supplier, List<Field<T, ?>> fields) {
        this.supplier = supplier;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier) {
        return new Builder<>(supplier);
    }

    /** A fresh default object with every key the JSON holds applied; missing keys keep the default. */
    public T decode(JsonObject json) {
        T object = supplier.get();
        for (Field<T, ?> field : fields) {
            decodeField(field, object, json);
        }
        return object;
    }

    private static <T, F> void decodeField(Field<T, F> field, T object, JsonObject json) {
        if (json.has(field.key().getKey())) {
            field.setter().set(object, field.key().getCodec().decode(json.get(field.key().getKey())), new ExtraInfo());
        }
    }

    public JsonObject encode(T object) {
        JsonObject json = new JsonObject();
        for (Field<T, ?> field : fields) {
            encodeField(field, object, json);
        }
        return json;
    }

    private static <T, F> void encodeField(Field<T, F> field, T object, JsonObject json) {
        json.add(field.key().getKey(), field.key().getCodec().encode(field.getter().get(object, new ExtraInfo())));
    }

    public static class Builder<T> {
        private final Supplier<T> supplier;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, Setter<T, F> setter, Getter<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(key, setter, getter));
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(supplier, List.copyOf(fields));
        }
    }

    public static class FieldBuilder<T, F> {
        private final Builder<T> parent;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> parent, Field<T, F> field) {
            this.parent = parent;
            this.field = field;
        }

        public Builder<T> add() {
            parent.fields.add(field);
            return parent;
        }
    }
}
