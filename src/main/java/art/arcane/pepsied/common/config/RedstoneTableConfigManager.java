/*
 * Keeps the client and server config sections in memory, each backed by a TOML file in a
 * "redstone_table" subfolder, and reloads a section when its file changes on disk. init resolves
 * the paths, converts a legacy JSON file if no TOML file exists yet, loads or creates each file,
 * and records its modification time. Getters check the file at most once every 250 ms and reparse
 * it only when its modification time has changed. setValue rereads the file, applies one option
 * and rewrites the whole section. Per-section state lives in static fields, chosen by comparing
 * the section with CLIENT or SERVER.
 */
package art.arcane.pepsied.common.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public final class RedstoneTableConfigManager {
    /**
     * Getters that run many times a second check the file's timestamp at most once per 250 ms
     * window, so an outside edit shows up within about that delay.
     */
    private static final long REFRESH_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(250L);

    /**
     * Volatile so that getters without the lock see the reference last stored under it. Defaults
     * are returned until init runs, because the null paths make every refresh return at once.
     */
    private static volatile RedstoneTableClientConfig clientConfig = RedstoneTableClientConfig.defaults();
    private static volatile RedstoneTableServerConfig serverConfig = RedstoneTableServerConfig.defaults();
    /**
     * The server settings as init loaded them. Later reloads and setValue leave this field alone,
     * so callers can read the values that were in force at startup.
     */
    private static volatile RedstoneTableServerConfig startupServerConfig = RedstoneTableServerConfig.defaults();

    /**
     * Null when init has not run or could not create the folder. Refreshes are then skipped and
     * writes return false.
     */
    private static Path clientConfigPath;
    private static Path serverConfigPath;
    /**
     * File modification time in milliseconds at the last load or write, or Long.MIN_VALUE when the
     * file was missing or unreadable. It is compared with the disk to detect outside edits.
     */
    private static long clientLastModified = Long.MIN_VALUE;
    private static long serverLastModified = Long.MIN_VALUE;
    private static long nextClientRefreshNanos;
    private static long nextServerRefreshNanos;

    private RedstoneTableConfigManager() {}

    /**
     * Synchronized like the other code that writes the shared static state. A later call rebinds
     * the manager to another directory.
     */
    public static synchronized void init(Path configDir) {
        Objects.requireNonNull(configDir, "configDir");
        Path modConfigDir = configDir.resolve("redstone_table");
        try {
            Files.createDirectories(modConfigDir);
        } catch (IOException ignored) {
            // Without the folder the manager works only in memory: it uses defaults and has no
            // paths, so later refreshes return early and setValue returns false.
            clientConfigPath = null;
            serverConfigPath = null;
            clientConfig = RedstoneTableClientConfig.defaults();
            serverConfig = RedstoneTableServerConfig.defaults();
            startupServerConfig = serverConfig;
            return;
        }

        clientConfigPath = modConfigDir.resolve(RedstoneTableConfigSpec.CLIENT.fileName());
        serverConfigPath = modConfigDir.resolve(RedstoneTableConfigSpec.SERVER.fileName());

        clientConfig = loadSection(
                RedstoneTableConfigSpec.CLIENT,
                clientConfigPath,
                RedstoneTableClientConfig.defaults()
        );
        serverConfig = loadSection(
                RedstoneTableConfigSpec.SERVER,
                serverConfigPath,
                RedstoneTableServerConfig.defaults()
        );
        startupServerConfig = serverConfig;
        // The timestamps are taken after loading because loadSection may have just written the
        // file. This keeps that write from later looking like an outside edit.
        clientLastModified = lastModified(clientConfigPath);
        serverLastModified = lastModified(serverConfigPath);
        long now = System.nanoTime();
        nextClientRefreshNanos = now + REFRESH_INTERVAL_NANOS;
        nextServerRefreshNanos = now + REFRESH_INTERVAL_NANOS;
    }

    /**
     * This method is not synchronized itself. The refresh it calls takes the class lock, and the
     * volatile read after it returns whatever that refresh stored.
     */
    public static RedstoneTableClientConfig client() {
        refreshSectionIfNeeded(RedstoneTableConfigSpec.CLIENT, false);
        return clientConfig;
    }

    public static RedstoneTableServerConfig server() {
        refreshSectionIfNeeded(RedstoneTableConfigSpec.SERVER, false);
        return serverConfig;
    }

    public static RedstoneTableServerConfig startupServer() {
        return startupServerConfig;
    }

    /**
     * A forced refresh ignores both the timer and the timestamp and reparses both files.
     */
    public static synchronized void reloadNow() {
        refreshSectionIfNeeded(RedstoneTableConfigSpec.CLIENT, true);
        refreshSectionIfNeeded(RedstoneTableConfigSpec.SERVER, true);
    }

    public static <C, T> T getValue(
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option
    ) {
        refreshSectionIfNeeded(section, false);
        return option.get(currentConfig(section));
    }

    /**
     * Returns whether the file write succeeded. The value in memory changes even when the write
     * fails.
     */
    public static synchronized <C, T> boolean setValue(
            RedstoneTableConfigSpec.Section<C> section,
            RedstoneTableConfigSpec.Option<C, T> option,
            T value
    ) {
        // The forced reload first picks up edits made on disk since the last check, so rewriting
        // the whole file does not throw them away.
        refreshSectionIfNeeded(section, true);
        C updated = option.apply(currentConfig(section), value);
        replaceConfig(section, updated);
        boolean persisted = writeSection(pathFor(section), section, updated);
        // Records the timestamp of this write so the next check does not reparse the file.
        updateTracking(section, pathFor(section));
        return persisted;
    }

    private static synchronized <C> void refreshSectionIfNeeded(RedstoneTableConfigSpec.Section<C> section, boolean force) {
        Path path = pathFor(section);
        if (path == null) {
            return;
        }

        long now = System.nanoTime();
        if (!force && now < nextRefreshNanos(section)) {
            return;
        }
        // The deadline moves forward before the timestamp check, so an unchanged file costs at
        // most one file-status lookup per interval.
        setNextRefreshNanos(section, now + REFRESH_INTERVAL_NANOS);

        long modified = lastModified(path);
        // Any mismatch causes a reload, including a deleted file whose timestamp becomes
        // Long.MIN_VALUE. loadSection then recreates that file with defaults, not with the current
        // values.
        if (!force && modified == lastModifiedFor(section)) {
            return;
        }

        // The current values are the fallback, so an unreadable file or an entry that fails to
        // parse keeps what was in memory instead of reverting to defaults.
        C loaded = loadSection(section, path, currentConfig(section));
        replaceConfig(section, loaded);
        updateTracking(section, path);
    }

    /**
     * Starts from defaults and lays each option read from the file on top. The fallback supplies
     * the value for any option whose text is missing or fails to parse: if "x = abc" cannot be
     * parsed for option x, x takes its value from the fallback.
     */
    private static <C> C loadSection(RedstoneTableConfigSpec.Section<C> section, Path path, C fallback) {
        migrateLegacyJsonIfNeeded(section, path, fallback);

        // A missing file, with no legacy JSON to convert, is created from defaults. The fallback
        // is not used on this path.
        if (!Files.exists(path)) {
            C defaults = section.defaults().get();
            writeSection(path, section, defaults);
            return defaults;
        }

        Map<String, String> rawValues = readToml(path);
        // Null means the read failed with an I/O error. An empty file gives an empty map instead.
        if (rawValues == null) {
            return fallback;
        }
        C config = section.defaults().get();
        boolean missingOptionEntries = false;
        for (RedstoneTableConfigSpec.Option<C, ?> option : section.options()) {
            String rawValue = valueForOption(rawValues, option);
            // Also true when the value was found only under an alternate key from allTomlKeys, so
            // the rewrite below moves it to the primary key. A value that is present but fails to
            // parse does not cause a rewrite.
            missingOptionEntries |= rawValue == null || !rawValues.containsKey(option.key());
            config = applyOptionValue(config, fallback, option, rawValue);
        }
        // The rewrite also renews the comment blocks and adds any options absent from the file,
        // written with their current values.
        if (missingOptionEntries) {
            writeSection(path, section, config);
        }
        return config;
    }

    /**
     * Tries the option's keys in the order allTomlKeys gives them and returns the raw text of the
     * first key present, which may still carry quotes. Returns null when no key matches.
     */
    private static <C> String valueForOption(
            Map<String, String> rawValues,
            RedstoneTableConfigSpec.Option<C, ?> option
    ) {
        for (String key : option.allTomlKeys()) {
            if (rawValues.containsKey(key)) {
                return rawValues.get(key);
            }
        }
        return null;
    }

    private static <C, T> C applyOptionValue(
            C config,
            C fallback,
            RedstoneTableConfigSpec.Option<C, T> option,
            String rawValue
    ) {
        T fallbackValue = option.get(fallback);
        Optional<T> parsedValue = option.valueType().parseToml(rawValue);
        return option.apply(config, parsedValue.orElse(fallbackValue));
    }

    /**
     * Runs only when the TOML file is absent and the legacy JSON file sits beside it. loadSection
     * then reads the TOML file this method writes as an existing file.
     */
    private static <C> void migrateLegacyJsonIfNeeded(
            RedstoneTableConfigSpec.Section<C> section,
            Path tomlPath,
            C fallback
    ) {
        if (Files.exists(tomlPath)) {
            return;
        }

        Path legacyJsonPath = tomlPath.resolveSibling(section.legacyFileName());
        if (!Files.exists(legacyJsonPath)) {
            return;
        }

        C migrated = loadLegacyJson(section, legacyJsonPath, fallback);
        writeSection(tomlPath, section, migrated);
    }

    /**
     * Works like the TOML path but reads each option's legacyJsonKey. A key absent from the object
     * makes root.get return null, and the fallback value is used whenever parseLegacyJson returns
     * empty.
     */
    private static <C> C loadLegacyJson(
            RedstoneTableConfigSpec.Section<C> section,
            Path jsonPath,
            C fallback
    ) {
        JsonObject root = readLegacyJson(jsonPath);
        if (root == null) {
            return fallback;
        }

        C config = section.defaults().get();
        for (RedstoneTableConfigSpec.Option<C, ?> option : section.options()) {
            config = applyLegacyValue(config, fallback, option, root.get(option.legacyJsonKey()));
        }
        return config;
    }

    private static <C, T> C applyLegacyValue(
            C config,
            C fallback,
            RedstoneTableConfigSpec.Option<C, T> option,
            JsonElement rawValue
    ) {
        T fallbackValue = option.get(fallback);
        Optional<T> parsedValue = option.valueType().parseLegacyJson(rawValue);
        return option.apply(config, parsedValue.orElse(fallbackValue));
    }

    /**
     * Returns null for an unreadable file, malformed JSON or a top-level value that is not an
     * object, so the caller uses the fallback for the whole section.
     */
    private static JsonObject readLegacyJson(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonElement root = JsonParser.parseReader(reader);
            return root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (IOException | IllegalStateException | JsonParseException ignored) {
            return null;
        }
    }

    /**
     * A line-based reader, not a full TOML parser. Each line that still holds an '=' after comment
     * stripping becomes one key/value pair, so lines without '=', such as table headers, are
     * skipped. A later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> readToml(Path path) {
        Map<String, String> values = new LinkedHashMap<>();
        if (!Files.exists(path)) {
            return values;
        }

        try {
            for (String line : Files.readAllLines(path)) {
                String stripped = stripInlineComment(line).trim();
                if (stripped.isEmpty()) {
                    continue;
                }

                // Splitting at the first '=' lets the value itself contain '=' characters.
                int separator = stripped.indexOf('=');
                if (separator < 0) {
                    continue;
                }
                String key = stripped.substring(0, separator).trim();
                String value = stripped.substring(separator + 1).trim();
                if (!key.isEmpty()) {
                    values.put(key, value);
                }
            }
            return values;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Cuts the line at the first '#' outside double quotes. For example, name = "a#b" # note
     * becomes name = "a#b" with a trailing space, which the caller trims.
     */
    private static String stripInlineComment(String line) {
        boolean inQuotes = false;
        boolean escaped = false;
        StringBuilder builder = new StringBuilder(line.length());

        for (int i = 0; i < line.length(); i++) {
            char character = line.charAt(i);
            // A quote that follows an unescaped backslash does not toggle quoting, so in "a\"#b"
            // the '#' is kept.
            if (character == '"' && !escaped) {
                inQuotes = !inQuotes;
            }
            if (character == '#' && !inQuotes) {
                break;
            }
            builder.append(character);
            // An escape covers only the next character, and two backslashes cancel. In "a\\"# the
            // quote closes the string and the '#' starts a comment.
            escaped = character == '\\' && !escaped;
            if (character != '\\') {
                escaped = false;
            }
        }
        return builder.toString();
    }

    /**
     * Renders the whole section from the option list, so comments or unknown keys that a user
     * added to the file are lost. Returns false for a null path or any I/O error.
     */
    private static <C> boolean writeSection(
            Path path,
            RedstoneTableConfigSpec.Section<C> section,
            C config
    ) {
        if (path == null) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        appendHeader(builder, section);
        for (RedstoneTableConfigSpec.Option<C, ?> option : section.options()) {
            appendOption(builder, section, config, option);
        }

        try {
            // Recreates the folder in case it was removed after init.
            Files.createDirectories(path.getParent());
            Files.writeString(path, builder.toString());
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static <C> void appendHeader(StringBuilder builder, RedstoneTableConfigSpec.Section<C> section) {
        for (String line : section.headerComments()) {
            builder.append("# ").append(line).append(System.lineSeparator());
        }
        builder.append(System.lineSeparator());
    }

    /**
     * Writes one commented block per option. An option without choices gets its description lines,
     * "# Default: ...", "# Options:", a single "#   - " line from emptyOptionsDescription, and "#
     * Command: ...", followed by "key = value" and a blank line.
     */
    private static <C, T> void appendOption(
            StringBuilder builder,
            RedstoneTableConfigSpec.Section<C> section,
            C config,
            RedstoneTableConfigSpec.Option<C, T> option
    ) {
        for (String line : option.descriptionLines()) {
            builder.append("# ").append(line).append(System.lineSeparator());
        }
        builder.append("# Default: ").append(option.valueType().display(option.defaultValue())).append(System.lineSeparator());
        builder.append("# Options:").append(System.lineSeparator());
        if (option.valueType().choices().isEmpty()) {
            builder.append("#   - ").append(option.valueType().emptyOptionsDescription()).append(System.lineSeparator());
        } else {
            for (RedstoneTableConfigSpec.ValueChoice<T> choice : option.valueType().choices()) {
                builder.append("#   - ").append(choice.token()).append(": ").append(choice.description()).append(System.lineSeparator());
            }
        }
        builder.append("# Command: ").append(option.commandUsage(section)).append(System.lineSeparator());
        if (option.requiresRestart()) {
            builder.append("# Restart required: Changes to this option only take effect the next time the game starts.")
                    .append(System.lineSeparator());
        }
        // The written value is the config's current value, while the Default comment above always
        // shows option.defaultValue().
        builder.append(option.key()).append(" = ").append(option.valueType().formatToml(option.get(config))).append(System.lineSeparator())
                .append(System.lineSeparator());
    }

    /**
     * A section is matched by identity against the two constants. Any other section instance
     * throws, and the helpers below follow the same pattern.
     */
    private static <C> Path pathFor(RedstoneTableConfigSpec.Section<C> section) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            return clientConfigPath;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            return serverConfigPath;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    private static <C> long lastModifiedFor(RedstoneTableConfigSpec.Section<C> section) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            return clientLastModified;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            return serverLastModified;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    private static <C> long nextRefreshNanos(RedstoneTableConfigSpec.Section<C> section) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            return nextClientRefreshNanos;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            return nextServerRefreshNanos;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    private static <C> void setNextRefreshNanos(RedstoneTableConfigSpec.Section<C> section, long value) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            nextClientRefreshNanos = value;
            return;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            nextServerRefreshNanos = value;
            return;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    /**
     * Runs after every load or write, so the stored timestamp matches the file as this code left
     * it and the next check waits a full interval.
     */
    private static <C> void updateTracking(RedstoneTableConfigSpec.Section<C> section, Path path) {
        long modified = lastModified(path);
        long nextRefresh = System.nanoTime() + REFRESH_INTERVAL_NANOS;
        if (section == RedstoneTableConfigSpec.CLIENT) {
            clientLastModified = modified;
            nextClientRefreshNanos = nextRefresh;
            return;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            serverLastModified = modified;
            nextServerRefreshNanos = nextRefresh;
            return;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    /**
     * The unchecked cast relies on CLIENT being typed with the client config class and SERVER with
     * the server config class.
     */
    @SuppressWarnings("unchecked")
    private static <C> C currentConfig(RedstoneTableConfigSpec.Section<C> section) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            return (C) clientConfig;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            return (C) serverConfig;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    /**
     * A mismatched C fails here with a ClassCastException.
     */
    private static <C> void replaceConfig(RedstoneTableConfigSpec.Section<C> section, C config) {
        if (section == RedstoneTableConfigSpec.CLIENT) {
            clientConfig = (RedstoneTableClientConfig) config;
            return;
        }
        if (section == RedstoneTableConfigSpec.SERVER) {
            serverConfig = (RedstoneTableServerConfig) config;
            return;
        }
        throw new IllegalArgumentException("Unknown config section: " + section.name());
    }

    /**
     * Long.MIN_VALUE marks a missing or unreadable file. It equals the initial field value, so a
     * file that stays missing is not reloaded on every check.
     */
    private static long lastModified(Path path) {
        if (path == null || !Files.exists(path)) {
            return Long.MIN_VALUE;
        }
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return Long.MIN_VALUE;
        }
    }
}
