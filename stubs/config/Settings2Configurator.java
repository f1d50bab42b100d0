// Stand-in for the outside library's generated encoder configuration of config.Settings2 (not
// served): Settings2 is written as {"items":[...]}; a ConfigItem has no fields to write.
package config;

import java.util.Map;

import builders.EncoderBuilder;

public final class Settings2Configurator implements EncoderBuilder.Configurator {
    public static final Settings2Configurator INSTANCE = new Settings2Configurator();

    private Settings2Configurator() {
    }

    @Override
    public void configure(EncoderBuilder builder) {
        builder.registerWriter(Settings2.class, new EncoderBuilder.FieldWriter<Settings2>() {
            @Override
            public void write(Settings2 value, Map<String, Object> fields) {
                fields.put("items", value.getItems());
            }
        });
        builder.registerWriter(ConfigItem.class, new EncoderBuilder.FieldWriter<ConfigItem>() {
            @Override
            public void write(ConfigItem value, Map<String, Object> fields) {
            }
        });
    }
}
