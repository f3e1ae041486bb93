/*
 * Stand-in for RootTools' Shell (not served): one long-lived shell process; each added Command
 * runs in it in turn, its lines joined by newlines, and ends with a marker line carrying the
 * exit code. A command may add another from its output callback: that one runs in a shell of
 * its own, as the caller's shell is busy.
 */
package com.stericson.RootTools.execution;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeoutException;

public class Shell {

    private static final String MARKER = "F*D^W@#FGF";

    private final Process process;
    private final BufferedReader reader;
    private final Writer writer;
    private final String program;
    private Thread runner;
    private final boolean root;

    private Shell(String program) throws IOException, TimeoutException, RootDeniedException {
        this.program = program;
        process = new ProcessBuilder(program).redirectErrorStream(true).start();
        reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        writer = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        CommandCapture id = new CommandCapture(0, "id -u");
        run(id);
        String[] lines = id.toString().trim().split("\n");
        root = lines[lines.length - 1].trim().equals("0");
        if (program.equals("su") && !root) {
            process.destroy();
            throw new RootDeniedException("su did not give root");
        }
    }

    public static Shell open(String program) throws IOException, TimeoutException, RootDeniedException {
        return new Shell(program);
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isAlive() {
        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /** Runs the command; waitForFinish on the returned command waits for its end. */
    public Command add(Command command) throws IOException {
        if (runner == Thread.currentThread()) {
            // Added from inside another command's output: this shell is busy, use a fresh one.
            try {
                new Shell(program).run(command);
                return command;
            } catch (Exception e) {
                command.finish(-1);
                throw new IOException(e);
            }
        }
        // Runs the command before returning, unlike RootTools, which queues it and returns at
        // once.
        synchronized (this) {
            runner = Thread.currentThread();
            try {
                run(command);
            } finally {
                runner = null;
            }
        }
        return command;
    }

    private void run(Command command) throws IOException {
        StringBuilder script = new StringBuilder();
        for (String line : command.commands) {
            script.append(line).append('\n');
        }
        script.append("echo \"").append(MARKER).append(" $?\"\n");
        writer.write(script.toString());
        writer.flush();
        String line;
        int exit = -1;
        while ((line = reader.readLine()) != null) {
            int at = line.indexOf(MARKER);
            if (at >= 0) {
                if (at > 0) {
                    command.output(command.id, line.substring(0, at));
                }
                exit = Integer.parseInt(line.substring(at + MARKER.length()).trim());
                break;
            }
            command.output(command.id, line);
        }
        command.finish(exit);
    }
}
