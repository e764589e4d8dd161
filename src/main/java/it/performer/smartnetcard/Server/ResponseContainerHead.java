/*
 * Gson target for the outcome code and message that head each server reply.
 */
package it.performer.smartnetcard.Server;

import java.io.Serializable;

public class ResponseContainerHead implements Serializable
{
    String snc_esito;
    String snc_descrizione_esito;

    public String getSnc_esito() {
        return snc_esito;
    }

    public String getSnc_descrizione_esito() {
        return snc_descrizione_esito;
    }
}
