/*
 * Registers a nickname for a client; the String and the UUID travel in the message, and execute
 * passes them, nickname first, to SocketServer.setNickname.
 */
package it.welletor.ingsw.is25am31.network.socket.clientServerMessages;

import it.welletor.ingsw.is25am31.network.socket.server.SocketServer;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

/**
 * concrete client-to-server message wrapper for SetNicknameCommand
 */
public class SetNicknameCommand implements ClientServerCommand, Serializable {

    @Serial
    private static final long serialVersionUID = 8331956855430845923L;

    /**
     * Sent as given, with no null or empty check on this side, so the server sees whatever the
     * client supplied.
     */
    private final String nickname;
    private final UUID clientId;

    public SetNicknameCommand(String nickname, UUID clientId) {
        this.nickname = nickname;
        this.clientId = clientId;
    }

    @Override
    public void execute(SocketServer server) throws Exception {
        server.setNickname(this.nickname, this.clientId);
    }
}
