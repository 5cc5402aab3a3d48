// Stand-in for JediTerm (not served): draws the terminal's text and sends typed keys to its shell.
// Like the program's JediTerm it keeps the command line's state for the command-history popup
// (seldanex.ui.cmdhint.CommandHintWindow), holds Up and Down back from the shell while that popup is open,
// and adds each command run at a prompt to the connection's history.
package com.jediterm.terminal.ui;

import com.jediterm.terminal.model.JediTerminal;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Pattern;
import javax.swing.JComponent;
import seldanex.App;
import seldanex.CmdWrap;
import seldanex.PathCommand;
import seldanex.ui.cmdhint.CommandHintWindow;

public class TerminalPanel extends JComponent {

    private final JediTermWidget widget;
    private final JediTerminal terminal;
    private static final Pattern PROMPT_END = Pattern.compile("[$#>%]\\s*$");
    private final Object sync_cmdwrap = new Object();
    private CmdWrap cmdWrap;
    private boolean cmdMode;
    private String lastCmd = "";
    private int lastCursorX = -1;
    private boolean dropTyped;
    private final CommandHintWindow hint;

    TerminalPanel(JediTermWidget widget, JediTerminal terminal) {
        this.widget = widget;
        this.terminal = terminal;
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });
        hint = new CommandHintWindow(this);
    }

    public JediTermWidget getWidget() {
        return widget;
    }

    /** Public so that popups can hand a key on to the terminal. The key listeners (the history popup's among them) run first. */
    @Override
    public void processKeyEvent(KeyEvent e) {
        boolean hinting = hint.isVisible() || hint.isBusy();
        if (e.getID() == KeyEvent.KEY_PRESSED && lastCursorX < 0) {
            updateCmdWrap(); // the first key after a prompt marks where the command starts
        }
        String command = e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER ? enteredCommand() : null;
        super.processKeyEvent(e);
        hinting = hinting || hint.isVisible() || hint.isBusy();
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            keyPressed(e, hinting);
        } else if (e.getID() == KeyEvent.KEY_TYPED) {
            keyTyped(e);
        }
        if (command != null) {
            lastCursorX = -1;
            if (!command.isEmpty() && widget.getTtyConnector() != null) {
                PathCommand cmd = new PathCommand("", command);
                cmd.setType("cmd");
                App.getInstance().getAppConfig().getRecentCmdList(widget.getTtyConnector().getConnectConfig()).addCommand(cmd);
                App.getInstance().save();
            }
        }
    }

    /** The command Enter runs: the popup's chosen one while it is open, else the one typed at the prompt. */
    private String enteredCommand() {
        int row = hint.getHistoryTable().getSelectedRow();
        if (hint.isVisible() && row > -1) {
            return ((PathCommand) hint.getHistoryTable().getValueAt(row, 0)).getCommand();
        }
        updateCmdWrap();
        return cmdMode ? cmdWrap.getCommandText() : "";
    }

    private void keyPressed(KeyEvent e, boolean hinting) {
        int code = e.getKeyCode();
        if (hinting && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ESCAPE
                || (code == KeyEvent.VK_C && e.isControlDown()))) {
            // the popup took the key; Esc and Ctrl-C also leave the shell's line alone
            dropTyped = code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_C;
            return;
        }
        String seq = null;
        switch (code) {
            case KeyEvent.VK_ENTER: seq = "\r"; break;
            case KeyEvent.VK_UP: seq = "\033[A"; break;
            case KeyEvent.VK_DOWN: seq = "\033[B"; break;
            case KeyEvent.VK_RIGHT: seq = "\033[C"; break;
            case KeyEvent.VK_LEFT: seq = "\033[D"; break;
            case KeyEvent.VK_HOME: seq = "\033[H"; break;
            case KeyEvent.VK_END: seq = "\033[F"; break;
            case KeyEvent.VK_DELETE: seq = "\033[3~"; break;
            case KeyEvent.VK_PAGE_UP: seq = "\033[5~"; break;
            case KeyEvent.VK_PAGE_DOWN: seq = "\033[6~"; break;
            default:
        }
        if (seq != null) {
            widget.send(seq);
            e.consume();
        }
    }

    private void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (dropTyped) {
            dropTyped = false;
            return;
        }
        if (c == KeyEvent.CHAR_UNDEFINED || c == '\n') {
            return;
        }
        widget.send(c == '\b' ? "\177" : String.valueOf(c));
        e.consume();
    }

    public Object getSync_cmdwrap() {
        return sync_cmdwrap;
    }

    /**
     * Reads the command line from the screen: the command starts at the column the cursor was in
     * at the first key after a prompt (see setLastCursorX); the line is a prompt when the text
     * before that column ends in $, #, > or %.
     */
    public void updateCmdWrap() {
        hint.setCharSize(new Dimension(charWidth(), charHeight()));
        List<String> lines;
        int row;
        int x;
        synchronized (terminal) {
            lines = terminal.getLines();
            row = terminal.getCursorRow();
            x = terminal.getCursorX();
        }
        String line = lines.get(row) + " ".repeat(Math.max(0, x - lines.get(row).length()));
        if (lastCursorX < 0) {
            lastCursorX = x;
        }
        int start = Math.min(lastCursorX, line.length());
        cmdMode = PROMPT_END.matcher(line.substring(0, start)).find();
        cmdWrap = new CmdWrap(line.substring(start).stripTrailing(), row - Math.max(0, lines.size() - getTermSize().height),
                line.substring(0, x));
    }

    public CmdWrap getCmdWrap() {
        return cmdWrap;
    }

    /** The cursor is at a shell prompt. */
    public boolean isCmdMode() {
        return cmdMode;
    }

    /** Full-screen programs are not told apart by this stand-in: the prompt test of isCmdMode decides. */
    public boolean isExecEscState() {
        return false;
    }

    /** A running command's output is not told apart by this stand-in: the prompt test of isCmdMode decides. */
    public boolean isExecPlainState() {
        return false;
    }

    public void setLastCmd(String lastCmd) {
        this.lastCmd = lastCmd;
    }

    /** The column the typed command starts in; -1: taken from the cursor at the next key. */
    public void setLastCursorX(int lastCursorX) {
        this.lastCursorX = lastCursorX;
    }

    /** Columns x rows on screen. */
    public Dimension getTermSize() {
        return new Dimension(Math.max(1, (getWidth() - 4) / charWidth()), Math.max(1, getHeight() / charHeight()));
    }

    int charWidth() {
        return getFontMetrics(getFont()).charWidth('W');
    }

    int charHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(widget.getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        int visible = Math.max(1, getHeight() / h);
        List<String> lines;
        int row;
        int cursorX;
        synchronized (terminal) {
            lines = terminal.getLines();
            row = terminal.getCursorRow();
            cursorX = terminal.getCursorX();
        }
        int first = Math.max(0, lines.size() - visible);
        g.setColor(widget.getForeground());
        for (int i = first; i < lines.size(); i++) {
            g.drawString(lines.get(i), 2, (i - first) * h + fm.getAscent());
        }
        int cursorRow = row - first;
        if (cursorRow >= 0 && widget.getTtyConnector() != null && widget.getTtyConnector().isConnected()) {
            String line = lines.get(row);
            int x = 2 + fm.stringWidth(line.substring(0, Math.min(line.length(), cursorX)))
                    + Math.max(0, cursorX - line.length()) * fm.charWidth(' ');
            g.setColor(new Color(widget.getForeground().getRed(), widget.getForeground().getGreen(),
                    widget.getForeground().getBlue(), 128));
            g.fillRect(x, cursorRow * h, fm.charWidth('W'), h);
        }
    }
}
