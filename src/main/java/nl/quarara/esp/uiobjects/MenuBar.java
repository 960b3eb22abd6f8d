package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar itself: its UI objects are its menus and actions.
 */
public class MenuBar
{
    private List uiObjects = new ArrayList();

    public List getUIObjects()
    {
        return uiObjects;
    }
}
