/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.iflytek.im.config;

public class ServerConfig {
}
