/*
 * AutoValue value type wrapping a list of config items, plus a factory for an encoder built from
 * the shared configurator with its flag switched on.
 */
package config;

import com.google.auto.value.AutoValue;

import java.util.List;

import builders.EncoderBuilder;
import encoding.Encoder;

@AutoValue
public abstract class Settings2 {

    public static Encoder defaults() {
        return new EncoderBuilder()
                .configure(Settings2Configurator.INSTANCE)
                .withFlag(true)
                .build();
    }

    public static Settings2 of(List<ConfigItem> list) {
        // AutoValue_Settings2 is generated from the abstract getter below, and its constructor
        // rejects a null list.
        return new AutoValue_Settings2(list);
    }

    public abstract List<ConfigItem> getItems();
}
