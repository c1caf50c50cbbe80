package com.selrerio.client.conf;

import com.selrerio.config.DebugConfig;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientConfig {
    private static Logger logger = LoggerFactory.getLogger(ClientConfig.class);
    private Properties properties;

    private static ClientConfig instance;

    private ClientConfig() {
    }

    public static synchronized ClientConfig inst() {
        if (null == instance) {
            instance = new ClientConfig();
        }
        return instance;
    }

    public void init() throws Exception {
        String fileName = DebugConfig.getInit().clientConfigFile();
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(fileName);
        properties = new Properties();
        properties.load(inputStream);

        logger.info("ClientConfig 读取 {} 完成!", fileName);
    }

    public void setConfig(String key, String value) {
        properties.put(key, value);
    }

    public String getConfig(String key) {
        return properties.getProperty(key);
    }
}
