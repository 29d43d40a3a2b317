package com.evvalio.securecrypto;

/**
 * The card data that a CVV is generated from.
 */
public interface GenerateCvvData {

	String getActualExpiryDate();

	String getActualServiceCode();
}
