package com.evvalio.hsm;

import org.apache.log4j.Logger;

/**
 * Abstract super class for all commands sent to the HSM.
 * 
 * <p>See {@link HsmMessage HsmMessage} for more details of the
 * format of a Hsm message.
 *
 * @see HsmMessage to understand the definition of a message.
 */
public abstract class HsmCommandMessage extends HsmMessage {

  private static final Logger log =
    Logger.getLogger(HsmCommandMessage.class);


    /**
     * Creates a message that contains all the relevant
     * fields to be passed on to the HSM.
     * @param messageHeader a header field to append to the message.
     * @param command a command field.
     */
    protected HsmCommandMessage(String messageHeader, String command) {
      // Every command built this way ends with the "EOM" trailer.
      super(messageHeader.getBytes(),
            command.getBytes(),
            "EOM".getBytes());

    }

    /**
     * Creates a message that contains all the relevant
     * fields to be passed on to the HSM.
     * @param messageHeader a header field to append to the message.
     * @param command a command field - an integer command code (will be
     * converted to the ASCII bytes of the command code).
     */
    protected HsmCommandMessage(String messageHeader,
                                int command) {
      super(messageHeader.getBytes(),
            HsmMessage.getCommand(command),
            "EOM".getBytes());
    }

    /**
     * Manufactures a HsmCommandMessage from a binary byte array. Called by subclasses
     * from within their superclass constructor in order to construct a message from a
     * binary byte array.
     * @param msg binary bytes of the packet.
     * @throws HsmException
     */
    protected HsmCommandMessage(byte[] msg)
        throws HsmException
      {
        // Header, command and trailer are taken from the raw bytes rather than from constants, so
        // a parsed command keeps whatever the sender used.
        super(HsmMessage.getMessageHeader(msg).getBytes(),
                HsmMessage.getCommand(msg), HsmMessage.getMessageTrailer(msg).getBytes());

        byte[] data = HsmMessage.getData(msg);
        if (log.isDebugEnabled()) {
          log.debug("Header     :"+ HsmMessage.getMessageHeader(msg).trim());
          log.debug("Command    :"+ genByteString(HsmMessage.getCommand(msg))+ "("+new String(HsmMessage.getCommand(msg))+")");
          log.debug("Data       :"+ genByteString(data));

          // The trailer may be null here, so the log line guards against it.
          String trailer = HsmMessage.getMessageTrailer(msg);
          String trailerLogStr =
            trailer == null ?
            "null" :
            (genByteString(trailer.getBytes()) + "("+trailer+")");
          log.debug("Trailer    :"+ trailerLogStr);
        }
        // setData runs inside this superclass constructor, before subclass field initializers; a
        // subclass field given an explicit initializer would overwrite what setData stored.
        setData(data);
      }

    /**
     * Returns the status codes that indicate success; only zero by default.
     */
    public int[] getSuccessfulStatusCodes() {
        // A new array is returned on each call, so callers may change it; subclasses override this
        // to accept other codes.
        return new int[] { 0 };
    }

    /**
     * Returns a string with the status code description.
     * @param code int representation of the code.
     * @return String description.
     */      
    abstract public String getStatusCodeDescription(int code);
}
