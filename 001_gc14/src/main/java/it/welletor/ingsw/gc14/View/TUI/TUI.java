/*
 * Draws the game in a terminal. `render` picks one of three screens by game stage: totem choice,
 * final standings, or the board with players' hands. Each screen is built as a string with
 * `AsciiTable` from the `MiniModel`, drawn by `display` (which clears and centers) and followed by
 * a command hint from `printLine`. When a JLine `LineReader` has been set, output goes through
 * `printAbove` so the input prompt stays at the bottom; otherwise it goes to standard output.
 * `username` is compared with the model to word error messages and the standings banner.
 */
package it.welletor.ingsw.gc14.View.TUI;

import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.View.IView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jline.reader.LineReader;
import org.jline.terminal.Terminal;

public class TUI implements IView{
    private MiniModel model;
    private String username;
    private LineReader lineReader;
    private Terminal terminal;

    /**
     * `username` stays empty until `setUsername`, and `showError` and the standings compare
     * against it.
     */
    public TUI(MiniModel model) {
        this.model = model;
        this.username = "";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setModel(MiniModel model) {
        this.model = model;
    }

    /**
     * Sets the JLine LineReader so we can use printAbove()
     * for rendering that doesn't disrupt the input prompt.
     */
    public void setLineReader(LineReader lineReader) {
        this.lineReader = lineReader;
        // The terminal is kept only for `center`'s width lookup; without a reader, content is
        // printed uncentered.
        this.terminal = lineReader.getTerminal();
    }

    @Override
    public synchronized void render(){
        // Nothing is drawn until a model exists.
        if (model == null) return;

        GameStages stage = model.currentState.getGameStage();

        // Every stage other than TOTEM_CHOICE and ENDED falls through to the board screen.
        if (stage == GameStages.TOTEM_CHOICE) {
            display(buildTotemsContent());
            printLine("\u001B[2mCommands: totem <pos>\u001B[0m");
        } else if (stage == GameStages.ENDED) {
            // Clear previous screen contents
            display(buildStandingContent());
            printLine("Type 'rematch' to play again or 'quit' to exit");
        } else {
            display(buildBoardContent());
            printLine("\u001B[2mCommands: slot <pos> | draw upper/lower tribe/building <pos> | totem <pos> | skip | clear | details buildings/events/characters | quit\u001B[0m");
        }
    }

    /**
     * Redraws the board. Called after commands like 'details' that return
     * to the board view instead of escalating to a full render() flow.
     */
    public void renderBoard() {
        display(buildBoardContent());
        printLine("\u001B[2mCommands: slot <pos> | draw upper/lower tribe/building <pos> | totem <pos> | skip | clear | details buildings/events/characters | quit\u001B[0m");
    }

    @Override
    public void showError(ErrorType error, String message) {
        String text;

        //check in case of wrongAction to overwrite to "turn error message"
        if (error == ErrorType.WRONG_ACTION
                && model != null
                && model.currentState.getCurrentPlayer() != null
                && !model.currentState.getCurrentPlayer().getUserName().equals(username)) {

            // A WRONG_ACTION raised while another player holds the turn becomes a turn message;
            // with no current player, the server's own text is kept.
            text = "It's not your turn";
        } else {
            text = message;
        }

        if (error == ErrorType.SERVER_CRASHED) {
            text += "\n" + "Press any key to continue";
        }

        // Re-render current screen, then show error below the board
        this.render();
        // Printed after `render` because `display` clears the screen, which would erase an error
        // printed earlier; the ANSI codes color it red and then reset.
        printLine("\u001B[31m" + text + "\u001B[0m");
    }

    private String buildBoardContent() {
        // Board on the left, hands on the right, with a 3-space gap; `sideBySide` pads the board
        // lines so the hands stay aligned.
        List<String> left = List.of(boardStamp().split("\n"));
        List<String> right = List.of(buildAllHandsContent().split("\n"));
        return AsciiTable.sideBySide(left, right, 3);
    }

    private String buildAllHandsContent() {
        List<Player> players = new ArrayList<>(model.players.values());
        // Disconnected players are removed from the hands and listed in a separate box below
        // instead.
        players.removeIf(p -> model.disconnectedPlayers.contains(p.getUserName()));

        if (players.isEmpty())
            return "";

        int n = players.size();
        // The first three players, in map iteration order, go in the left column and the rest in
        // the right; with 5 players, 0–2 are on the left and 3–4 on the right.
        int leftCount = Math.min(3, n);

        StringBuilder leftSb  = new StringBuilder();
        StringBuilder rightSb = new StringBuilder();

        for (int i = 0; i < leftCount; i++) {
            leftSb.append(players.get(i).toString()).append("\n");
        }
        for (int i = leftCount; i < n; i++) {
            rightSb.append(players.get(i).toString()).append("\n");
        }

        String handsBlock;
        if (rightSb.isEmpty()) {
            handsBlock = leftSb.toString();
        } else {
            // A limit of -1 keeps the trailing empty string left by the final newline, so both
            // columns get a blank last line.
            handsBlock = AsciiTable.sideBySide(
                    List.of(leftSb.toString().split("\n", -1)),
                    List.of(rightSb.toString().split("\n", -1)),
                    3);
        }

        if (!model.disconnectedPlayers.isEmpty()) {
            AsciiTable box = new AsciiTable(BorderStyle.ROUNDED, 1);
            box.addHeader("Disconnected");
            model.disconnectedPlayers.forEach(box::addRow);
            handsBlock += "\n" + box.build();
        }

        return handsBlock;
    }

    private String buildTotemsContent() {
        // One column per totem in a single row, labelled "0.", "1." and so on, matching the
        // position the "totem <pos>" command takes.
        AsciiTable totemTable = new AsciiTable(BorderStyle.ROUNDED, model.availableTotems.size());
        List<String> row = new ArrayList<>();
        for(int i = 0; i < model.availableTotems.size() ; i++){
            row.add(i + "." + model.availableTotems.get(i));
        }
        totemTable.addRow(row);
        String current = (model.currentState.getCurrentPlayer() != null)
                ? model.currentState.getCurrentPlayer().getUserName() + " — " : "";
        return current + "TOTEMS AVAILABLE:\n" + totemTable.build();
    }

    private String buildStandingContent() {
        if (model.standingPlayers == null || model.standingPlayers.isEmpty()) return "";
        // The first entry of `standingPlayers` is treated as the winner.
        boolean iWon = model.standingPlayers.get(0).getUserName().equals(username);
        String banner = iWon ? "WINNER!" : "GAME OVER";

        List<String> lines = new ArrayList<>();
        for (int i = 0; i < model.standingPlayers.size(); i++) {
            Player p = model.standingPlayers.get(i);
            lines.add((i + 1) + ". " + p.getUserName()
                    + " (" + p.getTotem().toString() + ")"
                    + "  🍖:" + p.getFoodValue()
                    + "  🏅:" + p.getPrestigeValue());
        }
        int contentWidth = lines.stream().mapToInt(AsciiTable::displayWidth).max().orElse(0);
        // Centers the banner over the widest line; for example, content 30 columns wide and a
        // 9-column banner give a pad of 10. The pad is clamped to 0 when the banner is wider.
        int pad = (contentWidth - AsciiTable.displayWidth(banner)) / 2;
        pad = Math.max(0, pad);
        AsciiTable st = new AsciiTable(BorderStyle.ROUNDED, 1);
        st.addHeader(" ".repeat(pad) + banner);
        lines.forEach(st::addRow);
        return st.build();
    }

    private void display(String content) {
        // `\033[H` moves the cursor home and `\033[2J` clears the screen, so each call replaces
        // the previous frame.
        String cleared = "\033[H\033[2J" + center(content);
        if (lineReader != null) {
            // printAbove() = print content while keeping the prompt at the bottom
            lineReader.printAbove(cleared);
        } else {
            System.out.print(cleared);
            System.out.println();
            System.out.flush();
        }
    }

    private void printLine(String text) {
        if (lineReader != null) {
            lineReader.printAbove(text);
        } else {
            System.out.println(text);
            System.out.flush();
        }
    }

    /**
     * Centers multi-line content horizontally within the terminal width.
     */
    private String center(String content) {
        // Centering is skipped when there is no terminal or its width is reported as 0 or less.
        if (terminal == null) return content;
        int termWidth = terminal.getWidth();
        if (termWidth <= 0) return content;

        String[] lines = content.split("\n", -1);
        int maxWidth = 0;
        for (String line : lines) {
            int w = visibleLength(line);
            if (w > maxWidth) maxWidth = w;
        }

        // A terminal 100 wide with content 60 wide gives 20 spaces of indent; when the content is
        // as wide as the terminal or wider, it is returned unchanged.
        int pad = (termWidth - maxWidth) / 2;
        if (pad <= 0) return content;

        String prefix = " ".repeat(pad);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            // Empty lines get no indent, which avoids trailing whitespace.
            if (!lines[i].isEmpty()) {
                sb.append(prefix);
            }
            sb.append(lines[i]);
            if (i < lines.length - 1) sb.append("\n");
        }
        return sb.toString();
    }

