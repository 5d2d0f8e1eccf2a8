package sessionpolicy;

/**
 * Told the online parameters when they are known.
 */
public interface ConfigListener {
    void applyConfig(OnlineConfig.ConfigParams config);
}
