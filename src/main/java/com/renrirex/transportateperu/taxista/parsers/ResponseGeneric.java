/*
 * Holds a success flag and a message text, with no logic.
 */
package com.renrirex.transportateperu.taxista.parsers;

public class ResponseGeneric {
    public boolean success;
    public String mensaje;
}
