/*
 * Replaces whatever labels the ranking box held with one "nickname: score" label per entry, sorted
 * by score in reverse, so players with equal scores keep the order in which the map yields them.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Controller of the final screen: the ranking, highest score first.
 */
public class FinalStageController {

    @FXML
    private VBox rankingBox;

    public void setRanking(Map<Player, Integer> ranking) {
        rankingBox.getChildren().clear();
        ranking.entrySet().stream()
                .sorted(Map.Entry.<Player, Integer>comparingByValue().reversed())
                .forEach(e -> rankingBox.getChildren().add(new Label(e.getKey().getNickname() + ": " + e.getValue())));
    }
}
