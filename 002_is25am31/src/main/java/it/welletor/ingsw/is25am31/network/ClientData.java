/*
 * Links a client's view to its player id and nickname, both initially unset.
 */
package it.welletor.ingsw.is25am31.network;

public class ClientData {
    public VirtualView client;
    public int playerId = -1;
    public String nickname = null;

    public ClientData(VirtualView client) {
        this.client = client;
    }

}
