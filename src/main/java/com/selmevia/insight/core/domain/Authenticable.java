package com.selmevia.insight.core.domain;

/**
 * An account that the security service can authenticate.
 */
public interface Authenticable {
}
