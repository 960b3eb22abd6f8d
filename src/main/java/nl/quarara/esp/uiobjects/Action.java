/*
 * Represents an entry placed directly on a menu bar; all its state lives in UIObject.
 */
package nl.quarara.esp.uiobjects;

public class Action extends UIObject
{
    public Action(String name, String helpId)
    {
        super(name, helpId);
    }
}
