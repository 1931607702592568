package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.State;
import t3.utils.state.StatefulView;
import t3.utils.state.TabState;

/**
 * A main window tab's content, whose state the main window keeps with the open tabs.
 */
public abstract class TabPanel extends Composite implements StatefulView {

    protected TabPanel(final Composite parent, final int style) {
        super(parent, style);
    }

    public abstract TabState createTabState();

    @Override
    public State getViewState() {
        final TabState state = createTabState();
        saveState(state);
        return state;
    }
}
