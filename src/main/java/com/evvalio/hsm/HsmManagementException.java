/*
 * Checked exception that HsmManagementData throws when its key type, data size or field lengths
 * are invalid.
 */
package com.evvalio.hsm;

public class HsmManagementException extends Exception {
  public HsmManagementException() {
  }

  public HsmManagementException(String message) {
    super(message);
  }
}
