/*
 * Marker type for settings passed to IXMPPConnection.prepare; it declares no members.
 */
package com.iflytek.im.core.api;

public interface IConnectionConfig {
}
