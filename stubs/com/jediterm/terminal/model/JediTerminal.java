// Stand-in for JediTerm (not served): the terminal's text, as the shell writes it. Handles
// printable text, CR, LF, backspace, tab and the cursor and erase sequences a shell prompt uses;
// every other escape sequence (colours, modes, titles) is read and skipped.
package com.jediterm.terminal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JediTerminal {

    private static final int MAX_LINES = 2000;
    private static final Pattern PROMPT_PATH = Pattern.compile("[:\\s]([~/][^\\s$#\\]]*)\\]?\\s*[$#]\\s*$");

    private final List<StringBuilder> lines = new ArrayList<>();
    private int row;
    private int col;
    private int columns = 80;
    private int rows = 24;
    private int state;
    private final StringBuilder params = new StringBuilder();
    private String homePath = "";

    public JediTerminal() {
        lines.add(new StringBuilder());
    }

    public synchronized void setSize(int columns, int rows) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }

    public synchronized void process(char[] buf, int length) {
        for (int i = 0; i < length; i++) {
            put(buf[i]);
        }
    }

    public void print(String text) {
        process(text.toCharArray(), text.length());
    }

    private void put(char c) {
        switch (state) {
            case 1: // after ESC
                state = c == '[' ? 2 : c == ']' ? 3 : (c == '(' || c == ')') ? 5 : 0;
                params.setLength(0);
                return;
            case 2: // CSI: parameters up to a final byte
                if (c >= 0x40 && c <= 0x7e) {
                    state = 0;
                    csi(c);
                } else {
                    params.append(c);
                }
                return;
            case 3: // OSC: up to BEL or ESC \
                state = c == 7 ? 0 : c == 27 ? 4 : 3;
                return;
            case 4:
            case 5:
                state = 0;
                return;
            default:
        }
        if (c == 27) {
            state = 1;
        } else if (c == '\r') {
            col = 0;
        } else if (c == '\n') {
            newLine();
        } else if (c == '\b') {
            col = Math.max(0, col - 1);
        } else if (c == '\t') {
            col = Math.min(columns - 1, (col / 8 + 1) * 8);
        } else if (c >= ' ') {
            if (col >= columns) {
                col = 0;
                newLine();
            }
            StringBuilder line = lines.get(row);
            pad(line, col + 1);
            line.setCharAt(col++, c);
        }
    }

    private void newLine() {
        row++;
        if (row == lines.size()) {
            lines.add(new StringBuilder());
        }
        if (lines.size() > MAX_LINES) {
            lines.subList(0, MAX_LINES / 4).clear();
            row -= MAX_LINES / 4;
        }
    }

    private static void pad(StringBuilder line, int length) {
        while (line.length() < length) {
            line.append(' ');
        }
    }

    private int top() {
        return Math.max(0, lines.size() - rows);
    }

    private void csi(char c) {
        if (params.length() > 0 && !Character.isDigit(params.charAt(0)) && params.charAt(0) != ';') {
            return; // private modes such as ESC[?2004h
        }
        String[] p = params.toString().split(";");
        int n = p[0].isEmpty() ? 0 : Integer.parseInt(p[0]);
        int n1 = Math.max(1, n);
        StringBuilder line = lines.get(row);
        switch (c) {
            case 'A': row = Math.max(top(), row - n1); break;
            case 'B': for (int i = 0; i < n1; i++) newLine(); break;
            case 'C': col = Math.min(columns - 1, col + n1); break;
            case 'D': col = Math.max(0, col - n1); break;
            case 'G': col = Math.min(columns - 1, n1 - 1); break;
            case 'H':
            case 'f':
                int r = top() + n1 - 1;
                while (lines.size() <= r) lines.add(new StringBuilder());
                row = r;
                col = p.length > 1 && !p[1].isEmpty() ? Math.max(0, Integer.parseInt(p[1]) - 1) : 0;
                break;
            case 'K':
                if (n == 0 && col < line.length()) line.setLength(col);
                else if (n == 1) for (int i = 0; i <= col && i < line.length(); i++) line.setCharAt(i, ' ');
                else if (n == 2) line.setLength(0);
                break;
            case 'J':
                if (n == 0) {
                    if (col < line.length()) line.setLength(col);
                    lines.subList(row + 1, lines.size()).clear();
                } else if (n >= 2) {
                    clearScreen();
                }
                break;
            case 'P': if (col < line.length()) line.delete(col, Math.min(line.length(), col + n1)); break;
            case 'X': for (int i = col; i < col + n1 && i < line.length(); i++) line.setCharAt(i, ' '); break;
            case '@': if (col < line.length()) line.insert(col, " ".repeat(n1)); break;
            // This stub drops colour and style sequences, so its lines carry plain text only,
            // whereas JediTerm's terminal keeps text styles.
            default: // colours and other sequences are not drawn
        }
    }

    public synchronized void clearScreen() {
        lines.clear();
        lines.add(new StringBuilder());
        row = 0;
        col = 0;
    }

    public synchronized List<String> getLines() {
        List<String> copy = new ArrayList<>();
        for (StringBuilder line : lines) {
            copy.add(line.toString());
        }
        return copy;
    }

    public synchronized String getScreenText() {
        return String.join("\n", getLines());
    }

    public synchronized int getCursorRow() {
        return row;
    }

    public synchronized int getCursorX() {
        return col;
    }

    /** The home folder the file manager found, for a "~" in the prompt. */
    public synchronized void onFtpParsedHomePath(String homePath) {
        this.homePath = homePath == null ? "" : homePath;
    }

    /** The folder the prompt on the cursor line shows; the home folder when no prompt shows one. */
    public synchronized String getCurrentPath() {
        Matcher m = PROMPT_PATH.matcher(lines.get(row).toString());
        if (!m.find()) {
            return homePath;
        }
        String path = m.group(1);
        return path.startsWith("~") ? homePath + path.substring(1) : path;
    }
}
