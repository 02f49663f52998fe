/*
 * Receives the server's pushes over RMI and hands them to the client controller. A full board
 * snapshot replaces the controller's model. A later event is either shown as an error or applied
 * to that model in place. Both paths end by redrawing the view.
 */
package it.welletor.ingsw.gc14.Network.RMI.Client;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.RMI.Common.IClientCallback;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ClientCallbackImpl extends UnicastRemoteObject implements IClientCallback {

    private final ClientController clientController;

    /**
     * The UnicastRemoteObject superclass constructor exports this object as soon as it is built,
     * which is why construction can throw RemoteException.
     */
    public ClientCallbackImpl(ClientController clientController) throws RemoteException {
        this.clientController = clientController;
    }

    @Override
    public void onGameInit(MiniModel model) throws RemoteException {
        clientController.setModel(model);
        clientController.getView().render();
    }

    @Override
    public void onAction(NetworkEvent event) throws RemoteException {
        // An error event only reaches the view and never changes the model.
        if (event.isError())  clientController.getView().showError(event.getErrorType(), event.toString());
        // With no board yet the event is let pass: the board that follows already holds it.
        else if (clientController.getMiniModel() != null) {
            event.apply(clientController.getMiniModel());
            clientController.getView().render();
        }
    }
}
