/*
 * Client phases; ClientModel switches between them to control pinging and prompts.
 */
package it.welletor.ingsw.is25am31.view;

public enum ClientState {
  GAME_SELECTION,
  LOCKED,
  NICKNAME_SETTING,
  INITIAL,
  LOBBY,
  ASSEMBLE,
  ENDED_ASSEMBLE,
  CREW_PLACING,
  FLIGHT,
  EFFECT_RESOLUTION,
  ENDGAME,
  SPECTATOR
}
