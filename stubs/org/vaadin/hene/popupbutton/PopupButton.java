/*
 * Stand-in for the PopupButton add-on (org.vaadin.hene.popupbutton), which
 * Maven Central does not serve. It holds only what Grid2 calls and is made of
 * plain Vaadin components, so it renders with Vaadin's default widgetset: a
 * button that shows its content under it when clicked and hides it when
 * clicked again, telling the listeners each time.
 */
package org.vaadin.hene.popupbutton;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class PopupButton extends CustomComponent {

    private final VerticalLayout layout = new VerticalLayout();
    private final List<PopupVisibilityListener> listeners = new ArrayList<PopupVisibilityListener>();
    private Component content;
    private boolean popupVisible;

    public PopupButton(String caption) {
        layout.addComponent(new Button(caption, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                popupVisible = !popupVisible;
                if (content != null) {
                    content.setVisible(popupVisible);
                }
                PopupVisibilityEvent visibilityEvent = new PopupVisibilityEvent(
                        PopupButton.this, popupVisible);
                for (PopupVisibilityListener listener : listeners) {
                    listener.popupVisibilityChange(visibilityEvent);
                }
            }
        }));
        setCompositionRoot(layout);
    }

    /**
     * Sets the component shown under the button while the popup is visible.
     */
    public void setContent(Component content) {
        if (this.content != null) {
            layout.removeComponent(this.content);
        }
        this.content = content;
        content.setVisible(popupVisible);
        layout.addComponent(content);
    }

    public void addPopupVisibilityListener(PopupVisibilityListener listener) {
        listeners.add(listener);
    }

    /**
     * Told when the popup is shown or hidden.
     */
    public interface PopupVisibilityListener extends Serializable {
        public void popupVisibilityChange(PopupVisibilityEvent event);
    }

    /**
     * Tells whether the popup of a button is now visible.
     */
    public static class PopupVisibilityEvent extends Component.Event {

        private final boolean popupVisible;

        public PopupVisibilityEvent(PopupButton source, boolean popupVisible) {
            super(source);
            this.popupVisible = popupVisible;
        }

        public boolean isPopupVisible() {
            return popupVisible;
        }
    }
}
