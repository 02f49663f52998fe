/*
 * Answers a client receives through VirtualView.connectionResponse.
 */
package it.welletor.ingsw.is25am31.network;

import java.io.Serializable;

public enum ConnectionResponse implements Serializable {
    FIRST_PLAYER,
    IN_PROGRESS,
    WAIT_CREATION,
    SET_NICKNAME
}
