/*
 * Shows a modal Swing form for creating or editing one tunnel entry (local, remote or SOCKS5) and
 * writes the result into a shared list of TunnelConfig objects. The constructor builds the fields
 * and fills them from the old entry when editing. It then shows the dialog, which blocks until
 * save or cancel hides it. save checks the text fields, copies the values into tabBar, replaces or
 * appends it in configList, saves the whole list through App.saveConfig and asks the owning
 * TunnelPanel to refresh. The type combo's listener enables the target fields only for the local
 * and remote types.
 */
package seldanex.ui.connect.forward;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.config.TunnelConfig;

public class TunnelDialog extends JDialog {

    private static final long serialVersionUID = 5676481817982461239L;

    TunnelPanel parentPanel;
    /**
     * Entry that save fills and stores. It is created empty in the constructor, so each dialog
     * stores a new object rather than changing the old entry.
     */
    TunnelConfig tabBar;
    /**
     * The entry being edited. It is read for prefill and, in save, for its id only in edit mode.
     */
    TunnelConfig leftPanel;
    /**
     * True in edit mode. It decides between keeping the old id or drawing a random one, and
     * between replacing or appending in the list.
     */
    boolean activeTab;

    JPanel SshTerminalPanel;
    JPanel buttonPanel;
    JTextField nameField;
    JTextField listenPortField;
    JTextField bindIpField;
    JTextField targetAddrField;
    JTextField targetPortField;
    Random random = new Random();
    JComboBox<String> typeCombo;
    /**
     * The caller's own list, not a copy, so save changes it in place before saving it.
     */
    ArrayList<TunnelConfig> configList;
    /**
     * Kept as fields so the type listener can enable and disable them along with the target text
     * fields.
     */
    JLabel targetAddrLabel = new JLabel("目标地址:");
    JLabel targetPortLabel = new JLabel("目标端口:");

    // forEdit为false是新建，为true是编辑
    TunnelDialog(TunnelPanel pfPanel, TunnelConfig pfConfig_old, ArrayList<TunnelConfig> pfConfigList_temp, boolean forEdit) {
        // The dialog is owned by the window that contains the panel, and it is centred on that
        // same window further down.
        super(SwingUtilities.getWindowAncestor(pfPanel));
        this.configList = pfConfigList_temp;
        this.parentPanel = pfPanel;
        this.leftPanel = pfConfig_old;
        this.tabBar = new TunnelConfig();
        this.activeTab = forEdit;

        if (!forEdit) {
            setTitle("新建隧道");
        } else {
            setTitle("编辑隧道 - " + pfConfig_old.getName());
        }

        JPanel contentPanel = (JPanel) this.getContentPane();
        contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0[]0[]0[]"));

        SshTerminalPanel = new JPanel();

        SshTerminalPanel.setLayout(new MigLayout("insets 12 10 7 10", "[]0[]", "[]2[]2[]2[]2[]2[]"));
        this.add(SshTerminalPanel, "growx ,growy,wrap");

        JPanel p1 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p1, "wrap");
        p1.add(new JLabel("名称:"), "width :70:");
        nameField = new JTextField();
        p1.add(nameField, "width :200:");

