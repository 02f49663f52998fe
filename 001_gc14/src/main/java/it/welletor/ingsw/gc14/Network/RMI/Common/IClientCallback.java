/*
 * Remote interface the server calls on each client: onGameInit delivers a whole board snapshot,
 * and onAction delivers one event applied on top of it.
 */
package it.welletor.ingsw.gc14.Network.RMI.Common;

import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IClientCallback extends Remote, Serializable {
    void onGameInit(MiniModel model) throws RemoteException;
    void onAction(NetworkEvent event) throws RemoteException;
}
