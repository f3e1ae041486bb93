/*
 * Stand-in for RootTools' Command (not served): command lines run in one shell call, each output
 * line handed to output(id, line).
 */
package com.stericson.RootTools.execution;

public abstract class Command {

    final int id;
    final String[] commands;
    private boolean finished;
    int exitCode = -1;

    public Command(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    public abstract void output(int id, String line);

    synchronized void finish(int exitCode) {
        this.exitCode = exitCode;
        finished = true;
        notifyAll();
    }

    public synchronized Command waitForFinish() throws InterruptedException {
        while (!finished) {
            wait();
        }
        return this;
    }

    public int getExitCode() {
        return exitCode;
    }
}