        JPanel p2 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p2, "wrap");
        p2.add(new JLabel("类型:"), "width :70:");
        typeCombo = new JComboBox<String>();
        typeCombo.addItem("本地");
        typeCombo.addItem("远程");
        typeCombo.addItem("SOCKS5");
        p2.add(typeCombo, "width :200:");
        // Registered before the edit prefill, so setSelectedItem there fires it too, and an old
        // SOCKS5 entry opens with the target fields disabled. Selecting 本地, which is already the
        // first item, fires no change, and that is fine because the fields start enabled.
        typeCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean b = false;
                if (typeCombo.getSelectedItem().equals("SOCKS5")) {
                    b = false;
                } else {
                    b = true;
                }
                targetAddrLabel.setEnabled(b);
                targetPortLabel.setEnabled(b);
                targetAddrField.setEnabled(b);
                targetPortField.setEnabled(b);
                targetAddrField.setEditable(b);
                targetPortField.setEditable(b);
            }
        });

        JPanel p4 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p4, "wrap");
        p4.add(new JLabel("监听端口:"), "width :70:");
        listenPortField = new JTextField();
        p4.add(listenPortField, "width :200:");

        JPanel p3 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p3, "wrap");
        p3.add(new JLabel("绑定ip:"), "width :70:");
        // Defaults to the loopback address; edit mode overwrites it with the stored value.
        bindIpField = new JTextField("127.0.0.1");
        p3.add(bindIpField, "width :200:");

        JPanel p5 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p5, "wrap");
        p5.add(targetAddrLabel, "width :70:");
        targetAddrField = new JTextField("127.0.0.1");
        p5.add(targetAddrField, "width :200:");
        JPanel p6 = new JPanel(new MigLayout("insets 0 0 0 0"));
        SshTerminalPanel.add(p6, "wrap");
        p6.add(targetPortLabel, "width :70:");
        targetPortField = new JTextField();
        p6.add(targetPortField, "width :200:");

        buttonPanel = new JPanel();
        this.add(buttonPanel, "growx,wrap");
        buttonPanel.setLayout(new MigLayout("insets 0 0 10 15 ,align right"));
        JButton button_ok = new JButton("确定");
        button_ok.setFocusable(false);
        buttonPanel.add(button_ok);
        button_ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        JButton button_cancel = new JButton("取消");
        button_cancel.setFocusable(false);
        buttonPanel.add(button_cancel);
        button_cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        //编辑时
        if (forEdit) {
            nameField.setText(pfConfig_old.getName());
            // If the old type matches none of the three constants, the combo stays on its first
            // item, 本地.
            if (pfConfig_old.getType() == TunnelConfig.REMOTE) {
                typeCombo.setSelectedItem("远程");
            } else if (pfConfig_old.getType() == TunnelConfig.LOCAL) {
                typeCombo.setSelectedItem("本地");
            } else if (pfConfig_old.getType() == TunnelConfig.SOCKS5) {
                typeCombo.setSelectedItem("SOCKS5");
            }

            bindIpField.setText(pfConfig_old.getBindIp());
            listenPortField.setText(pfConfig_old.getListenPort() + "");
            targetAddrField.setText(pfConfig_old.getTargetHost());
            // Ports are turned into text with + "", so a SOCKS5 entry saved with a target port of
            // 0 shows 0 here.
            targetPortField.setText(pfConfig_old.getTargetPort() + "");
        }
        Window parentWindow = SwingUtilities.getWindowAncestor(pfPanel);
        // The pack call that follows works out the size again from the components' preferred
        // sizes, replacing this 400x300.
        this.setSize(400, 300);
        this.pack();
        this.setLocationRelativeTo(parentWindow);
        // Modal is set before setVisible(true). That call then blocks until save or cancel hides
        // the dialog, so the constructor returns only after the user is done.
        this.setModal(true);
        this.setVisible(true);

    }

    /**
     * The checks run in a fixed order and stop at the first failure, which shows a message and
     * focuses that field. Nothing is written until every check passes.
     */
    void save() {
        String type = (String) typeCombo.getSelectedItem();
        // Only SOCKS5 changes under toLowerCase and becomes socks5. The Chinese labels stay as
        // they are, so the branches below compare against 远程 and 本地 directly.
        type = type.toLowerCase();
        int port = 0;
        int dstPort = 0;

        if (nameField.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "请输入名称!");
            nameField.requestFocus();
            return;
        }

        if (listenPortField.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "请输入监听端口!");
            listenPortField.requestFocus();
            return;
        }

        // Target host and port are required only for local and remote tunnels.
        if (targetAddrField.getText().trim().equals("") && !type.equals("socks5")) {
            JOptionPane.showMessageDialog(this, "请输入目标地址!");
            targetAddrField.requestFocus();
            return;
        }

        if (targetPortField.getText().trim().equals("") && !type.equals("socks5")) {
            JOptionPane.showMessageDialog(this, "请输入目标端口!");
            targetPortField.requestFocus();
            return;
        }

        try {
            // Example: " 8080 " is trimmed and parsed to 8080, while "80a" throws and the user is
            // asked to enter it again.
            port = Integer.parseInt(listenPortField.getText().trim());
        } catch (Exception e2) {
            JOptionPane.showMessageDialog(this, "请输入数字端口号!");
            listenPortField.requestFocus();
            return;
        }

        try {
            // For SOCKS5 a blank or non-numeric target port is accepted: the exception is
            // swallowed and dstPort stays 0.
            dstPort = Integer.parseInt(targetPortField.getText().trim());
        } catch (Exception e2) {
            if (!type.equals("socks5")) {
                JOptionPane.showMessageDialog(this, "请输入数字端口号!");
                targetPortField.requestFocus();
                return;
            }
        }

        if (type.equals("socks5")) {

        }

        int id = 0;

        // Editing keeps the old entry's id so the replace loop below can find it. A new entry gets
        // Math.abs of a random int.
        if (this.activeTab) {
            id = this.leftPanel.getId();
        } else {
            id = Math.abs(random.nextInt());
        }
        tabBar.setId(id);
        tabBar.setId(id);
        tabBar.setName(nameField.getText().trim());
        if (type.equals("socks5")) {
            tabBar.setType(TunnelConfig.SOCKS5);
        } else if (type.equals("远程")) {
            tabBar.setType(TunnelConfig.REMOTE);
        } else if (type.equals("本地")) {
            tabBar.setType(TunnelConfig.LOCAL);
        }
        tabBar.setListenPort(port);
        tabBar.setBindIp(bindIpField.getText().trim());
        tabBar.setListenPort(port);
        tabBar.setTargetHost(targetAddrField.getText().trim());
        tabBar.setTargetPortValue(dstPort);
        // Both an edit and a new entry are persisted through App.saveConfig.
        if (this.activeTab) {
            // Removes the first entry with the same id and then appends, so an edited tunnel moves
            // to the end of the list. The break leaves the loop right after remove, before the
            // iterator would move on over the changed list.
            for (TunnelConfig cfg : this.configList) {
                if (cfg.getId() == id) {
                    this.configList.remove(cfg);
                    break;
                }
            }
            this.configList.add(tabBar);
            App.saveConfig(this.configList);
        } else {
            this.configList.add(tabBar);
            App.saveConfig(this.configList);
        }
        // The panel is told to refresh only after the list is saved, and it is given the stored
        // entry's id.
        this.parentPanel.refreshPanel();
        this.parentPanel.repaintPanel(this.tabBar.getId());
        // Hiding the dialog ends the modal wait in the constructor.
        this.setVisible(false);
    }
}
