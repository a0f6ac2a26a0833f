package com.obsania.log.management.config;

/**
 * Configuration of LogClient: it keeps the Feign defaults (Spring MVC contract, Jackson encoder and decoder).
 */
public class LogFeignConfiguration {
}
