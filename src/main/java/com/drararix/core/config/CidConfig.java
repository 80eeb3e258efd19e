/*
 * Holds the commons.dbroute configuration properties in a Lombok data bean with generated
 * accessors.
 */
package com.drararix.core.config;

import java.util.LinkedHashMap;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 读取配置文件
 *
 */
@Data
@ConfigurationProperties(prefix = "commons.dbroute")
public class CidConfig {

    /**
     * LinkedHashMap keeps the entries in configured order.
     */
    private LinkedHashMap<String, String> cids;

}
