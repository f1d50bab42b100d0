// Stand-in for the JSON data-encoder builder of an outside encoders library. The served one
// (firebase-encoders-json) finds an encoder by the exact class of a value and refuses a subclass of a
// registered class, as config.Settings2's items are. A configurator registers, per class, how an
// object is written as JSON fields; withFlag(true) leaves fields whose value is null out of the
// output; build() gives the Encoder.
package builders;

import java.util.LinkedHashMap;
import java.util.Map;

import encoding.Encoder;

public class EncoderBuilder {

    public interface Configurator {
        void configure(EncoderBuilder builder);
    }

    public interface FieldWriter<T> {
        void write(T value, Map<String, Object> fields);
    }

    private final Map<Class<?>, FieldWriter<?>> writers = new LinkedHashMap<>();
    private boolean ignoreNullValues;

    public EncoderBuilder configure(Configurator configurator) {
        configurator.configure(this);
        return this;
    }

    public <T> EncoderBuilder registerWriter(Class<T> type, FieldWriter<T> writer) {
        writers.put(type, writer);
        return this;
    }

    public EncoderBuilder withFlag(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    public Encoder build() {
        return new Encoder(new LinkedHashMap<>(writers), ignoreNullValues);
    }
}
