package it.welletor.ingsw.gc14.View;

import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;

public interface IView {


    /**
     * Model the view draws from; the GUI skips rendering until one is set.
     */
    public void setModel(MiniModel miniModel);

    public void render();
    /**
     * Show an error on the UI.
     *
     * @param errorType message error type
     * @param message message error message
     */
    public void showError(ErrorType errorType, String message);
}
