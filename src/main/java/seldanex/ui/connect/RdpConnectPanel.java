/*
 * Builds a Swing form for one RDP connection entry and moves values between it and a
 * ConnectConfig. The constructor stacks titled sections for general, authentication, display and
 * mapping settings, plus an advanced acceleration option. loadConfig fills the widgets,
 * validateConfig checks and trims them, and saveConfig writes them back into a config. The
 * resolution combo and the width and height fields are tied together through applyResolution,
 * which reads the last loaded config. During validation a newly typed password is replaced in its
 * field by its PassphraseCodec encoding, so saveConfig receives the encoded text.
 */
package seldanex.ui.connect;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;
import seldanex.AppLog;

import seldanex.ui.ConnectFieldUtil;
import seldanex.PassphraseCodec;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.AppTheme;

public class RdpConnectPanel extends ConnectPage{
	private static final long serialVersionUID = 6720810449757415341L;
	JTextField               nameField;
    JTextField               hostField;
    JTextField               portField;
    JTextField               userField;
    JPasswordField           passwordField;
    /**
     * Authentication method: index 0 is password and index 1 is public key. The combo is disabled,
     * so only loadConfig changes it.
     */
    JComboBox<String>              pathHistory;
    /**
     * Resolution choices; the last entry is the custom option that unlocks the width and height
     * fields.
     */
    JComboBox<String>              currentPath;
    /**
     * After validateConfig this holds the trimmed host, and defaultPort holds the parsed port,
     * which replaces the initial 22.
     */
    String                   encodings;
    int                      defaultPort              = 22;
    JTextArea           lastPath;
    String                   labelConstraints;
    String                   fieldConstraints;
    /**
     * Last config given to loadConfig, or null before that; applyResolution and password encoding
     * read it.
     */
    ConnectConfig                  config;
    JCheckBox                darkGray;
    JTextField               widthField;
    JTextField               heightField;
    
    public RdpConnectPanel() {
    	labelConstraints="width 60::";
    	fieldConstraints="width 150::150";
        // The order matters: createAuthPanel sets the font on lastPath, which createGeneralPanel
        // creates, so swapping these two calls throws a NullPointerException.
        this.add(this.createGeneralPanel(),"wrap,align left");
        this.add(this.createAuthPanel(),"wrap,align left");
        this.add(this.createDisplayPanel(),"wrap,align left");
        this.add(this.createMappingPanel(),"wrap,align left");
        
        JPanel pb2=new JPanel();
        pb2.setLayout(new MigLayout("insets 5 5 5 5"));
        this.add(pb2,"align left");
        pb2.setBorder(BorderFactory.createTitledBorder("高级"));
        darkGray=new JCheckBox("智能加速 (加速海外服务器连接)",false);
        pb2.add(darkGray,"wrap");
    }
    
    JPanel createGeneralPanel() {
    	 JPanel pb1=new JPanel();
    	 pb1.setLayout(new MigLayout("insets 5 5 5 5"));
         pb1.setBorder(BorderFactory.createTitledBorder("常规"));

         JPanel pa2=new JPanel();
         pa2.setLayout(new MigLayout("insets 0 0 0 0"));
         pb1.add(pa2,"wrap");
         
         pa2.add(new JLabel("名称:"),labelConstraints);
         nameField = FileUtil.createTextField();
         pa2.add(nameField,fieldConstraints);

         
         JPanel pa1=new JPanel();
         pa1.setLayout(new MigLayout("insets 0 0 0 0"));
         pb1.add(pa1,"wrap");
         hostField = FileUtil.createTextField();
         pa1.add(new JLabel("主机:"),labelConstraints);
         pa1.add(hostField,fieldConstraints);
         pa1.add(new JLabel("端口:"));
         portField = FileUtil.createTextField();
         // Shows the standard RDP port until a config is loaded.
         portField.setText("3389");
         pa1.add(portField,"width 80::");
         
         JPanel pa3=new JPanel();
         pa3.setLayout(new MigLayout("insets 0 0 0 0"));
         pb1.add(pa3,"wrap");
         pa3.add(new JLabel("备注:"),labelConstraints+",aligny top");
         lastPath = FileUtil.createTextArea();
         pa3.add(lastPath,"width :180:180,height :50:");
         lastPath.setFont(AppTheme.uiFont);
         
         return pb1;
    }
    
