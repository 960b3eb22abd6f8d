package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of a MenuBar; its UI objects are its items.
 */
public class Menu extends UIObject
{
    private List uiObjects = new ArrayList();

    public Menu(String name, String helpId)
    {
        super(name, helpId);
    }

    public List getUIObjects()
    {
        return uiObjects;
    }
}
