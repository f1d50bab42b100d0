// Stand-in for the outside library's generated value class behind config.Settings2 (the library and
// its annotation processor are not run here): Settings2 holding a fixed list of items.
package config;

import java.util.List;

final class ListSettings extends Settings2 {
    private final List<ConfigItem> items;

    ListSettings(List<ConfigItem> items) {
        this.items = items;
    }

    @Override
    public List<ConfigItem> getItems() {
        return items;
    }

}
