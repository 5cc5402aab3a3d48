/*
 * Swing form for one SSH connection, with general, authentication and advanced sections. setConfig
 * fills the widgets from a ConnectConfig. validateInput checks the name, host and port, encodes
 * the password fields in place, and, for key login, test-decrypts the private key with JSch.
 * saveConfig writes the widget values back. The combo box drives which authentication subpanels
 * are enabled. The encode helpers mark a field's encoded text with a client property so a repeated
 * validation does not encode it twice.
 */
package seldanex.ui.connect;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import seldanex.App;

import seldanex.ui.ConnectFieldUtil;
import seldanex.AppConfig;
import seldanex.AppTheme;
import seldanex.PassphraseCodec;
import seldanex.ConnectConfig;
import seldanex.FileUtil;

/**
 * Page for editing one SSH connection: general fields, authentication fields and an acceleration
 * option, read from and written back to a ConnectConfig.
 */
public class SshConnectPanel extends ConnectPage{

	private static final long serialVersionUID = 6720810449757415341L;

	/** The field's text once encoded here, so that a second check does not encode it again. */
	static final String ENCODED = "encoded";
	
	JTextField nameField;
	
	JTextField hostField;
	JTextField portField;
	JTextField userField;
	JPasswordField keyPasswordField;
	
	JPasswordField passwordField;
	
	/**
	 * Authentication method selector: index 0 is password login and index 1 is key login.
	 * updateAuthFields, setConfig, validateInput and saveConfig all rely on that index order.
	 */
	JComboBox<String> currentPath;
	
	/**
	 * Holds the trimmed host text after validateInput passes its host check.
	 */
	String lastPath;
	
	/**
	 * Starts at 22 and is overwritten by the port parsed in validateInput.
	 */
	int defaultPort=22;
	
	/**
	 * Holds the trimmed name text after validateInput runs.
	 */
	String labelConstraint;
	
	JTextArea remarkArea;

	String shortLabelConstraint="width 60::";
	
	JTextField keyPathField;
	
	JButton browseButton;
	
	JPanel authPanel;
	
	JPanel passwordPanel;
	
	JPanel keyPanel;
	
	JPanel keyPasswordPanel;
	
	String wideConstraint="width 150::150";

	ConnectConfig config;

	JCheckBox accelerateCheckBox;
	
	/**
	 * Stacks three titled sections, each on its own row: general, authentication, and an advanced
	 * section whose acceleration checkbox starts unchecked.
	 */
	public SshConnectPanel(){
		JPanel pb1 = buildGeneralPanel();
		add(pb1,"wrap,align left");
		pb1 = buildAuthPanel();
		add(pb1,"wrap,align left");
		pb1 = new JPanel();
		pb1.setLayout(new MigLayout("insets 5 5 5 5"));
		add(pb1,"align left");
		pb1.setBorder(BorderFactory.createTitledBorder("高级"));
		accelerateCheckBox = new JCheckBox("智能加速 (加速海外服务器连接)", false);
		pb1.add(accelerateCheckBox,"wrap");
	}
	
	JPanel buildGeneralPanel(){
		JPanel pb1 = new JPanel();
		pb1.setLayout(new MigLayout("insets 5 5 5 5"));
		
		pb1.setBorder(BorderFactory.createTitledBorder("常规"));
		{
			JPanel pa2 = new JPanel();
			pa2.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(pa2,"wrap");
			pa2.add(new JLabel("名称:"),shortLabelConstraint);
			nameField = FileUtil.createTextField();
			pa2.add(nameField,wideConstraint);

		}
		{
			JPanel pa1 = new JPanel();
			pa1.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(pa1,"wrap");
			hostField = FileUtil.createTextField();
			pa1.add(new JLabel("主机:"),shortLabelConstraint);
			pa1.add(hostField,wideConstraint);
			pa1.add(new JLabel("端口:"));
			portField = FileUtil.createTextField();
			// Prefilled with the standard SSH port so a new connection validates without typing
			// one.
			portField.setText("22");
			pa1.add(portField,"width 80::");
		}
		{
			JPanel pa3 = new JPanel();
			pa3.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(pa3,"wrap");
			pa3.add(new JLabel("备注:"), shortLabelConstraint+",aligny top");
			remarkArea = FileUtil.createTextArea();
			pa3.add(remarkArea,"width :180:180,height :50:");
			remarkArea.setFont(AppTheme.uiFont);
		}
		
		return pb1;
	}



