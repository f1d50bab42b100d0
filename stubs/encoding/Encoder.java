// Stand-in for the JSON data encoder of an outside encoders library (see builders.EncoderBuilder): writes an object
// as JSON through the field writers registered for its class (or a superclass); lists become
// arrays, maps objects, and strings, numbers and booleans plain JSON values.
package encoding;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import builders.EncoderBuilder;

public class Encoder {
    private final Map<Class<?>, EncoderBuilder.FieldWriter<?>> writers;
    private final boolean ignoreNullValues;

    public Encoder(Map<Class<?>, EncoderBuilder.FieldWriter<?>> writers, boolean ignoreNullValues) {
        this.writers = writers;
        this.ignoreNullValues = ignoreNullValues;
    }

    public String encode(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(item, out);
            }
            out.append(']');
        } else if (value instanceof Map) {
            writeFields((Map<String, Object>) value, out);
        } else {
            EncoderBuilder.FieldWriter<Object> writer = null;
            for (Class<?> c = value.getClass(); c != null && writer == null; c = c.getSuperclass()) {
                writer = (EncoderBuilder.FieldWriter<Object>) writers.get(c);
            }
            if (writer == null) {
                throw new IllegalArgumentException("No encoder for " + value.getClass().getName());
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            writer.write(value, fields);
            writeFields(fields, out);
        }
    }

    private void writeFields(Map<String, Object> fields, StringBuilder out) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() == null && ignoreNullValues) {
                continue;
            }
            if (!first) {
                out.append(',');
            }
            first = false;
            write(field.getKey(), out);
            out.append(':');
            write(field.getValue(), out);
        }
        out.append('}');
    }
}
