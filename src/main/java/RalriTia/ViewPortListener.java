package RalriTia;

import java.util.EventListener;

//
// Receives the view port and selection box changes of a ChartViewer.
//
public interface ViewPortListener extends EventListener
{
    void viewPortChanged(ViewPortChangedEvent e);
    /**
     * A view port change and a selection change arrive through different methods.
     */
    void selectionChanged(SelectionEvent e);
}
