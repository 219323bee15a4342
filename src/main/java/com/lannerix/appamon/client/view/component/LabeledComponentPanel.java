/*
 * Stacks a label above a given component in a vertical, right-to-left panel. The panel, the label
 * and the component are all right-aligned, so they line up on the right edge.
 */
package com.lannerix.appamon.client.view.component;

import java.awt.ComponentOrientation;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponentPanel extends JPanel {

    private JLabel label;
    private JComponent component;
    
    public LabeledComponentPanel(JComponent component, String labelText) {
    
        // Runs before any child is added, so only the panel's own orientation is set here.
        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      
        setAlignmentX(JComponent.RIGHT_ALIGNMENT);

        this.component = component;
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
        // The insets are top 10, left 10, bottom 10, right 0, which keeps content flush with the
        // right edge.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        
        label = new JLabel(labelText);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        label.setAlignmentX(JComponent.RIGHT_ALIGNMENT);

        component.setAlignmentX(JComponent.RIGHT_ALIGNMENT);

        add(label);
      
        add(getComponent());
    }

	public JComponent getComponent() {
		return component;
	}
}