	JPanel buildAuthPanel(){
		JPanel pb1 = new JPanel();
		pb1.setLayout(new MigLayout("insets 5 5 5 5"));
		
		pb1.setBorder(BorderFactory.createTitledBorder("认证"));
		{
			JPanel pa2 = new JPanel();
			pa2.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(pa2,"wrap");
			pa2.add(new JLabel("方法:"),shortLabelConstraint);
			currentPath = new JComboBox<String>();
			currentPath.addItem("密码");
			currentPath.addItem("公钥");
			pa2.add(currentPath,wideConstraint);
			// Only SELECTED events are handled, because a selection change also fires a DESELECTED
			// event for the old item and would otherwise refresh twice.
			currentPath.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED){
						updateAuthFields();
					}
				}
			});
		}
		
		{
			authPanel = new JPanel();
			authPanel.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(authPanel,"wrap");
			
			userField = FileUtil.createTextField();
			authPanel.add(new JLabel("用户名:"),shortLabelConstraint);
			authPanel.add(userField,wideConstraint);
		}
		{
			passwordPanel = new JPanel();
			passwordPanel.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(passwordPanel,"wrap");
			
			passwordField = new JPasswordField();
			passwordPanel.add(new JLabel("密码:"),shortLabelConstraint);
			passwordPanel.add(passwordField,wideConstraint);
		}
		{
			keyPanel = new JPanel();
			keyPanel.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(keyPanel,"wrap");
			
			keyPanel.add(new JLabel("私钥:"),shortLabelConstraint);
			keyPathField = FileUtil.createTextField();
			keyPanel.add(keyPathField,"width 200::200");
			browseButton = new JButton(" 浏览...");
			keyPanel.add(browseButton);
			// The chooser opens in the folder of the key last picked in the application config, or
			// in the home directory if none is set. A path with no parent is used as is. Choosing
			// a file updates both the application-wide key path, saved at once, and this
			// connection's key field.
			browseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					AppConfig config = App.getInstance().getAppConfig();
					String path = config.getKeyPath();
					if (FileUtil.isUnset(path)){
						javax.swing.filechooser.FileSystemView fsv = javax.swing.filechooser.FileSystemView.getFileSystemView();
						File com=fsv.getHomeDirectory();
						path = com.getAbsolutePath();
					}
					else {
						File file = new File(path);
						if (file.getParent() != null) {
							path = file.getParent();
						}
					}
					JFileChooser fileChooser = new JFileChooser(path);
					fileChooser.setDialogTitle("选择私钥文件");
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fileChooser.setMultiSelectionEnabled(false);
					int status = fileChooser.showOpenDialog(SshConnectPanel.this);
					if(status == JFileChooser.APPROVE_OPTION) {
						File dir = fileChooser.getSelectedFile();
						config.setKeyPath(dir.getAbsolutePath());
						keyPathField.setText(dir.getAbsolutePath());
						App.getInstance().save();
					}
				}
			});
		}
		{
			keyPasswordPanel = new JPanel();
			keyPasswordPanel.setLayout(new MigLayout("insets 0 0 0 0"));
			pb1.add(keyPasswordPanel,"wrap");
			
			keyPasswordField = new JPasswordField();
			keyPasswordPanel.add(new JLabel("私钥密码:"),shortLabelConstraint);
			keyPasswordPanel.add(keyPasswordField,wideConstraint);
		}
		remarkArea.setFont(AppTheme.uiFont);
		// Run once here so the enabled state matches the initial selection, index 0 (password),
		// before any selection event fires.
		updateAuthFields();
		return pb1;
	}
	
	/**
	 * The user name panel is never touched, so it stays enabled for both methods. Any index other
	 * than 0 or 1 leaves the panels unchanged.
	 */
	void updateAuthFields(){
		int index = currentPath.getSelectedIndex();
		if(index == 0){
			setEnabledWithChildren(passwordPanel,true);
			setEnabledWithChildren(keyPanel,false);
			setEnabledWithChildren(keyPasswordPanel,false);
		}
		else if(index ==1){
			setEnabledWithChildren(passwordPanel,false);
			setEnabledWithChildren(keyPanel,true);
			setEnabledWithChildren(keyPasswordPanel,true);
		}
	}
	
	/**
	 * Only direct children are switched. Components nested deeper inside a child panel keep their
	 * state.
	 */
	void setEnabledWithChildren(JComponent comp,boolean b){
		comp.setEnabled(b);
		for(Component component : comp.getComponents()){
			component.setEnabled(b);
		}
	}

	@Override
	public void setConfig(ConnectConfig config) {
		this.config = config;
		nameField.setText(config.getName());
		hostField.setText(config.getHost());
		portField.setText(config.getPort()+"");
		userField.setText(config.getUser());
		passwordField.setText(config.getPassword());
		keyPathField.setText(config.getKeyPath());
		keyPasswordField.setText(config.getKeyPassword());
		remarkArea.setText(config.getRemark());
		accelerateCheckBox.setSelected(config.isAccelerate());
		// Changing the selected index fires the item listener, which refreshes the enabled panels.
		// An auth type matching neither constant leaves the previous selection in place.
		if (config.getAuthType() == ConnectConfig.AUTH_PASSWORD) {
			currentPath.setSelectedIndex(0);
		} else if (config.getAuthType() == ConnectConfig.AUTH_KEY) {
			currentPath.setSelectedIndex(1);
		}
		
	}

	@Override
	public ConnectResult validateInput(){
		ConnectFieldUtil.trimText(nameField);
		ConnectFieldUtil.trimText(hostField);
		ConnectFieldUtil.trimText(portField);
		ConnectResult result = new ConnectResult();
		result.setWindow(this);
		labelConstraint = nameField.getText().trim();
		if(labelConstraint.equals("")){
			nameField.requestFocus();
			result.setMessage("请输入名称");
			result.setSuccess(false);
			return result;
		}
		lastPath = hostField.getText().trim();
		if(lastPath.equals("")){
			hostField.requestFocus();
			result.setMessage("请输入主机地址");
			result.setSuccess(false);
			return result;
		}
		
		// parsePort's exceptions are caught broadly, so any failure is reported as an invalid port
		// number.
		try {
			defaultPort = ConnectFieldUtil.parsePort(portField.getText());
		} catch (Exception e) {
			portField.requestFocus();
			result.setMessage("请输入正确端口号");
			result.setSuccess(false);
			return result;
		}
		
		encodePassword(passwordField, config);
		
		String key_path = keyPathField.getText().trim();
		encodePrivateKeyPassword(keyPasswordField, config);
		String key_password = new String(keyPasswordField.getPassword());
		// The key is checked only for key login with both a key path and a key password given.
		// Otherwise the result keeps its default state.
		if (currentPath.getSelectedIndex() == 1 && ! FileUtil.isUnset(key_path) && ! FileUtil.isUnset(key_password)) {
			boolean key_success = false;
			String msg = "私钥密码错误!";
			try {
				KeyPair identity = KeyPair.load(new JSch(), key_path);
				byte[] _passphrase = null;
				if (key_password != null) {
					String keyRealPassword = PassphraseCodec.decode(key_password);
					_passphrase = keyRealPassword.getBytes(StandardCharsets.UTF_8);
				}
				if (!FileUtil.isUnset(key_password)) {
					identity.isEncrypted();
				}
				if (identity.isEncrypted()) {
					key_success = identity.decrypt(_passphrase);
					if (!key_success) {
						keyPasswordField.requestFocus();
					}
				} else {
					if (!FileUtil.isUnset(key_password)) {
						key_success = false;
						msg = "此私钥密码为空!";
						keyPasswordField.setText("");
						keyPasswordField.requestFocus();
					} else {
						key_success = true;
					}
				}
				System.out.println("eeeeee " + key_success);

			} catch (Exception e) {
				key_success = false;
				e.printStackTrace();
				// Only JSch's "invalid privatekey" failure points focus at the key path. All other
				// failures keep the wrong-password message.
				if (String.valueOf(e.getMessage()).startsWith("invalid privatekey")) {
					msg = "私钥不可用";
					keyPathField.requestFocus();
				}
				
			}
			if ( ! key_success) {
				result.setMessage(msg);
				result.setSuccess(false);
				return result;
			}
		}
		
		return result;
	}


	/**
	 * Unlike encodePassword, this trims the text first, and an empty result is left alone. Text
	 * equal to the config's stored key password, or to the ENCODED marker, is taken as already
	 * encoded. Example: typing "abc" stores the encoded form E in both the field and the marker,
	 * and a second call sees E equal to the marker and skips. If encoding throws, the field is set
	 * to an empty string.
	 */
	public static void encodePrivateKeyPassword(JPasswordField text_password, ConnectConfig config) {
		String pwd_private_key = new String(text_password.getPassword()).trim();
		if ( ! pwd_private_key.equals("") ) {
			String oldpwd = "";
            if (config != null) {
                oldpwd = config.getKeyPassword();
            }
			if ( ! pwd_private_key.equals(oldpwd) && ! pwd_private_key.equals(text_password.getClientProperty(ENCODED))) {
				// Changed since it was stored, so encode it
				String pmd5 = "";
				try {
					pmd5 = PassphraseCodec.encode(pwd_private_key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				text_password.setText(pmd5);
				text_password.putClientProperty(ENCODED, pmd5);
			}
		}
	}

	/**
	 * Same rule as encodePrivateKeyPassword, except the text is compared untrimmed, and a null
	 * config means any non-empty text counts as new.
	 */
	public static void encodePassword(JPasswordField text_password, ConnectConfig config) {
		String pwd = new String(text_password.getPassword());
		if ( ! pwd.equals("") ) {
			String oldpwd = "";
            if (config != null) {
                oldpwd = config.getPassword();
            }
			if ( ! pwd.equals(oldpwd) && ! pwd.equals(text_password.getClientProperty(ENCODED))) {
				// Changed since it was stored, so encode it
				String pmd5 = "";
				try {
					pmd5 = PassphraseCodec.encode(pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				text_password.setText(pmd5);
				text_password.putClientProperty(ENCODED, pmd5);
			}
		}
	}

		
	@Override
	public void saveConfig(ConnectConfig config){
		String name = nameField.getText().trim();
		config.setName(name);
		
		String host = hostField.getText().trim();
		config.setHost(host);
		
		String port_str = portField.getText().trim();
		config.setPort(Integer.parseInt(port_str));
		
		String user_name = userField.getText().trim();
		config.setUser(user_name);
		
		String password = new String(passwordField.getPassword());
		config.setPassword(password);
		
		String key_path = keyPathField.getText().trim();
		config.setKeyPath(key_path);
		
		String key_password = new String(keyPasswordField.getPassword());
		config.setKeyPassword(key_password);

		config.setAccelerate(accelerateCheckBox.isSelected());

		// An index other than 0 or 1 leaves the config's auth type unchanged.
		int index = currentPath.getSelectedIndex();
		if(index == 0){
			config.setAuthType(ConnectConfig.AUTH_PASSWORD);
		}
		else if(index == 1){
			config.setAuthType(ConnectConfig.AUTH_KEY);
		}

		String description = remarkArea.getText().trim();
		config.setRemark(description);
		
	}

}
