/*
 * Lazily created singleton holding a static debug flag that picks which client properties file
 * name to use.
 */
package com.selrerio.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调试开关
 */
public class DebugConfig {
    private Logger logger = LoggerFactory.getLogger(DebugConfig.class);
    private static boolean isDebug = true;
    private static DebugConfig debugConfig = null;

    public static DebugConfig getInit(){
        if(null == debugConfig){
            debugConfig = new DebugConfig();
        }
        return debugConfig;
    }


    // CLINT CONFIG
    public String clientConfigFile() {
        // With the flag at its initial value of true this yields client-dev.properties; otherwise
        // it yields client-release.properties.
        return isDebug()?"client-dev.properties":"client-release.properties";
    }

    public boolean isDebug() {
        if (isDebug) {
            return true;
        } else {
            return false;
        }
    }
}
