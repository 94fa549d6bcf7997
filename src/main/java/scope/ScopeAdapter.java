package scope;

import messaging.ComponentFactory;

/** Joins the instance manager's listener to the messenger that the registrar talks through. */
public final class ScopeAdapter {
    public final ComponentFactory messenger;

    public ScopeAdapter(ComponentFactory messenger) {
        this.messenger = messenger;
    }
}
