package com.evvalio.hsm;

/**
 * Each key type code is three ASCII bytes. Aliases such as TPK, TMK, BDK, ITK, CSCK, MK_SMI,
 * MK_SMK, MK_DFA, MK_DAK and MK_EE hold the same array instance as the code they equal, so == is
 * true between an alias and its original. Interface fields are implicitly static and final, but
 * array elements are not. Writing into any of these arrays changes the code for every name that
 * shares it. The trailing constants are single bytes rather than three-byte codes.
 */
public interface HsmKeyTypeCodes {

  /** The key is a ZMK. */
  public static final byte[] ZMK = {(byte) '0', (byte) '0', (byte) '0'};

  /** The key is a ZPK. */
  public static final byte[] ZPK = {(byte) '0', (byte) '0', (byte) '1'};

  /** The key is a PVK. */
  public static final byte[] PVK = {(byte) '0', (byte) '0', (byte) '2'};

  /** The key is a TPK. */
  public static final byte[] TPK = PVK;

  /** The key is a TMK. */
  public static final byte[] TMK = PVK;

  /** The key is a TAK. */
  public static final byte[] TAK = {(byte) '0', (byte) '0', (byte) '3'};

  /** The key is a PVK NOU. */
  public static final byte[] PVK_NOU = {(byte) '0', (byte) '0', (byte) '5'};

  /** The key is a WWK. */
  public static final byte[] WWK = {(byte) '0', (byte) '0', (byte) '6'};

  /** The key is a ZTK. */
  public static final byte[] ZTK = {(byte) '0', (byte) '0', (byte) '7'};

  /** The key is a ZAK. */
  public static final byte[] ZAK = {(byte) '0', (byte) '0', (byte) '8'};

  /** The key is a TDK. */
  public static final byte[] TDK = {(byte) '0', (byte) '0', (byte) '9'};

  /** The key is a BDK. */
  public static final byte[] BDK = TDK;

  /** The key is a ZEK. */
  public static final byte[] ZEK = {(byte) '0', (byte) '0', (byte) 'A'};

  /** The key is a ITK. */
  public static final byte[] ITK = ZEK;

  /** The key is a ZMK COMP. */
  public static final byte[] ZMK_COMP = {(byte) '1', (byte) '0', (byte) '0'};

  /** The key is a KEK CC. */
  public static final byte[] KEK_CC = {(byte) '1', (byte) '0', (byte) '7'};

  /** The key is a MK AC. */
  public static final byte[] MK_AC = {(byte) '1', (byte) '0', (byte) '9'};

  /** The key is a MK SMI. */
  public static final byte[] MK_SMI = MK_AC;

  /** The key is a KML. */
  public static final byte[] KML = {(byte) '2', (byte) '0', (byte) '0'};

  /** The key is a CMK CC. */
  public static final byte[] CMK_CC = {(byte) '2', (byte) '0', (byte) '7'};

  /** The key is a MK MAK. */
  public static final byte[] MK_MAK = {(byte) '2', (byte) '0', (byte) '9'};

  /** The key is a MK SMK. */
  public static final byte[] MK_SMK = MK_MAK;

  /** The key is a MK ENC. */
  public static final byte[] MK_ENC = {(byte) '3', (byte) '0', (byte) '9'};

  /** The key is a CVK. */
  public static final byte[] CVK = {(byte) '4', (byte) '0', (byte) '2'};

  /** The key is a CSCK. */
  public static final byte[] CSCK = CVK;

  /** The key is a CVK NOU. */
  public static final byte[] CVK_NOU = {(byte) '4', (byte) '0', (byte) '5'};

  /** The key is a KME. */
  public static final byte[] KME = {(byte) '4', (byte) '0', (byte) '9'};

  /** The key is a MK DFA. */
  public static final byte[] MK_DFA = KME;

  /** The key is a MK DAK. */
  public static final byte[] MK_DAK = KME;

  /** The key is a KMD. */
  public static final byte[] KMD = {(byte) '5', (byte) '0', (byte) '9'};

  /** The key is a MK EE. */
  public static final byte[] MK_EE = KMD;

  /** The key is a MK DAC. */
  public static final byte[] MK_DAC = {(byte) '6', (byte) '0', (byte) '9'};

  /** The key is a MK DN. */
  public static final byte[] MK_DN = {(byte) '7', (byte) '0', (byte) '9'};

  /** For clients using ANS X9.17 and making use of variant keys (single key only). */
  public static final byte SINGLE_DES_X917 = 0x5A;

  /** For clients using ANS X9.17 (double key only). */
  public static final byte DOUBLE_DES_X917 = 0x58;

   /** For clients using ANS X9.17 (for triple keys). */
  public static final byte TRIPLE_DES_X917 = 0x59;

  /** For clients using variants of a single ZMK key (single key only). */
  public static final byte DOUBLE_DES_VARIENT = 0x55;

  /** For clients using variants of a single ZMK key (double key only). */
  public static final byte TRIPLE_DES_VARIENT = 0x54;



}
