// Stand-in for the outside library's log-request value type that config.Settings2 holds a list of
// (the library is not served). Nothing reads its members, so it carries none.
package config;

public abstract class ConfigItem {
}
