/*
 * An entry held in a Menu's list; all its state comes from UIObject.
 */
package nl.quarara.esp.uiobjects;

public class MenuItem extends UIObject
{
    public MenuItem(String name, String helpId)
    {
        super(name, helpId);
    }
}