    private int visibleLength(String line) {
        return AsciiTable.displayWidth(line);
    }

    public String boardStamp(){
        // One column per slot; indices follow the map's iteration order, and an empty slot shows a
        // blank cell.
        AsciiTable tableSlotMap = new AsciiTable(BorderStyle.ROUNDED, model.slotPlayerMap.size());

        List<String> row1 = new ArrayList<>(),row2 = new ArrayList<>();
        int indexSlotMap = 0;
        for(Map.Entry<Slot, Player> e : model.slotPlayerMap.entrySet()){
            row1.add(indexSlotMap++ + "." + e.getKey().toStringTUI());
            row2.add(e.getValue() != null ? e.getValue().getUserName() : " ");
        }

        //upper
        AsciiTable upperTableCards = new AsciiTable(BorderStyle.ROUNDED,2);
        //lower
        AsciiTable lowerTableCards = new AsciiTable(BorderStyle.ROUNDED,2);

        upperTableCards.addHeader("Char/\u001b[38;5;180mEvents\u001B[0m","Building");
        lowerTableCards.addHeader("Char/\u001B[38;5;180mEvents\u001B[0m","Building");

        // The table has as many rows as the longer list, the shorter column is padded with empty
        // cells, and each column numbers its cards from 0.
        int maxUpper = Math.max(model.upperListTribeCards.size(), model.upperListBuildingCards.size());
        for (int i = 0; i < maxUpper; i++) {
            String t = (i < model.upperListTribeCards.size())
                    ? i + ":" + model.upperListTribeCards.get(i).toStringBoard() : "";
            String b = (i < model.upperListBuildingCards.size())
                    ? i + ":" + model.upperListBuildingCards.get(i).toStringBoard() : "";
            upperTableCards.addRow(t, b);
        }
        int maxLower = Math.max(model.lowerListTribeCards.size(), model.lowerListBuildingCards.size());
        for (int i = 0; i < maxLower; i++) {
            String t = (i < model.lowerListTribeCards.size())
                    ? i + ":" + model.lowerListTribeCards.get(i).toStringBoard() : "";
            String b = (i < model.lowerListBuildingCards.size())
                    ? i + ":" + model.lowerListBuildingCards.get(i).toStringBoard() : "";
            lowerTableCards.addRow(t, b);
        }

        // Player names are added before slot labels, so each name appears above its slot.
        tableSlotMap.addRow(row2);
        tableSlotMap.addRow(row1);

        String upperSection = upperTableCards.build();
        // The order card's text is joined directly onto the slot table with no separator.
        String middleSection = model.orderLogicCard.toString() +tableSlotMap.build();
        String lowerSection = lowerTableCards.build();

        // The state's string form heads the board, followed by the upper cards, the order and slot
        // area, and the lower cards.
        return model.currentState + "\n" +
                upperSection + "\n" +
                middleSection + "\n" +
                lowerSection;
    }
}
