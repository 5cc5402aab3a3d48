package seldanex.ui.tabs;

import com.jediterm.terminal.ui.JediTermWidget;

import javax.swing.JComponent;

/**
 * One open tab: its title, the component shown while it is selected, its position and its button.
 */
public class TabContent {

	String title;

	JComponent component;

	JediTermWidget widget;

	int index;

	boolean selected;

	TabButton button;

	public TabContent(String title) {
		this.title = title;
	}

	/**
	 * Redraws the button: title and connection indicator.
	 */
	public void refresh() {
		if (button != null) {
			button.bindTab(this);
		}
	}

	/**
	 * Re-reads the theme colours of the button.
	 */
	public void update() {
		if (button != null) {
			button.updateStyle();
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		refresh();
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public JediTermWidget getWidget() {
		return widget;
	}

	/** The tab's dot then shows this terminal's state. */
	public void setTerminalWidget(JediTermWidget widget) {
		this.widget = widget;
		refresh();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public TabButton getButton() {
		return button;
	}

	public void setButton(TabButton button) {
		this.button = button;
	}
}
