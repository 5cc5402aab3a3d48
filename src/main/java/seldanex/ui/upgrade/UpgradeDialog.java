// Stand-in for the purchase / billing service (not rebuilt): it always answers unpaid, so pro stays off.
package seldanex.ui.upgrade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import seldanex.MainWindow;

/**
 * The "升级专业版" dialog. The constructor shows it; "购买" asks the billing stand-in, which answers
 * unpaid.
 */
public class UpgradeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	JLabel stateLabel = new JLabel("专业版未开通");

	public UpgradeDialog(MainWindow mainWindow) {
		super(mainWindow, "升级专业版", true);
		JPanel contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new MigLayout("insets 20 20 20 20", "[grow]", "[]20[]"));
		contentPanel.add(stateLabel, "wrap");
		JButton buyButton = new JButton("购买");
		contentPanel.add(buyButton, "split 2,align center");
		buyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!isPaid()) {
					stateLabel.setText("未支付，专业版未开通");
				}
			}
		});
		JButton closeButton = new JButton("关闭");
		contentPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		pack();
		setLocationRelativeTo(mainWindow);
		setVisible(true);
	}

	/** The billing service's answer: always unpaid. */
	boolean isPaid() {
		return false;
	}
}
