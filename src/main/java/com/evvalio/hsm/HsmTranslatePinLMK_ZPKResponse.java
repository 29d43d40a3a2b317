/*
 * Response to the PIN-to-ZPK translation. The parent stores and prints the pin block, and this
 * class supplies only the heading text.
 */
package com.evvalio.hsm;

public class HsmTranslatePinLMK_ZPKResponse extends HsmTranslatePintoLMKResponse {
    

    public HsmTranslatePinLMK_ZPKResponse(byte[] msg) throws HsmException {
        super(msg);
    }


    String getResponseID() {
        return "HsmTranslateSensitiveDataResponse";
    }
}
