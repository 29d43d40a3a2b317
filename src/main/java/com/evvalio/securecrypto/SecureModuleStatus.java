package com.evvalio.securecrypto;

/**
 * The status of a secure module.
 */
public interface SecureModuleStatus {
}
