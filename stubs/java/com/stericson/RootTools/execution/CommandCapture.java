/* Stand-in for RootTools' CommandCapture (not served): a Command that keeps its output. */
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {

    private final StringBuilder captured = new StringBuilder();

    public CommandCapture(int id, String... commands) {
        super(id, commands);
    }

    @Override
    public void output(int id, String line) {
        captured.append(line).append('\n');
    }

    @Override
    public String toString() {
        return captured.toString();
    }
}
