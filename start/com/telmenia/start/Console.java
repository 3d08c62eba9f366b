/*
 * Runs the app interactively. main runs this class through JUnitCore so Robolectric sets up the
 * Android environment. run starts a local backend on the adParamUrl port unless the backend
 * property is off, and launches the app with Phone. It then reads one command per line from
 * standard input until the input ends, quit is read, or the app kills its own process. After each
 * command it prints any not-found notice, every URL the app opened, and the screen in front. The
 * exit status is 0 only when the run passed.
 */
package com.telmenia.start;

import android.net.Uri;

import app.analytics.GameStore;
import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app under Robolectric from its launcher activity, with the stand-in backend
 * on this machine (unless -Dbackend=off), and reads lines from standard input:
 * tap TEXT | tap #N | type TEXT | back | wait SECONDS | shot FILE | quit.
 * After each line it prints the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    public static void main(String[] args) {
        // Running through JUnitCore gives this class the Robolectric runner it asks for, so
        // Android classes work inside run.
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HttpServer backend = null;
        if (!"off".equals(System.getProperty("backend"))) {
            // The backend must listen on the port the app will call for ad params.
            int port = Uri.parse(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "adParamUrl")).getPort();
            backend = Backend.start(port, Backend.defaultParams());
        }
        try {
            Phone phone = Phone.launch();
            System.out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                // The first word picks the command, and rest is whatever follows the first space,
                // trimmed, or empty for a bare word. For example, "tap #3" gives word tap and rest
                // #3.
                String word = line.split(" ", 2)[0];
                String rest = line.length() > word.length() ? line.substring(word.length() + 1).trim() : "";
                // done stays true for back, wait, shot and unknown words, so only tap and type can
                // print the not-found notice.
                boolean done = true;
                switch (word) {
                    case "tap":
                        // A rest of # and digits taps that item of a text-free list; any other
                        // rest is matched as a label.
                        done = rest.matches("#\\d+") ? phone.tapItem(Integer.parseInt(rest.substring(1))) : phone.tap(rest);
                        break;
                    case "type":
                        done = phone.type(rest);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitFor(Double.parseDouble(rest));
                        break;
                    case "shot":
                        phone.shot(rest);
                        System.out.println("wrote " + rest);
                        break;
                    case "quit":
                        // Returning from inside try still runs finally, so the backend is stopped.
                        return;
                    default:
                        System.out.println("unknown line; use tap, type, back, wait, shot or quit");
                }
                if (!done) System.out.println("not found on screen: " + rest);
                for (String url : phone.opened()) System.out.println("opened: " + url);
                // Cleared after printing, so each opened URL is reported once.
                phone.opened().clear();
                if (phone.processKilled()) {
                    System.out.println("the app ended its process");
                    break;
                }
                // The screen is printed after every command that does not end the process.
                System.out.print(phone.screen());
            }
        } finally {
            if (backend != null) backend.stop(0);
        }
    }
}
