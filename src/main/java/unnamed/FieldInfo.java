/*
 * An immutable name with an ordered property list, made through Builder. withProperty appends
 * properties in call order, and a property added twice appears twice. build copies the list, so a
 * Builder changed or reused after build does not affect an earlier FieldInfo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Names one field of an encoded value, with properties such as its tag. */
public final class FieldInfo {
    public final String name;
    public final List<Object> properties;

    private FieldInfo(String name, List<Object> properties) {
        this.name = name;
        // The unmodifiable wrapper makes any attempt to add or remove properties throw.
        this.properties = Collections.unmodifiableList(properties);
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {
        private final String name;
        private final List<Object> properties = new ArrayList<>();

        private Builder(String name) {
            this.name = name;
        }

        public Builder withProperty(Object property) {
            properties.add(property);
            return this;
        }

        public FieldInfo build() {
            return new FieldInfo(name, new ArrayList<>(properties));
        }
    }
}
