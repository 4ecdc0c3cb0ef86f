package RalriTia;

//
//Implements ViewPortListener with empty methods.
//
public class ViewPortAdapter implements ViewPortListener {
    //
    //Callback for when the viewport has been changed.
    //
    @Override
    public void viewPortChanged(ViewPortChangedEvent e)
    {
    }

    //
    //Callback for when a selection has been changed.
    //
    @Override
    public void selectionChanged(SelectionEvent e)
    {
    }
}
