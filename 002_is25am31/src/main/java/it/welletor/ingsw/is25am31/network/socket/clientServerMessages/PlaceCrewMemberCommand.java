/*
 * Requests placing a crew member at cell (x, y) for a client, with an AlienColor choosing its
 * kind; execute hands all four values to SocketServer.placeCrewMember.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for PlaceCrewMemberCommand
 */
public class PlaceCrewMemberCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = -384702066333543680L;

    private final UUID clientId;
    private final int x;
    private final int y;
    /**
     * Set from the constructor's color parameter; Java serializes enums by name, so the server
     * receives its own constant with the same name.
     */
    private final AlienColor type;

    public PlaceCrewMemberCommand(UUID clientId, int x, int y, AlienColor color) {
        this.clientId = clientId;
        this.x = x;
        this.y = y;
        this.type = color;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.placeCrewMember(this.clientId, this.x, this.y, this.type);
    }
}
