/*
 * Reads launcher commands from standard input until one is accepted. It then either starts the
 * shared server or connects a client with the chosen transport and renderer. main keeps calling
 * parseInput, which returns false only for an unrecognised command, and "quit" ends the process.
 * For a client command, requestIpAddress reads lines until isValidIpAddress accepts one. The
 * connection attempt repeats only on connection-refused failures.
 */
package it.welletor.ingsw.is25am31;

import it.welletor.ingsw.is25am31.network.SharedRmiSocket;
import it.welletor.ingsw.is25am31.network.rmi.client.RmiClient;
import it.welletor.ingsw.is25am31.network.socket.client.SocketClient;
import it.welletor.ingsw.is25am31.view.gui.GuiRenderer;
import it.welletor.ingsw.is25am31.view.tui.TuiRenderer;

import java.net.ConnectException;
import java.util.Scanner;
import java.util.regex.Pattern;

public class Main {
    /** One scanner for every prompt, as a scanner may read ahead of the line it returns. */
    private static final Scanner in = new Scanner(System.in);

    public static void main(String[] args) throws Exception {
        System.out.println("Welcome to the Galaxy Trucker game launcher.\n"
                + "To start the server, write 'run server'.\n"
                + "To start the client, write 'run <connection type> client <ui type>' (connection types: rmi, socket), (ui types: tui, gui).\n"
                + "To quit the launcher, write 'quit'");

        String input;

        // The prompt is shown again only after the default branch, since every other branch
        // returns true or exits.
        do {
            System.out.print("> ");
            input = in.nextLine();
        } while (!parseInput(input));
    }

    private static boolean parseInput(String input) throws Exception {
        boolean connectionSuccessful = false;

        switch (input) {
            case "quit":
                System.exit(0);
                break;
            case "run server":
                SharedRmiSocket.start();
                break;
            case "run rmi client tui":
            case "run rmi client gui":
            case "run socket client tui":
            case "run socket client gui":
                System.out.print("Insert server IP address\n> ");

                // Only the two ConnectException types are caught and retried; any other exception
                // from a connect call leaves main.
                while (!connectionSuccessful) {
                    String serverIp = requestIpAddress();
                    try {
                        // This switch runs the same input again to pick the transport and
                        // renderer, and each case here is reachable only through the matching
                        // outer case.
                        switch (input) {
                            case "run rmi client tui" ->
                                    RmiClient.connect(serverIp, TuiRenderer.getInstance());
                            case "run rmi client gui" ->
                                    RmiClient.connect(serverIp, GuiRenderer.getInstance());
                            case "run socket client tui" ->
                                    SocketClient.start(serverIp, "1235", TuiRenderer.getInstance());
                            case "run socket client gui" ->
                                    SocketClient.start(serverIp, "1235", GuiRenderer.getInstance());
                        }
                        connectionSuccessful = true;
                    } catch (ConnectException | java.rmi.ConnectException e) {
                        System.err.println("Connection attempt failed");
                    }

                    if (!connectionSuccessful) {
                        // The 50 ms pause sits between the System.err message and the next
                        // System.out prompt, which are separate streams.
                        Thread.sleep(50);
                        System.out.println("Try inserting IP address again");
                        System.out.print("> ");
                    }
                }
                break;
            default:
                System.err.println("Invalid command");
                Thread.sleep(50);
                return false;
        }

        return true;
    }

    private static String requestIpAddress() throws InterruptedException {
        String ipAddress;
        // The first line is read without a new prompt, because the caller already printed one;
        // after each rejected line the prompt is printed again before rereading.
        for (ipAddress = in.nextLine(); !isValidIpAddress(ipAddress); ipAddress = in.nextLine()) {
            System.err.println("Invalid address format, try again");
            Thread.sleep(50);
            System.out.print("> ");
        }

        return ipAddress;
    }

    private static boolean isValidIpAddress(String ipAddress) {
        String ipPattern =
                "^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.?\\b){4}$";
        return Pattern.compile(ipPattern).matcher(ipAddress).matches();
    }
}
