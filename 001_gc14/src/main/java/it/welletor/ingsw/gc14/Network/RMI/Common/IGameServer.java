/*
 * Remote interface the client calls on the server: joinGame with a callback for pushes, the game
 * actions, each naming the acting player, ping for the heartbeat and disconnectPlayer to leave.
 */
package it.welletor.ingsw.gc14.Network.RMI.Common;

import it.welletor.ingsw.gc14.ErrorType;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IGameServer extends Remote {
    /**
     * Returns null when the join is accepted, otherwise the reason for the refusal.
     */
    ErrorType joinGame(String username, int nPlayers, IClientCallback client) throws RemoteException;
    void drawUpperTribeCard(String playerUsername, int pos) throws RemoteException;
    void drawLowerTribeCard(String playerUsername, int pos) throws RemoteException;
    void drawUpperBuildingCard(String playerUsername, int pos) throws RemoteException;
    void drawLowerBuildingCard(String playerUsername, int pos) throws RemoteException;
    void skipTurn(String playerUsername) throws RemoteException;
    void slotChoice(String playerUsername, int pos) throws RemoteException;
    void totemChoice(String playerUsername, String totem) throws RemoteException;

    void ping(String username) throws RemoteException;

    void disconnectPlayer(String username) throws RemoteException;
}
