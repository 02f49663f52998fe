/*
 * Client-side entry point for player actions: each action method forwards the request through the
 * remote client, tagged with the stored username, while setModel hands each new mini model to the
 * view. The constructor leaves the client null and the username unset, so setClient and
 * setMyUsername must run before any action method, or the call throws NullPointerException or
 * sends a null username.
 */
package it.welletor.ingsw.gc14.Controller;

import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.View.IView;

public class ClientController {
    private MiniModel miniModel;
    private final IView view;
    private IClient client; //interface that allows the controller to make remote calls to the server to ask for an action
    private String myUsername;

    public ClientController(IView view) {
        this.view = view;
        this.client = null;
    }

    public MiniModel getMiniModel() {
        return miniModel;
    }

    public IView getView() {
        return view;
    }

    public String getMyUsername() {
        return myUsername;
    }

    public void setClient(IClient client) {
        this.client = client;
    }

    public IClient getClient() {
        return client;
    }

    //setters
    public void setModel(MiniModel model) {
        this.miniModel = model;
        // Model updates go through here so the view is given each new model as soon as the
        // controller stores it.
        this.view.setModel(this.miniModel);
    }


    public void setMyUsername(String username) {
        this.myUsername = username;
    }

    //ACTION METHODS
    public void drawUpperTribeCard(int pos) {
        this.client.drawUpperTribeCard(this.myUsername, pos);
    }

    public void drawLowerTribeCard(int pos) {
        this.client.drawLowerTribeCard(this.myUsername, pos);
    }

    public void drawUpperBuildingCard(int pos) {
        this.client.drawUpperBuildingCard(this.myUsername, pos);
    }

    public void drawLowerBuildingCard(int pos) {
        this.client.drawLowerBuildingCard(this.myUsername, pos);
    }

    public void skipTurn() {
        this.client.skipTurn(this.myUsername);
    }

    public void slotChoice(int pos) {
        this.client.slotChoice(this.myUsername, pos);
    }

    /**
     * The choice is checked locally before any remote call: pos must index availableTotems, so
     * with three totems pos 0 to 2 is sent, while pos 3 or -1 only shows a WRONG_ACTION error; a
     * null model or null list is refused the same way.
     */
    public void totemChoice(int pos) {
        if (this.miniModel != null && this.miniModel.availableTotems != null &&
                pos >= 0 && pos < this.miniModel.availableTotems.size()) {
            this.client.totemChoice(this.myUsername, String.valueOf(this.miniModel.availableTotems.get(pos)));
        }
        else
            this.view.showError(ErrorType.WRONG_ACTION, "ERROR: Invalid Totem Choice");
    }

    public void disconnect() {
        this.client.notifyDisconnection();
    }
}
