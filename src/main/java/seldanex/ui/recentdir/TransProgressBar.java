/*
 * Paints a progress bar as an outline plus a fill sized by value over maximum, without the
 * superclass painting.
 */
package seldanex.ui.recentdir;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JProgressBar;

public class TransProgressBar extends JProgressBar {

    private static final long serialVersionUID = 3135973580669825190L;
    Color borderColor = new Color(150, 180, 190);

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        float ratio = (float) (getValue()) / getMaximum();
        // For value 50, maximum 100 and width 200, ratio is 0.5 and fillWidth is 100, so the fill
        // is 97 pixels wide from x 2.
        int fillWidth = (int) (ratio * getWidth());
        g2d.setColor(borderColor);
        g2d.drawRect(1, 0, getWidth() - 2, getHeight() - 1);

        Color color = new Color(180, 220, 255);
        g2d.setColor(color);
        g2d.fillRect(2, 1, fillWidth - 3, getHeight() - 2);
    }
}
