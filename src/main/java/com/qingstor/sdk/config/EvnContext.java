package com.qingstor.sdk.config;

import com.qingstor.sdk.exception.QSException;

import java.io.File;

/**
 * Load context from configuration file.
 *
 * @deprecated use {@link EnvContext} instead.
 */
@Deprecated
public class EvnContext extends EnvContext {

    /**
     * Initialize an evn context instance with access key id and secret access key.
     *
     * @param accessKeyId      access key ID
     * @param secretAccessKey  secret access key
     */
    public EvnContext(String accessKeyId, String secretAccessKey) {
        // This deprecated subclass only delegates, so the file loader can still return an
        // EvnContext.
        super(accessKeyId, secretAccessKey);
    }

    /**
     * Load Evn context from configuration file.
     *
     * @param path  filename of the configuration file
     * @return      the evn context instance
     * @throws QSException if the configuration file cannot be loaded
     */
    public static EvnContext  loadFromFile(String path) throws QSException{
        // The context starts with empty keys, and loadYaml then fills it from the file.
        EvnContext ctx = new EvnContext("","");
        loadYaml(ctx, new File(path));
        return ctx;
    }

}