    /**
     * Local drive mapping checkbox, checked by default.
     */
    JCheckBox					selected;
    
    
    JPanel createDisplayPanel() {
   	 JPanel pb1=new JPanel();
   	 pb1.setLayout(new MigLayout("insets 5 5 5 5"));
        pb1.setBorder(BorderFactory.createTitledBorder("显示"));

        JPanel pa2=new JPanel();
        pa2.setLayout(new MigLayout("insets 0 0 0 0"));
        pb1.add(pa2,"wrap");
        
        pa2.add(new JLabel("分辨率:"),labelConstraints);
        currentPath = new JComboBox<String>();
        currentPath.setEnabled(true);
        currentPath.addItem("640x480");
        currentPath.addItem("800x600");
        currentPath.addItem("1024x768");
        currentPath.addItem("1280x1024");
        currentPath.addItem("自定义");
        pa2.add(currentPath,fieldConstraints);
        
        this.currentPath.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		// Only SELECTED is handled, so the DESELECTED event that accompanies each switch
        		// does not run applyResolution a second time.
        		if(e.getStateChange()==ItemEvent.SELECTED) {
        			applyResolution();
        		}
        	}
        });
        
        // only digits may be typed into the width and height fields
        KeyAdapter keyAdapter=new KeyAdapter() {
      	  @Override
      	  public void keyTyped(KeyEvent e) {
      	    // VK_0 to VK_9 match the characters '0' to '9', so typing 'a' or '-' is consumed and
      	    // inserts nothing.
      	    int c = e.getKeyChar();
      	    if (c < KeyEvent.VK_0 || c > KeyEvent.VK_9) {
      	      e.consume();
      	    }
      	  }
      	};
        widthField = FileUtil.createTextField();
        widthField.addKeyListener(keyAdapter);
        heightField = FileUtil.createTextField();
        heightField.addKeyListener(keyAdapter);
        pa2.add(widthField,"width 50::");
        pa2.add(heightField,"width 50::");
        // This runs after both fields exist. Its event fills them with 1024 and 768 and locks
        // them; selecting earlier would reach null fields.
        currentPath.setSelectedItem("1024x768");
        return pb1;
   }
    
    
    JPanel createMappingPanel() {
      	 JPanel pb1=new JPanel();
      	pb1.setLayout(new MigLayout("insets 5 5 5 5"));
         pb1.setBorder(BorderFactory.createTitledBorder("映射"));
         selected = new JCheckBox("本地驱动器",true);
         pb1.add(selected,"wrap");
         return pb1;
   }
    
    
    /**
     * Splits a preset at its first 'x', so "1280x1024" gives width 1280 and height 1024, and
     * disables both fields. The custom entry has no 'x', so it re-enables them for typing.
     */
    void applyResolution() {
    	String item=(String) this.currentPath.getSelectedItem();
    	if(item.contains("x")) {
    		int i=item.indexOf("x");
    		String xStr=item.substring(0,i);
    		String yStr=item.substring(i+1);
    		this.widthField.setText(xStr);
    		this.heightField.setText(yStr);
    		widthField.setEnabled(false);
            heightField.setEnabled(false);
            AppLog.log(item);
    	}else {
    		// For custom, the loaded config's size is shown; without a config the fields are
    		// blank, so validation asks for a value.
    		if(this.config!=null) {
    			widthField.setText(this.config.getWidth()+"");
    			heightField.setText(this.config.getHeight()+"");
    		}else {
    			widthField.setText("");
    			heightField.setText("");
    		}
    		widthField.setEnabled(true);
            heightField.setEnabled(true);
    	}
    }
    
    
    /**
     * Rows holding the user name and the password inputs.
     */
    JPanel autoSyncEnabled;
    JPanel busy;
    
    JPanel createAuthPanel() {
    	 JPanel pb1=new JPanel();
    	 pb1.setLayout(new MigLayout("insets 5 5 5 5"));
         pb1.setBorder(BorderFactory.createTitledBorder("认证"));
    	
 
        JPanel pa2=new JPanel();
        pa2.setLayout(new MigLayout("insets 0 0 0 0"));
        pb1.add(pa2,"wrap");
        
        pa2.add(new JLabel("方法:"),labelConstraints);
        pathHistory = new JComboBox<String>();
        pathHistory.setEnabled(false);
        pathHistory.addItem("密码");
        pathHistory.addItem("公钥");
        pa2.add(pathHistory,fieldConstraints);
        
        autoSyncEnabled = new JPanel();
        autoSyncEnabled.setLayout(new MigLayout("insets 0 0 0 0"));
        pb1.add(autoSyncEnabled,"wrap");
        userField = FileUtil.createTextField();
        autoSyncEnabled.add(new JLabel("用户名:"),labelConstraints);
        autoSyncEnabled.add(userField,fieldConstraints);

        busy = new JPanel();
        busy.setLayout(new MigLayout("insets 0 0 0 0"));
        pb1.add(busy,"wrap");
        passwordField = new JPasswordField();
        busy.add(new JLabel("密码:"),labelConstraints);
        busy.add(passwordField,fieldConstraints);
        
        lastPath.setFont(AppTheme.uiFont);
        
        return pb1;
    }


    @Override
    public void loadConfig(ConnectConfig value) {
        config=value;
        this.nameField.setText(config.getName());
        this.hostField.setText(config.getHost());
        this.portField.setText(config.getPort()+"");
        lastPath.setText(config.getRemark());
        this.userField.setText(config.getUser());
        this.passwordField.setText(config.getPassword());
        darkGray.setSelected(config.isAccelerate());
        this.selected.setSelected(config.getLocalDriver());
        // Any other auth type leaves the current combo index unchanged.
        if(value.getAuthType() == ConnectConfig.AUTH_PASSWORD ){
            pathHistory.setSelectedIndex(0);
        }else if(value.getAuthType() == ConnectConfig.AUTH_KEY){
            pathHistory.setSelectedIndex(1);
        }
        if(value.isCustom()) {
        	this.currentPath.setSelectedItem("自定义");
        }else {
        	// Builds a string such as "800x600". If it is not in the list, the non-editable combo
        	// keeps its current selection.
        	this.currentPath.setSelectedItem(value.getWidth()+"x"+value.getHeight());
        }
        // Called explicitly because reselecting the item that is already selected fires no event.
        // For example, going from custom to custom would otherwise keep the previous config's
        // width and height.
        applyResolution();
    }

    String pressedBackground;

    @Override
    public ValidationResult validateConfig() {
    	// Checks run in order and the first failing check returns at once, leaving focus on that
    	// field.
    	ConnectFieldUtil.trimText(nameField);
    	ConnectFieldUtil.trimText(hostField);
    	ConnectFieldUtil.trimText(portField);

        ValidationResult result=new ValidationResult();
        result.setPanel(this);
    	pressedBackground=this.nameField.getText().trim();
    	if (pressedBackground.equals("")){
    		nameField.requestFocus();
			result.setMessage("请输入名称");
			result.setValid(false);
			return result;
    	}
        encodings=hostField.getText().trim();
        if (encodings.equals("")){
    		hostField.requestFocus();
			result.setMessage("请输入主机地址");
			result.setValid(false);
			return result;
    	}
        
        // Any exception from parsePort, not just a number format error, marks the port invalid.
        try{
            defaultPort=ConnectFieldUtil.parsePort(portField.getText());
        } catch (Exception e) {
            portField.requestFocus();
			result.setMessage("请输入正确端口号");
			result.setValid(false);
			return result;
        }
        // Runs before the resolution checks, so the password is encoded even when the form is then
        // rejected. Repeated validation does not re-encode, because of the ENCODED client
        // property.
        encryptTrimmedPassword(passwordField, this.config);
        // Empty width or height marks the result invalid without returning. If both are empty, the
        // height message and focus are the ones that remain.
        String widthStr=widthField.getText();
        if(widthStr.equals("")) {
        	widthField.requestFocus();
        	result.setMessage("请输入分辨率");
			result.setValid(false);
        }
        String heightStr=heightField.getText();
        if(heightStr.equals("")) {
        	heightField.requestFocus();
        	result.setMessage("请输入分辨率");
			result.setValid(false);
        }
        return result;
    };

    /**
     * A non-empty key passphrase that differs from the config's stored one (or from "" when config
     * is null) is replaced in the field by its encoding. If encoding throws, the field is set to
     * "".
     */
    public static void encryptKeyPassword(JPasswordField text_password, ConnectConfig config) {
        String pwd_private_key=new String(text_password.getPassword());
        if(!pwd_private_key.equals("")){
            String oldpwd="";
            if(config!=null) oldpwd=config.getKeyPassword();
            if(!pwd_private_key.equals(oldpwd)){
                String pmd5="";
                try {
                    pmd5=PassphraseCodec.encode(pwd_private_key);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                text_password.setText(pmd5);
            }
        }
    }

    /**
     * Trims the typed password, then encodes it only if it is neither the config's stored password
     * nor the value this method last wrote. A password loaded from the config, or one already
     * encoded, is left as it is.
     */
    public static void encryptTrimmedPassword(JPasswordField text_password, ConnectConfig config) {
        String pwd=new String(text_password.getPassword()).trim();
        if(!pwd.equals("")){
            String oldpwd="";
            if(config!=null) oldpwd=config.getPassword();
            // The ENCODED property records the last encoded text placed in the field. Without it,
            // a second validation would encode the already encoded value again.
            if(!pwd.equals(oldpwd) && !pwd.equals(text_password.getClientProperty(SshConnectPanel.ENCODED))){
                String pmd5="";
                try {
                    pmd5=PassphraseCodec.encode(pwd);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                // If encoding threw, pmd5 is still "", so the field and the property are both set
                // to "".
                text_password.setText(pmd5);
                text_password.putClientProperty(SshConnectPanel.ENCODED, pmd5);
            }
        }
    }

    /**
     * Meant to run after validateConfig succeeds; port, width and height go through
     * Integer.parseInt, which throws NumberFormatException for empty or non-numeric text.
     */
    @Override
    public void saveConfig(ConnectConfig value) {
    	  String name=this.nameField.getText().trim();
    	  value.setName(name);
    	  String host=hostField.getText().trim();
          value.setHost(host);
          String port_str=portField.getText().trim();
          value.setPort(Integer.parseInt(port_str));
          String user_name=userField.getText().trim();
          value.setUser(user_name);
          // Stored untrimmed as the field holds it, which is the encoded form once validation has
          // encoded a new password.
          String password = new String(passwordField.getPassword());
          value.setPassword(password);
          value.setAccelerate(darkGray.isSelected());
          value.setLocalDriver(selected.isSelected());

          int index=pathHistory.getSelectedIndex();
          // An index other than 0 or 1 leaves the config's auth type unchanged.
          if(index==0) value.setAuthType(ConnectConfig.AUTH_PASSWORD);
          else if(index==1) value.setAuthType(ConnectConfig.AUTH_KEY);
          String widthStr=widthField.getText();
          String heightStr=heightField.getText();
          // For presets these values come from applyResolution; for custom they are whatever
          // digits were typed.
          value.setWidth(Integer.parseInt(widthStr));
          value.setHeight(Integer.parseInt(heightStr));
          
          // The custom flag is what loadConfig later uses to choose between the custom entry and a
          // preset string.
          value.setCustom(currentPath.getSelectedItem().equals("自定义"));
          
          
          String description=lastPath.getText().trim();
          value.setRemark(description);
    }
}
