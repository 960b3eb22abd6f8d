package nl.quarara.esp.uiobjects;

/**
 * What the objects of a menu bar share: a name, a help id and whether the object is hidden.
 */
public class UIObject
{
    private String name = null;
    private String helpId = null;
    private boolean hidden = false;

    public UIObject(String name, String helpId)
    {
        this.name = name;
        this.helpId = helpId;
    }

    public String getName()
    {
        return name;
    }

    public String getHelpId()
    {
        return helpId;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
}
