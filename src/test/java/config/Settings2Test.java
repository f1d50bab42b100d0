/*
 * Checks that Settings2's default encoder writes two field-less anonymous ConfigItem subclasses as
 * one empty JSON object each.
 */
package config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class Settings2Test {

    @Test
    public void settingsAreWrittenAsJsonByTheDefaultEncoder() {
        assertEquals("{\"items\":[{},{}]}", Settings2.defaults().encode(Settings2.of(Arrays.asList(new ConfigItem() {
        }, new ConfigItem() {
        }))));
    }
}
